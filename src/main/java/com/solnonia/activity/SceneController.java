/*
 * Owns the world scene's HUD widgets and runs them as one layer. The constructor builds the panels
 * and registers most of them in widgets; paint, update and handleEvent walk that list in insertion
 * order, and only while active is true. showEffects and showCity swap the effect panel and the
 * city panel in and out of the list, and isCityShown reports whether the effect panel is in.
 * switchMode and onEvent set header visibility and the return button's mode from the game mode.
 * Session start and stop empty the panels and the list, and drawText draws guide bubbles with a
 * small periodic shake.
 */
package com.solnonia.activity;

import com.solnonia.tutorial.guide.ArrowIndicator;
import com.solnonia.tutorial.guide.SpeechBubble;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * 场景的窗体绘制逻辑，包含所有属于场景的UI元素
 */
public final class SceneController implements SessionListener {

    /**
     * Sets drawing order, where later entries draw over earlier ones, and touch priority, where
     * the first widget whose handleTouch returns true consumes the touch.
     */
    public ArrayList<FeatureButton> widgets;
    public ListPanel messagePanel;
    public CityReturnPanel returnPanel;
    public RechargePanel itemPanel;
    public UpgradePanel mapPanel;
    public NavButton hudPanel;
    public StatusOverlay tipPanel;
    public RefreshPanel alertPanel;
    public TipList tipList;
    public IconGrid headerPanel;
    public EffectPanel effectPanel;
    public WidgetPanel cityPanel;
    public MessageBox msgBox;
    /**
     * init does its work only while this is false; nothing in this class sets it back.
     */
    boolean initialized;
    /**
     * Cycles 0 → 5 → -5 → 0, one step every 20 drawText calls, and offsets the bubble position.
     */
    int shakeOffset;
    int shakeTick;
    public SpeechBubble textPanel;
    /**
     * Gates paint, update and handleEvent. setVisible and each of its aliases write it.
     */
    private boolean active;
    public ActivityPanel statusPanel;
    public static boolean paused = false;
    public static boolean loading = false;
    /** The walk-right hint arrow, set once in the constructor. */
    public ArrowIndicator arrowIndicator;
    public HintBar hintBar;

    public SceneController() {
        active = false;
        widgets = new ArrayList<FeatureButton>(50);
        headerPanel = new IconGrid();
        cityPanel = new WidgetPanel();
        effectPanel = new EffectPanel();
        messagePanel = new ListPanel();
        textPanel = new SpeechBubble();
        statusPanel = new ActivityPanel();
        initialized = false;
        // Registered so that session start and stop call clearAll.
        GameSession.addListener(this);
        returnPanel = new CityReturnPanel();
        widgets.add(returnPanel); //  城市返回界面
        itemPanel = new RechargePanel();
        widgets.add(itemPanel);
        mapPanel = new UpgradePanel();
        widgets.add(mapPanel);
        msgBox = new MessageBox();
        widgets.add(msgBox);
        tipPanel = new StatusOverlay();
        widgets.add(tipPanel);
        tipList = new TipList();
        widgets.add(tipList);
        hudPanel = new NavButton();
        widgets.add(hudPanel);
        widgets.add(messagePanel);

        alertPanel = new RefreshPanel();
        widgets.add(alertPanel);
        // cityPanel and effectPanel are left out of the list here; init adds the effect panel
        // through showEffects.
        widgets.add(headerPanel);
        // the walk-right hint arrow: hidden while the hang-up is minimized, restarted after it
        arrowIndicator = ArrowIndicator.instance;
        hintBar = new HintBar();
        textPanel.init();
        textPanel.reset();
    }

    /**
     * 批量设置可见性
     */
    private void applyVisibility(boolean visible) {
        // Only the header row and the nav button are toggled; other widgets keep their state.
        headerPanel.setActive(visible);
        hudPanel.setActive(visible);
    }

