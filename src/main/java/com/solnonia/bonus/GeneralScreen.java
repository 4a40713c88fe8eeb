/*
 * Runs the tavern screen and its 天神下凡 variant, where the player browses generals page by page and
 * hires or dismisses them. setMode checks that the feature is unlocked, stores its id as the stage
 * and shows the screen. onShow builds the widgets and requests the page list, and reply 8025
 * creates one empty GeneralPage per page. Selecting a page moves the shared detail panel into it
 * and requests its contents (reply 8039), which fills the page and requests the first general's
 * detail (reply 8027). Hire and dismiss replies (8015, 8016) update the selected general, the
 * counters and the changed flag that onHide uses to refresh the formation screen.
 */
package com.solnonia.bonus;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.IconRow;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.GridSelector;
import com.cyvolia.kvm.engine.widget.SelectPanel;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class GeneralScreen extends WidgetNode implements ConfirmCallback, SelectListener {

    /**
     * Looked up once in panel 32 by id 300; showDetail points it at the general's position, or at
     * -1 when there is none.
     */
    private GridSelector gridSelector;
    private final PartButton closeButton = new PartButton();
    final PagedListView generalList = new PagedListView();
    /**
     * Widgets are created only on the first buildUi; later calls just reset the selection, the
     * counters and the detail panel.
     */
    private boolean needsBuild = true;
    private TextLabel2 hireButton = new TextLabel2();
    private TextLabel2 dismissButton = new TextLabel2();
    private TextLabel goldLabel = new TextLabel(String.valueOf(0));
    private TextLabel foodLabel = new TextLabel(String.valueOf(0));
    private TextLabel silverLabel = new TextLabel(String.valueOf(0));
    private RichTextView portrait = new RichTextView();
    private RichTextView descriptionLabel = new RichTextView();
    private RichTextView nameLabel = new RichTextView();
    private IconRow scrollPane = new IconRow();
    /**
     * A yes here calls onConfirm, which sends the dismiss request.
     */
    private ConfirmDialog confirmDialog = new ConfirmDialog(false);
    private RewardPanel rewardPanel = new RewardPanel();
    private General selected; //当前选择的武官
    /**
     * Read from the list reply, then raised on each successful hire and lowered on each dismissal.
     */
    private byte count;
    /**
     * Holds the id that setMode accepted, and onListLoaded replaces it with the server's value; it
     * is sent with every list and page request.
     */
    private int stage; //阶段，决定是酒馆或天神下凡
    /**
     * Set by a successful hire or dismissal and cleared by buildUi, so onHide refreshes the
     * formation screen only after a real change.
     */
    private boolean changed; //是否对该界面进行过操作
    private String title = "酒馆";

    /**
     * g must not be null, because it is marked selected before its detail is shown.
     */
    private void select(General g) {
        selected = g;
        g.setSelected(true);
        showDetail(g);
    }

    /**
     * 设置酒馆按钮状态
     */
    private void setButtons(General g, boolean hide) {
        // Dismiss shows exactly when the general is hired, and hire shows only when not hidden and
        // not hired, so the two buttons, which share one position, are never visible together.
        if (hide) {
            hireButton.setVisible(false);
        } else {
            hireButton.setVisible(!g.hired);
        }
        dismissButton.setVisible(g.hired);
    }

    /**
     * Fills labels 200 to 209 of panel 32 from the general's detail, showing each interval divided
     * by 1000 as a float, so 1500 shows as 1.5.
     */
    private void showDetail(General g) {
        ResourceManager.instance();
        PartContainer display = ResourceManager.getPanel(32);
        // A null general blanks labels 200 to 209 and both text views, clears the grid selection
        // and hides both buttons; callers use this while a reply is pending.
        if (g != null) {
            GeneralDetail gd = g.detail;
            if (gd != null) {
                ((TextLabel) display.findById(200)).setText("" + gd.attack);
                ((TextLabel) display.findById(201)).setText("" + gd.attackInterval / 1000.0f);
                ((TextLabel) display.findById(202)).setText("" + gd.defense);
                ((TextLabel) display.findById(203)).setText("" + gd.defenseInterval / 1000.0f);
                ((TextLabel) display.findById(204)).setText("" + gd.speed);
                ((TextLabel) display.findById(205)).setText("" + gd.speedInterval / 1000.0f);
                ((TextLabel) display.findById(206)).setText("" + gd.hp);
                ((TextLabel) display.findById(207)).setText("" + gd.hpInterval / 1000.0f);
                ((TextLabel) display.findById(208)).setText(gd.skillName);
                ((TextLabel) display.findById(209)).setText((String) ProtocolHandler.byteTable.get(gd.type));

                ((GeneralPage) generalList.getSelected()).setTitle(g.title);
                // RewardPanel draws its array on each paint, so assigning it is enough; the effect
                // text goes into the panel's text view, which paintSelf places after the reward
                // slots.
                rewardPanel.rewards = gd.rewards;
                rewardPanel.rewardList.setText(gd.effect);

                ((TextLabel) display.findById(211)).setText(gd.description);

                // The widths 290 and 170 match the sizes buildUi gives these two views.
                descriptionLabel.setText(290, HtmlTags.parse(gd.portrait));
                nameLabel.setText(170, HtmlTags.parse(gd.remark));
            } else {
                // Only labels 200–209 are blanked. TextLabel 211, the reward panel and the text areas
                // keep their old content.
                for (int i = 200; i <= 209; i++) {
                    ((TextLabel) display.findById(i)).setText("");
                }
            }
            // The position read in the page reply selects the matching grid cell.
            gridSelector.setSelectedIndex(g.position);
            refreshButtons(g);

        } else {
            // Same blanking as a general without detail, and it also empties both text views and
            // hides both buttons.
            for (int i = 200; i <= 209; i++) {
                ((TextLabel) display.findById(i)).setText("");
            }
            descriptionLabel.clear();
            nameLabel.clear();
            gridSelector.setSelectedIndex(-1);
            hireButton.setVisible(false);
            dismissButton.setVisible(false);
        }
    }

    private void refreshButtons(General g) {
        setButtons(g, g.detail != null && !g.locked);
    }

    /**
     * ResourceManager.init runs on every call, while the widget tree is built only while
     * needsBuild is set.
     */
    private void buildUi() {
        ResourceManager.init();
        if (needsBuild) {
            ResourceManager.instance();
            SpriteImage picture = ResourceManager.loadSprite(4334); //背景
            // The screen takes the background sprite's size, and the close button and both arrows
            // are placed against that width and height.
            setSize(picture.getImageWidth(), picture.getImageHeight());

            closeButton.setSize(80, 80);
            closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
            add(closeButton);

            ResourceManager.instance();
            PartContainer display = ResourceManager.getPanel(32);
            // Panel 32 is first added to the screen itself; onSelected later moves it into
            // whichever page is selected.
            add(display);
            // gridSelector is looked up only on this first build, so showDetail depends on panel
            // 32 holding a GridSelector with id 300.
            gridSelector = (GridSelector) display.findById(300);
            
            hireButton.setBackgroundSprites(0x0A21, 0xCC4);
            hireButton.setLabel("招募");
            hireButton.setPosition(354, 310);
            display.add(hireButton);
            
            dismissButton.setBackgroundSprites(0x0A21, 0xCC4);
            dismissButton.setLabel("解雇");
            // Hire and dismiss share this spot, and setButtons keeps at most one of them visible.
            dismissButton.setPosition(354, 310);
            display.add(dismissButton);
            
            rewardPanel.setPosition(330, 266);
            display.add(rewardPanel);
            
            GridListView portraitImage = new GridListView();
            portraitImage.setPosition(0, 285);
            portraitImage.setSize(130, 110);
            portraitImage.add(portrait);
            portraitImage.setColumnCount(1);
            portraitImage.setScrollStep(200);
            display.add(portraitImage);
            
            descriptionLabel.setPosition(248, 175);
            descriptionLabel.setSize(290, 100);
            display.add(descriptionLabel);
            
            nameLabel.setPosition(32, 280);
            nameLabel.setSize(170, 100);
            display.add(nameLabel);

            add(goldLabel);
            add(foodLabel);
            add(silverLabel);

            goldLabel.setPosition(270, 15);
            goldLabel.color = (Integer) ProtocolHandler.intTable.get(1);
            foodLabel.setPosition(395, 15);
            foodLabel.color = (Integer) ProtocolHandler.intTable.get(2);
            silverLabel.setPosition(520, 15);
            silverLabel.color = (Integer) ProtocolHandler.intTable.get(3);

            generalList.setPosition(30, 50);
            generalList.setSize(750, 425);
            add((Widget) generalList);
            generalList.setup();
            generalList.addSelectListener(this);

            add(scrollPane);

            needsBuild = false;

            ScrollArrow leftArrow = new ScrollArrow(this);
            // The left arrow has forward set, which onHit turns into the previous page and
            // ScrollArrow draws only above page 1.
            leftArrow.forward = true;
            leftArrow.setSize(40, 40);
            leftArrow.setPosition(5, height / 2);
            add(leftArrow);


            ScrollArrow rightArrow = new ScrollArrow(this);
            rightArrow.forward = false;
            rightArrow.setSize(40, 40);
            rightArrow.setPosition(width - 40, height / 2);
            add(rightArrow);
        }

        // The world view is hidden only when the screen covers the whole display in both width and
        // height.
        if (EngineDispatcher.getScreenWidth() <= getWidth()
            && EngineDispatcher.getScreenHeight() <= getHeight()) {
            GameScreen.world.setVisible(false);
        }

        // Every build starts with nothing selected and no change recorded, so a reopened screen
        // shows an empty detail panel.
        changed = false;
        selected = null;
        refreshCounters();
        showDetail(null);
    }

    /**
     * Sends selected.cost as the key of the detail request and blanks the panel until reply 8027
     * fills it.
     */
    private void sendSelection() {
        if (selected != null) {
            ProtocolHandler.con.requestGeneralDetail(Entity.current().id, selected.cost);
            showDetail(null);
        } else {
            MessageOverlay.show("请选择一个武将！");
        }
    }

    /**
     * Also called from paintSelf, so the three counters follow the current entity on every frame.
     */
    private void refreshCounters() {
        Entity me = Entity.current();
        goldLabel.setText(String.valueOf(me.gold));
        foodLabel.setText(String.valueOf(me.food));
        silverLabel.setText(String.valueOf(me.silver));
    }

    // ConfirmCallback
    @Override
    public final void onConfirm(ConfirmDialog src) {
        // The dismiss request carries the experience value that onRecruited or the page reply
        // stored; reply 8016 goes to onDismissed.
        if (selected != null) {
            ProtocolHandler.con.requestDismissGeneral(Entity.current().id, selected.experience);
        } else {
            MessageOverlay.show("请选择一个武将！");
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }

    /**
     * 从服务器加载酒馆的分页信息，并把各页加入到列表中
     */
    public final void onListLoaded(Packet response) {
        buildUi();
        // Reads in this fixed order: success flag, tavern state, count, gold, food and silver as
        // longs, current page, page count, one page number byte per page, then the stage int.
        if (response.readBoolean()) {
            generalList.clear();
            Entity me = Entity.current();
            me.tavernState = response.readByte();
            count = response.readByte();
            me.gold = response.readLong();
            me.food = response.readLong();
            me.silver = response.readLong();
            byte currentPage = response.readByte();
            byte pageCount = response.readByte();
            GeneralPage[] pages = new GeneralPage[pageCount];
            for (byte i = 0; i < pageCount; i++) {
                GeneralPage page = new GeneralPage();
                pages[i] = page;
                page.pageIndex = i;
                // Each page number is widened from a byte and later sent back in
                // requestGeneralPage.
                page.page = (short) response.readByte();
            }

            // Replaces the stage that setMode stored with the server's value, which all later page
            // requests use.
            stage = response.readInt();
            for (int i = 0; i < pages.length; i++) {
                GeneralPage page = pages[i];
                generalList.add(page);
            }
            // Adds 1 to currentPage, so 0 selects page 1, which matches ScrollArrow's 1 to
            // getPageCount range.
            generalList.setCurrentPage(currentPage + 1);
            refreshCounters();
            scrollPane.attach(generalList);
            // Centres the page-indicator row horizontally at y 456.
            scrollPane.setPosition((width - scrollPane.getWidth()) / 2, 456);

        } else {
            // A failed reply carries only a message string, which is shown as is.
            MessageOverlay.show(response.readString());
        }
    }

    /**
     * 酒馆主场景相应点击事件
     */
    @Override
    public final void onHit(Widget src, TouchEvent event) {
        // The first chain handles the buttons and the second handles the entry and arrow classes,
        // so each click is checked against both.
        if (closeButton.equals(src)) {
            setShown(false);
        } else if (src.equals(hireButton)) {
            if (selected != null) {
                // Reply 8015 goes to onRecruited, which marks this general hired.
                ProtocolHandler.con.requestHireGeneral(Entity.current().id, selected.cost);
            } else {
                MessageOverlay.show("请选择一个武将！");
            }
        } else if (src.equals(dismissButton) && selected != null) {
            confirmDialog.show("解雇武将", "确实要解雇"
                + selected.name + "？", this);
        }


        // Exact class comparison, so only plain General and ScrollArrow instances match, not
        // subclasses.
        if (src.getClass() == General.class) {
            General g = (General) src;
            select(g);
            // A general whose detail was fetched earlier shows at once; any other general triggers
            // a detail request.
            if (g.detail == null) {
                sendSelection();
            }
        } else if (src.getClass() == ScrollArrow.class) {
            // forward moves back one page and the other arrow moves forward one; the arrows are
            // drawn only when a move in their direction exists.
            if (((ScrollArrow) src).forward) {
                generalList.turnToPage(generalList.getPageIndex() - 1, true);
            } else {
                generalList.turnToPage(generalList.getPageIndex() + 1, true);
            }
        }
    }

    /**
     * 酒馆换页，无返回值 去服务器请求对应页面，然后显示
     */
    @Override
    public final void onSelected(SelectPanel src) {
        ResourceManager.instance();
        PartContainer display = ResourceManager.getPanel(32);
        Widget newPage = src.getSelected();
        // A widget holds one parent, so the shared panel is detached before it is placed at (140,
        // 25) in the new page.
        if (display.getParent() != newPage) {
            display.removeFromParent();
            display.setPosition(140, 25);
            newPage.add(display);
        }

        //从每页中获取检查是否加载过，未加载则发送信息从服务器加载，加载到对应页面，否则直接显示
        // 根据传进来的事件即可判断是从那个page加载的信息
        GeneralPage page = (GeneralPage) generalList.getSelected();
        // Only a page never filled by a reply is requested again; a loaded page redisplays its
        // chosen general without a round trip.
        if (!page.loaded) {
            ProtocolHandler.con.requestGeneralPage(Entity.current().id, page.page, stage);
            showDetail(null);
        } else {
            // getCurrent returns the label chosen in the page's button group, which select then
            // dereferences.
            select(page.getCurrent());
        }
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int state) {
        super.paintSelf(g, x, y, state);
        ResourceManager.instance();
        ResourceManager.getSprite(4334).drawFrame(g, x, y, 0);
        CampMatcher.drawTitle(g, title, x + 20, y + 15, 0);
        ResourceManager.instance();
        SpriteImage icons = ResourceManager.getSprite(5016);
        // Currency icon frames 0, 1 and 2 sit 27 pixels left of the gold, food and silver labels
        // at x 270, 395 and 520.
        icons.drawFrameFlipped(g, x + 243, y + 6, 0, 0);
        icons.drawFrameFlipped(g, x + 368, y + 6, 1, 0);
        icons.drawFrameFlipped(g, x + 493, y + 6, 2, 0);
        // Counters are refreshed on every paint, so changes to the entity show without explicit
        // calls.
        refreshCounters();
    }

    @Override
    public final void onShow() {
        // The widgets must exist before the list reply arrives, so the build runs before the
        // request.
        buildUi();
        ProtocolHandler.con.requestGeneralList(stage);
    }

    /**
     * 从服务器加载大将信息，加载到对应的页面中
     */
    public final void onDetailLoaded(Packet response) {
        // The reply is applied to whichever general is selected when it arrives, and it is dropped
        // when none is.
        if (selected != null) {
            if (response.readBoolean()) {
                General g = selected;
                GeneralDetail detail = new GeneralDetail();
                g.detail = detail;
                // Read order: type byte, four int and short pairs, five strings, a reward count
                // byte with a type byte and amount long for each reward, the effect string, then
                // locked and title.
                detail.type = response.readByte();
                detail.attack = response.readInt();
                detail.attackInterval = response.readShort();
                detail.defense = response.readInt();
                detail.defenseInterval = response.readShort();
                detail.speed = response.readInt();
                detail.speedInterval = response.readShort();
                detail.hp = response.readInt();
                detail.hpInterval = response.readShort();
                detail.skillName = response.readString();
                detail.summary = response.readString();
                detail.description = response.readString();
                detail.portrait = response.readString();
                detail.remark = response.readString();
                byte length = response.readByte();
                Reward[] additionalBonus = new Reward[length];
                for (int i = 0; i < length; i++) {
                    Reward reward = new Reward();
                    additionalBonus[i] = reward;
                    reward.type = response.readByte();
                    reward.amount = response.readLong();

                }
                detail.rewards = additionalBonus;
                detail.effect = response.readString();
                // locked and title are stored on the general, not its detail, and refreshButtons
                // uses locked.
                selected.locked = response.readBoolean();
                selected.title = response.readString();
                showDetail(selected);
            } else {
                MessageOverlay.show(response.readString());
            }
        }
    }

    @Override
    protected final void paintChildren(Renderer g, int x, int y, int anchor) {
        super.paintChildren(g, x, y, anchor);
    }

    public final void onDismissed(Packet response) {
        // Replies arriving after the screen is hidden are ignored.
        if (isShown()) {
            if (response.readBoolean()) {
                changed = true;
                if (selected != null) {
                    selected.hired = false;
                    refreshButtons(selected);
                }
                // count drops on any success, even when no general is selected.
                count--;
                refreshCounters();
                MessageOverlay.show("解雇武将成功！");
            } else {
                MessageOverlay.show(response.readString());
            }
        }
    }

    @Override
    public final void onHide() {
        // Releases cached resources, disposes panel 32 and empties the list so the next opening
        // rebuilds the pages from a new list reply.
        ResourceManager.instance();
        ResourceManager.release();
        ResourceManager.instance();
        ResourceManager.release();
        ResourceManager.instance();
        ResourceManager.getPanel(32).dispose();
        generalList.clear();
        // Reattaches the page indicator to the now-empty list.
        scrollPane.attach(generalList);
        GameScreen.world.setVisible(true);
        // Only a hire or dismissal during this visit refreshes the formation screen.
        if (changed) {
            GameScreen.formationScreen.refresh();
        }
    }

    /*
     * Replies: 8025 the list, 8039 a page, 8027 a general's detail, 8015 hired, 8016 dismissed.
     */

    public final void handle8025(Packet response) {
        onListLoaded(response);
    }

    public final void handle8039(Packet response) {
        onPageLoaded(response);
    }

    public final void handle8027(Packet response) {
        onDetailLoaded(response);
    }

    public final void handle8015(Packet response) {
        onRecruited(response);
    }

    public final void handle8016(Packet response) {
        onDismissed(response);
    }

    /**
     * Features 508 (tavern) and 544 (天神下凡).
     */
    public final void openTab(int id) {
        setMode(id);
    }

    public final void setMode(int m) {
        // Only 0x01FC (508) and 0x0220 (544) are checked against unlocks; any other id is accepted
        // without a check.
        if (m == 0x01FC && !TaskManager.instance.isUnlocked((short) 0x01FC)
            || m == 0x0220 && !TaskManager.instance.isUnlocked((short) 0x0220)) {
            MessageOverlay.show("请升级或做任务开启系统！");
        } else {
            // The stage is set before the screen is shown, because onShow sends it with the list
            // request.
            this.stage = m;
            if (stage == 0x0220) {
                title = "天神下凡";
            } else {
                title = "酒馆";
            }
            // Any id other than 544 gets the 酒馆 title.
            super.setShown(true);
        }
    }

    public final void onRecruited(Packet response) {
        // Uses selected without a null check, so a hire reply needs a general still selected.
        if (response.readBoolean()) {
            changed = true;
            // This experience value is what onConfirm later sends to dismiss the same general.
            selected.experience = response.readLong();
            selected.hired = true;
            // Passing false makes the dismiss button the only one visible now that hired is true.
            setButtons(selected, false);
            count++;
            refreshCounters();
            MessageOverlay.show("招募武将成功！");
        } else {
            MessageOverlay.show(response.readString());
        }
    }

    /**
     * 从服务器加载大将列表，加载到当前页面中
     */
    public final void onPageLoaded(Packet response) {
        // Fills whichever page is selected when the reply arrives, after clearing its old labels.
        if (response.readBoolean()) {
            GeneralPage page = (GeneralPage) generalList.getSelected();
            page.clear();
            byte length = response.readByte();
            // Absent entries are skipped, so with flags true, false, true the array gets two
            // generals, count is 2 and slot 2 stays null.
            General[] addition = new General[length];
            // This local count shadows the field and counts only generals actually read.
            int count = 0;
            for (int i = 0; i < length; i++) {
                if (response.readBoolean()) {
                    General g = new General();
                    addition[count++] = g;
                    g.hired = response.readBoolean();
                    if (g.hired) {
                        g.count = response.readByte();
                        // A hired entry carries g.count records, each overwriting the same fields,
                        // so with count 2 the general keeps the second record.
                        for (int j = 0; j < g.count; j++) {
                            g.slot = response.readInt();
                            g.experience = response.readLong();
                            g.cost = response.readInt();
                            g.rank = response.readByte();
                            g.name = response.readString();
                        }
                    } else {
                        g.cost = response.readInt();
                        g.rank = response.readByte();
                        g.name = response.readString();
                    }
                    // Every present entry, hired or not, ends with its grid position.
                    g.position = response.readInt();
                }
            }
            // loaded is set first, so reselecting this page later skips the request.
            page.loaded = true;
            page.loadGenerals(addition, count);
            // When the reply listed any entries, the first sorted general is selected and its
            // detail requested at once.
            if (length > 0) {
                select(page.getSelected());
                sendSelection();
            }
        } else {
            MessageOverlay.show(response.readString());
        }
    }
}
