/*
 * Single-line text input that shows its text through an inner TextLabel and replaces it with
 * asterisks when masked. It draws a caret while focused. setText updates the label and forwards
 * the real text to registered TextProvider listeners; setTextQuiet and readState update without
 * notifying. Focus comes from requestFocus or from the shared FocusHandler, and both defer to a
 * PartContainer parent.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextField extends SimpleWidget implements TextProvider {
    /**
     * One stateless handler instance is shared by all fields.
     */
    private static final FocusHandler focusHandler = new FocusHandler((byte) 0);
    public byte alignment;
    protected List listeners;
    private boolean masked = false;
    public int cursorIndex = 0;
    public int maxChars = 0;
    public String name = null;
    public String label = null;
    public String text = null;
    private TextLabel textView = new TextLabel();
    /**
     * Width of the displayed, possibly masked, text; it places the caret.
     */
    int textWidth = 0;
    boolean focused = false;
    boolean caretVisible = true;
    Anchor target = null;
    /**
     * When false, FocusHandler ignores touches on this field.
     */
    boolean visible2 = true;

    public TextField() {
        this.type = 80;
        addEventListener(focusHandler);
    }

    @Override
    public final String getText() {
        return this.text;
    }

    @Override
    public void paintSelf(Renderer renderer, int i, int i2, int i3) {
        // blinking caret after the text
        if (this.caretVisible && this.focused && i3 % 10 > 4) {
            // The caret shows while the fourth argument mod 10 is 5 to 9, half of each ten-step
            // cycle. It sits 2 pixels right of the text and 5 pixels inside the top and bottom
            // edges.
            renderer.setColor(16777215);
            int i5 = this.textWidth + i + 2;
            renderer.fillRectPixels(i5, i2 + 5, i5, this.height + i2 - 5);
        }
        TextLabel textLabel = this.textView;
        int i6 = this.height;
        TextLabel textLabel2 = this.textView;
        // Centres the label vertically: a 30-high field with a 20-high label draws it 5 pixels
        // down.
        textLabel.color = this.textColor;
        textLabel.paintSelf(renderer, i, (i6 - textLabel2.getHeight()) / 2 + i2, i3);
    }

    public final void addListener(TextProvider textProvider) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(textProvider);
    }

    @Override
    public final void setText(String str) {
        this.text = str;
        // One asterisk per character, so textWidth measures the masked form while text keeps the
        // real value.
        if (this.masked) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                stringBuilder.append("*");
            }

            this.textView.setText(stringBuilder.toString());
        } else {
            this.textView.setText(str);
        }

        this.textWidth = this.textView.getWidth();
        if (this.target != null) {
            Anchor anchor = this.target;
        }
        // Listeners receive the real, unmasked text.
        List list = this.listeners;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((TextProvider) it.next()).setText(str);
            }
        }
    }

    public final void setVisible2(boolean z) {
        this.visible2 = z;
    }

    /**
     * Same display update as setText, without notifying listeners.
     */
    public final void setTextQuiet(String str) {
        this.text = str;
        if (this.masked) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                stringBuilder.append('*');
            }

            this.textView.setText(stringBuilder.toString());
        } else {
            this.textView.setText(str);
        }

        this.textWidth = this.textView.getWidth();
    }

    public final void setCaretVisible(boolean z) {
        this.caretVisible = z;
    }

    @Override
    public final void readState(DataReader dataReader) {
        // Record layout: position, size, masked flag, four skipped values (byte, int, byte, byte),
        // name, then text.
        this.posX = dataReader.readShort();
        this.posY = dataReader.readShort();
        this.width = dataReader.readShort();
        this.height = dataReader.readShort();
        this.masked = dataReader.readBoolean();
        dataReader.readByte();
        dataReader.readInt();
        dataReader.readByte();
        dataReader.readByte();
        this.name = dataReader.readUtf();
        // setTextQuiet, so loading does not notify listeners.
        setTextQuiet(this.text = dataReader.readUtf());
    }

    public final TextLabel getTextView() {
        return this.textView;
    }

    public final void requestFocus() {
        // A PartContainer parent manages focus; without one, the field marks itself focused.
        Widget parent = getParent();
        if (parent instanceof PartContainer) {
            ((PartContainer) parent).setFocus(this);
        } else {
            this.focused = true;
        }
    }

    // Other spellings the game calls
    public void setValue(String str) { setText(str); }
    public String getValue() { return getText(); }
    /**
     * The game's input box for this field reads and confirms through textProvider instead of the
     * field: this listener runs after FocusHandler's, so its Platform.setListener wins. (As a text
     * listener it would be called back by its own writes to the field.)
     */
    public void setTextProvider(final TextProvider textProvider) {
        addEventListener(new com.cyvolia.kvm.engine.listener.EmptyEventListener() {
            @Override
            public void onHit(Widget widget, com.cyvolia.kvm.platform.TouchEvent event) {
                if (visible2) {
                    com.cyvolia.kvm.platform.Platform.setListener(textProvider);
                }
            }
        });
    }
    public void setEditable(boolean z) { setVisible2(z); }
    public TextLabel getTextStyle() { return getTextView(); }

    /**
     * Colour given to the inner label on each paint. inputMode is stored only (1 asks for
     * digits); no input path reads it yet.
     */
    public int textColor = 16777215;
    public int inputMode = 0;

    /** The boxed look of an input field: a frame drawn round it. */
    public void applyStyle() { initFrame(); }
}