    /**
     * 是否可执行更新
     *
     * @return true/false
     */
    public static boolean isActive() {
        // True only when both static flags, paused and loading, are false.
        return !paused && !loading;
    }

    /**
     * Also empties widgets. After a session start or stop, paint, update and touch handling cover
     * only panels added again through showEffects or showCity.
     */
    private void clearAll() {
        headerPanel.clear();
        cityPanel.clearAll();
        effectPanel.clearChildren();
        messagePanel.clear();
        widgets.clear();
    }

    public final void init() {
        if (!initialized) {
            // Sets up each listed widget in order, then the two swappable panels, which the
            // constructor does not list.
            for (int i = 0; i < widgets.size(); i++) {
                widgets.get(i).setup();
            }
            cityPanel.setup();
            effectPanel.setup();
            showEffects();
            initialized = true;
        }
    }

    public final void setVisible(boolean value) {
        active = value;
    }

    /**
     * 切换模式
     */
    public final void switchMode(byte mode) {
        // The message panel is reset on every mode change. Modes 1, 2, 3 and 5 hide the header row
        // and nav button, and mode 1 shows the nav button again. Modes 1, 2 and 3 put the return
        // button in mode 2; every other mode, including unknown values, puts it in mode 1.
        GameScreen.world.messagePanel.reset();
        switch (mode) {
            case 0:
                applyVisibility(true);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 1);
                    returnPanel.refresh();
                }
                break;
            case 8:
            case 7:
                applyVisibility(true);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 1);
                    returnPanel.refresh();
                }
                break;
            case 6:
                applyVisibility(true);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 1);
                    returnPanel.refresh();
                }
                break;
            case 3:
                applyVisibility(false);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 2);
                    returnPanel.refresh();
                }
                break;
            case 2:
                applyVisibility(false);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 2);
                    returnPanel.refresh();
                }
                break;
            case 1:
                applyVisibility(false);
                hudPanel.setActive(true);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 2);
                    returnPanel.refresh();
                }
                break;
            case 4:
                applyVisibility(true);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 1);
                    returnPanel.refresh();
                }
                break;
            case 5:
                applyVisibility(false);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 1);
                    returnPanel.refresh();
                }
                break;
            default:
                applyVisibility(true);
                if (returnPanel != null) {
                    returnPanel.setMode((byte) 1);
                    returnPanel.refresh();
                }
                break;
        }
    }

    public final void drawText(Renderer g, String str, int type, int x, int y) {
        // The shake advances once per call, so its speed follows how often a bubble is drawn: at
        // 20 calls per second the offset changes once a second.
        shakeTick++;
        if (shakeTick >= 20) {
            shakeOffset =
                    shakeOffset == 0 ? 5 : (shakeOffset == 5 ? -5 : 0);
            shakeTick = 0;
        }
        // Types 0 and 1 shake horizontally in opposite directions, and types 2/4 and 3/5 shake
        // vertically. After show places the bubble, its pointer is shifted by the opposite amount.
        // Any other type skips show, and the bubble is redrawn as last shown.
        if (type == 0) {
            textPanel.show(type, x + shakeOffset, y, str);
            textPanel.pointer.moveTo(textPanel.pointer.getX() - shakeOffset, textPanel.pointer.getY());
        } else if (type == 1) {
            textPanel.show(type, x - shakeOffset, y, str);
            textPanel.pointer.moveTo(textPanel.pointer.getX() + shakeOffset, textPanel.pointer.getY());
        } else if (type == 2 || type == 4) {
            textPanel.show(type, x, y + shakeOffset, str);
            textPanel.pointer.moveTo(textPanel.pointer.getX(), textPanel.pointer.getY() - shakeOffset);
        } else if (type == 5 || type == 3) {
            textPanel.show(type, x, y - shakeOffset, str);
            textPanel.pointer.moveTo(textPanel.pointer.getX(), textPanel.pointer.getY() + shakeOffset);
        }
        textPanel.draw(g, textPanel.getX(), textPanel.getY(), Platform.getViewHeight());
    }

    public final void paint(Renderer g, int arg1) {
        if (!active) {
            return;
        }
        // First pass paints each visible widget's body. The alert panel is then painted once more
        // whether or not it is visible, and the second pass draws labels above all bodies.
        for (int i = 0; i < widgets.size(); i++) {
            FeatureButton widget = widgets.get(i);
            if (widget.isVisible()) {
                widget.paint(g, arg1);
            }
        }
        if (alertPanel != null) {
            alertPanel.paint(g, arg1);
        }
        for (int i = 0; i < widgets.size(); i++) {
            FeatureButton widget = widgets.get(i);
            if (widget.isVisible()) {
                widget.drawLabel(g, arg1);
            }
        }
    }

    /**
     * 逻辑更新函数
     */
    public final void update(int tick) {
        if (!active) {
            return;
        }
        // Only visible widgets tick.
        for (int i = 0; i < widgets.size(); i++) {
            FeatureButton widget = widgets.get(i);
            if (widget.isVisible()) {
                widget.onTick(tick);
            }
        }
        // When the effect panel is out of the list, the alert is cleared. Otherwise it is set as
        // soon as any child of the effect, city or message panel has text; this branch never
        // clears it.
        if (!isCityShown()) {
            alertPanel.setAlert(false);
        } else {
            // 根据各列表中控件的刷新状态更新 alertPanel
            boolean b;
            for (FeatureButton te : effectPanel.children) {
                b = te.hasText();
                if (b) {
                    alertPanel.setAlert(b);
                }
            }
            for (FeatureButton te : cityPanel.items) {
                b = te.hasText();
                if (b) {
                    alertPanel.setAlert(b);
                }
            }
            for (FeatureButton te : messagePanel.items) {
                b = te.hasText();
                if (b) {
                    alertPanel.setAlert(b);
                }
            }
        }
    }

    /**
     * 事件入口
     */
    public final boolean handleEvent(TouchEvent evt) {
        if (!active) {
            return false;
        }
        // An inactive scene consumes no touches. Widgets are tried in list order, so earlier
        // entries win.
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).handleTouch(evt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示特效界面
     */
    public final void showEffects() {
        EffectPanel.init();
        // Safe to call repeatedly. The effect panel is appended, so it draws last and is tried
        // last for touches, and the city panel is removed; showCity does the reverse.
        if (widgets.indexOf(effectPanel) == -1) {
            widgets.add(effectPanel);
        }
        if (widgets.indexOf(cityPanel) != -1) {
            widgets.remove(cityPanel);
        }
    }

    public final void drawHud(Renderer g, int tick) {
        // Ticks and paints msgBox directly, whatever the value of active.
        msgBox.onTick(tick);
        msgBox.paint(g, tick);
    }

    public final boolean forwardEvent(TouchEvent evt) {
        // Touches go straight to msgBox, even while the scene is inactive.
        return msgBox.handleTouch(evt);
    }

    public final boolean isVisible() {
        return active;
    }

    /**
     * 显示城市界面
     */
    public final void showCity() {
        if (widgets.indexOf(effectPanel) != -1) {
            widgets.remove(effectPanel);
        }
        if (widgets.indexOf(cityPanel) == -1) {
            widgets.add(cityPanel);
        }
    }

    @Override
    public final void onSessionStop() {
        clearAll();
    }

    @Override
    public final void onSessionStart() {
        clearAll();
    }

    /**
     * True while the effect panel is in the list, i.e. the bottom bar and right column are folded
     * away; the refresh button then unfolds them.
     */
    public final boolean getMode() {
        return isCityShown();
    }

    /**
     * These setters are aliases: each one writes active through setVisible and so switches
     * painting, updating and touch handling on or off.
     */
    public final void setActive(boolean value) {
        setVisible(value);
    }

    public final void setShown(boolean value) {
        setVisible(value);
    }

    public final void setRendering(boolean value) {
        setVisible(value);
    }

    public final void setRenderEnabled(boolean value) {
        setVisible(value);
    }

    public final void setRenderingEnabled(boolean value) {
        setVisible(value);
    }

    public final void setDrawEnabled(boolean value) {
        setVisible(value);
    }

    public final void setMapShown(boolean value) {
        setVisible(value);
    }

    /**
     * The world map reports 1 when it opens and 0 when it closes. While it is open the header
     * icons are hidden and the return button closes the map; closing restores the current mode.
     */
    public final void onEvent(byte event) {
        // Event 1 matches switchMode's mode-2 branch but does not reset the message panel. Any
        // other value, not only 0, goes through switchMode with the current mode.
        if (event == 1) {
            applyVisibility(false);
            if (returnPanel != null) {
                returnPanel.setMode((byte) 2);
                returnPanel.refresh();
            }
        } else {
            switchMode(GameScreen.getMode());
        }
    }

    /**
     * Re-sorts the top row after icons were added, removed or re-prioritised.
     */
    /**
     * Clears the HUD before a task walk: the unfolded bottom bar and right column fold back.
     */
    public final void reset() {
        checkReturn();
    }

    public final void updateLayout() {
        headerPanel.updateLayout();
    }

    /**
     * Hint text of a HUD icon: a guide bubble pointing at (x, y) from the given direction.
     */
    public final void drawHint(Renderer g, String str, int type, int x, int y) {
        drawText(g, str, type, x, y);
    }

    public final void drawGuide(Renderer g, String str, int type, int x, int y) {
        drawText(g, str, type, x, y);
    }

    /**
     * True while a guide bubble holds the screen (set by SpeechBubble.setActive, cleared by
     * deactivate).
     */
    public final boolean isGuiding() {
        // Returns the static loading flag, the same one isActive checks.
        return loading;
    }

    public final void endGuide() {
        textPanel.deactivate();
    }

    public final void draw(Renderer g, int arg1) {
        paint(g, arg1);
    }

    public final boolean handleTouch(TouchEvent evt) {
        return handleEvent(evt);
    }

    /**
     * True exactly when the effect panel is in widgets. WidgetPanel.paint lays out its items only
     * while this is false.
     */
    public final boolean isCityShown() {
        return widgets.indexOf(effectPanel) != -1;
    }

    public final void checkReturn() {
        // Folds the city panel only when the effect panel is out of the list, the message panel is
        // expanded and the city panel's layout is at its target. hidePanel keeps the city panel
        // listed, and the city panel's onTick calls showEffects once the hide has settled.
        if (!isCityShown() &&
                messagePanel.isExpanded() && cityPanel.isShownFlag()) {
            cityPanel.hidePanel();
            messagePanel.slideOut();
        }
    }

    /** The couple notice on the HUD; the couple screen turns it off when it closes. */
    public final HintBar.Notice loveNotice = new HintBar.Notice();

    /** The world scene and its navigator, as the companion screen names them. */
    public final SceneController scene = this, navigator = this;

    /** Walks the hero to the scene object whose key id is targetId, when it is on this map. */
    public final void moveTo(long targetId) {
        // Tries each byte type from -128 to 127 in turn and walks to the first sprite found with
        // that id. The loop stops at once if gameObjects is null, and nothing happens when no type
        // matches.
        for (int type = Byte.MIN_VALUE; type <= Byte.MAX_VALUE && GameScreen.gameObjects != null; type++) {
            com.cyvolia.kvm.engine.sprite.Sprite target = GameScreen.gameObjects.findSprite((byte) type, targetId);
            if (target != null) {
                GameScreen.hero.moveTo(target.getX(), target.getY());
                return;
            }
        }
    }
}
