/*
 * Message box built on WidgetNode. Each show method first calls setMessage, which clears the
 * children and the callback, then adds pooled buttons, runs layout to size and place everything,
 * and stores the callback last. Buttons come from a pool that grows on demand, and a button's
 * position in that pool is the index DialogClickListener passes to DialogCallback. Screen size is
 * cached in statics when the first dialog is built and is shared by all dialogs.
 */
package com.solnonia.session;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;

/**
 * 对话框
 */
public class Dialog extends WidgetNode {
    /**
     * Read from the engine once, when the first Dialog is built, and reused by every later
     * instance for centring and for maxWidth.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int MARGIN = 50;
    private static int PADDING = 20;
    private static int lineHeight = TextMetrics.getDefault().getTextSize();
    /**
     * Wrap width for the message text. The constructor sets it to screenWidth - 300 - 2*MARGIN, so
     * a 1280 px screen gives 880.
     */
    private static int maxWidth = 0;

    private RichTextView textList = null;
    private String title= "温馨提示";
    protected DialogCallback callback= null;
    private EmptyEventListener clickListener= null;
    public boolean dismissable= true;
    /**
     * Button pool. A list position is the button index reported to callbacks, and buttons stay in
     * the pool across removeAllChildren.
     */
    private ArrayList buttons= new ArrayList(3);
    public int buttonIndex= 0;
    public boolean showing= false;
    /**
     * Number of pooled buttons in use; layout places buttons 0 to buttonCount-1.
     */
    int buttonCount= 0;
    private int frameId;

    public Dialog() {
        super();
        this.setLayerIndex(1);
        this.frameId= 2888;   //图片帧ID。
        this.textList= new RichTextView();
        this.textList.setLimit(100);
        this.interactive= false;
        // A single listener shared by all of this dialog's buttons; it tells them apart by pool
        // index.
        this.clickListener= new DialogClickListener(this);
        if (screenWidth == 0) {
            screenWidth = EngineDispatcher.getScreenWidth();
            screenHeight = EngineDispatcher.getScreenHeight();
        }
        maxWidth = screenWidth- 300 -(MARGIN * 2);
    }

    /**
     * Adds to the count that setMessage reset to 0. Calls must come in index order 0, 1, 2 so that
     * layout finds each button at buttons.get(i).
     */
    private void addButton(String title, int index) {
        TextLabel2 btn = this.getButton(index);//调用方法生成按钮对象。
        this.addChild(btn);
        this.buttonCount++;
        btn.setText(title);
    }

    /**
     * Clears the callback together with all children (text and buttons), so a show method must
     * assign its callback after this call. The text is placed below the title row, at PADDING +
     * lineHeight + PADDING.
     */
    public final void setMessage(String message) {
        this.callback= null;
        this.removeAllChildren();
        if (message != null) {
            this.textList.setLimit(100);
            this.textList.setText(TextMetrics.forSize(lineHeight), message, maxWidth);
            this.textList.setPosition(MARGIN, PADDING + TextMetrics.getDefault().getLineHeight() + PADDING);
            this.addChild(this.textList);
        }
        this.buttonCount= 0;
    }

    /**
     * Index 0 is always 确定. With isCancel, index 1 is 取消, so a callback sees 0 for OK and 1 for
     * Cancel.
     */
    private void setButtons(boolean isCancel) {
        TextLabel2 btn = this.getButton(0);
        btn.setText("确定");
        this.addChild(btn);
        if (isCancel) {
            TextLabel2 btn2 = this.getButton(1);
            btn2.setText("取消");
            this.addChild(btn2);
            this.buttonCount= 2;
            return;
        }

        this.buttonCount= 1;//按钮的数量。
    }

    /**
     * Returns the pooled button at index, or creates a new one. A new button is appended at the
     * end of the list, so index must not exceed the pool size, or the button lands at a different
     * position than the one requested.
     */
    private TextLabel2 getButton(int index) {
        TextLabel2 btn = null;
        if (buttons.size() > index) {
            btn = (TextLabel2) buttons.get(index);
        } else {
            btn = new TextLabel2();
            btn.setFrameIds(2593, 3268);
            btn.addEventListener(this.clickListener);
            buttons.add(btn);
        }

        return btn;
    }

    public static Dialog createDialog() {
        Dialog dialog = new Dialog();
        dialog.setLayerIndex(6);
        return dialog;
    }

    /**
     * Same as createDialog except that dismissable is false. Layout therefore does not show it,
     * and the caller must call show or showCentered.
     */
    public static Dialog createModal() {
        Dialog dialog= new Dialog();
        dialog.dismissable= false;
        dialog.setLayerIndex(6);
        return dialog;
    }

    /**
     * Width is the largest of 300, the text width plus margins, and the button row. For example,
     * two 120 px buttons give a row of 2*120 + 3*50 = 390. Height adds the text, three paddings,
     * the button, and a title row of PADDING + lineHeight + 5.
     */
    private void layout() {
        this.title = "温馨提示";
        int buttonHeight = this.getButton(0).getHeight();//获取按钮的高度。
        int minWidth = 300;
        int textWidth = this.textList.getContentWidth() + (MARGIN * 2);
        minWidth = Math.max(minWidth, textWidth);
        int buttonWidth = this.buttonCount * this.getButton(0).getWidth() + MARGIN * (this.buttonCount + 1);//按钮总宽度加上间距
        minWidth = Math.max(minWidth, buttonWidth);
        this.width = minWidth;
        this.height = this.textList.getContentHeight() + (PADDING * 3) + buttonHeight;
        this.height += PADDING + TextMetrics.getDefault().getLineHeight() + 5;
        this.setSize(this.width, this.height);

        // Centres the button row. With a dialog width of 390 and a row of 390, the first button
        // starts at x 50 and the second at 50 + 120 + 50 = 220.
        int btnStartX = ((this.width - buttonWidth) / 2) + MARGIN;
        for (int i = 0; i < this.buttonCount; ++i) {
            TextLabel2 btn = (TextLabel2) this.buttons.get(i);//取出按钮。
            btn.setPosition(btnStartX, this.height - PADDING - buttonHeight + 5);
            btnStartX += btn.getWidth() + MARGIN;
        }

        // Only x is re-centred; the text keeps the y set in setMessage.
        this.textList.setPosition((this.width - this.textList.getWidth()) / 2, this.textList.getY());
        if (this.dismissable) {
            this.showCentered();
        }
    }

    @Override
    protected final void paintSelf(Renderer graphics, int x, int y, int frame) {
        // The background image is stretched over the whole dialog. The title is drawn 30 px down,
        // and an optional image is centred under the title row.
        ImageCache.getImage(this.frameId).drawStretched(graphics, x, y, this.width, this.height);
        graphics.setColor(0xffffff);
        graphics.setPalette(TextMetrics.getDefault());
        graphics.drawText(this.title, x + this.width / 2, y + PADDING + 10, 3);
        SpriteImage img = ImageCache.getImage(3066);
        if (img != null) {
            int imgY = y + PADDING + TextMetrics.getDefault().getLineHeight() + (PADDING / 2);
            img.drawFrame(graphics, x + (this.getWidth() - img.getImageWidth()) / 2, imgY, 0);
        }
    }

    public final void setTitle(String title) {
        this.title= title;
    }

    public final void showConfirm(String message, DialogCallback callback) {
        this.setMessage(message);
        this.setButtons(false);
        this.layout();
        this.callback= callback;
    }

    /**
     * Shows one custom button with no callback, because setMessage has cleared it. A click
     * therefore hides the dialog through isCloseable.
     */
    public final void showTwoButtons(String message, String btn1Label) {
        this.setMessage(message);
        this.addButton(btn1Label, 0);
        this.layout();
    }

    public final void showChoice(String message, String btn1Label, DialogCallback callback) {
        this.setMessage(message);
        this.addButton(btn1Label, 0);
        this.layout();
        this.callback= callback;
    }

    public final void showThreeButtons(String message, String btn1Label, String btn2Label, DialogCallback callback) {
        this.setMessage(message);
        this.addButton(btn1Label, 0);
        this.addButton(btn2Label, 1);
        this.layout();
        this.callback= callback;
    }

    public final void showFourButtons(String message, String btn1Label, String btn2Label, String btn3Label, DialogCallback callback) {
        this.setMessage(message);
        this.addButton(btn1Label, 0);
        this.addButton(btn2Label, 1);
        this.addButton(btn3Label, 2);
        this.layout();
        this.callback= callback;
    }

    public final void showMessage(String message) {
        this.setMessage(message);
        this.setButtons(false);
        this.layout();
    }

    public final void showConfirmCancel(String message, DialogCallback callback) {
        this.setMessage(message);
        this.setButtons(true);
        this.layout();
        this.callback= callback;
    }

    public boolean isCloseable() {
        return true;
    }

    @Override
    public final void onHide() {
        this.buttonIndex= 0;
    }

    @Override
    public final void showCentered() {
        this.setPosition((screenWidth - this.width) / 2, (screenHeight - this.height) / 2);
        this.setShown(true);
    }

    public final void resetTitle() {
        this.title= "温馨提示";
    }

    // ===== Other spellings callers use =====

    public final boolean isShowing() {
        return this.isVisible();
    }

    /**
     * Position of a button in this dialog's button pool, or -1 for any other widget.
     */
    final int indexOfButton(Widget source) {
        return this.buttons.indexOf(source);
    }

    public final void alert(String message) {
        this.showMessage(message);
    }

    public final void confirm(String message, DialogCallback callback) {
        this.showConfirmCancel(message, callback);
    }

    public final void inform(String message, String btn1Label, DialogCallback callback) {
        this.showChoice(message, btn1Label, callback);
    }

    public final void ask(String message, String btn1Label, String btn2Label, DialogCallback callback) {
        this.showThreeButtons(message, btn1Label, btn2Label, callback);
    }

    public final void setContent(String message) {
        this.showMessage(message);
    }

    public final void show() {
        this.showCentered();
    }

    /**
     * Shows the message set by setMessage with an OK button.
     */
    @Override
    public final void open() {
        // Uses the message left by setMessage, adds the OK button, sizes the dialog and centres it
        // even when dismissable is false.
        this.setButtons(false);
        this.layout();
        this.showCentered();
    }

    public final void showInfo(String message) {
        this.showMessage(message);
    }

    /**
     * The layer the dialog is shown on (createDialog/createModal use 6).
     */
    public final void setFrameId(int layer) {
        this.setLayerIndex(layer);
    }

    public final void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public final void setStyle(int style) {
        this.buttonIndex = style;
    }

    /**
     * One button with the given label and a callback, as showChoice.
     */
    public final void showConfirm(String message, String btn1Label, DialogCallback callback) {
        this.showChoice(message, btn1Label, callback);
    }
}
