package com.solnonia.activity;

import com.solnonia.guide.view.GuideBubble;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.widget.base.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * 场景的窗体绘制逻辑，包含所有属于场景的UI元素
 */
public final class SceneController implements SessionListener {

    public ArrayList<Widget> widgets;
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
    boolean initialized;
    int shakeOffset;
    int shakeTick;
    public GuideBubble textPanel;
    private boolean active;
    public ActivityPanel statusPanel;
    public static boolean paused = false;
    public static boolean loading = false;

    public SceneController() {
        active = false;
        // List order is the draw, update and touch order; earlier widgets consume touches first.
        widgets = new ArrayList<Widget>(50);
        headerPanel = new IconGrid();
        cityPanel = new WidgetPanel();
        effectPanel = new EffectPanel();
        messagePanel = new ListPanel();
        textPanel = new GuideBubble();
        statusPanel = new ActivityPanel();
        initialized = false;
        // Registered as a session listener so start and stop both clear the scene.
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
        widgets.add(headerPanel);
        // The guide bubble is initialised and reset once here, not in init.
        textPanel.init();
        textPanel.reset();
    }

    /**
     * 批量设置可见性
     */
    private void applyVisibility(boolean visible) {
        headerPanel.setActive(visible);
        hudPanel.setActive(visible);
    }

    /**
     * 是否可执行更新
     *
     * @return true/false
     */
    public static boolean isActive() {
        // Updates run only when neither paused nor loading.
        return !paused && !loading;
    }

    private void clearAll() {
        headerPanel.clear();
        cityPanel.clearAll();
        effectPanel.clearChildren();
        messagePanel.clear();
        // Drops every widget from the scene list, so init must not be relied on to rebuild it.
        widgets.clear();
    }

    public final void init() {
        // Guarded so setup runs at most once per controller.
        if (!initialized) {
            for (int i = 0; i < widgets.size(); i++) {
                widgets.get(i).setup();
            }
            cityPanel.setup();
            effectPanel.setup();
            // Starts in effect mode: the effect panel is added and the city panel removed.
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
        // The message panel is reset on every mode change.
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
                // Mode 1 hides the header but keeps the nav button active.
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
            // Unknown modes behave like mode 0.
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
        shakeTick++;
        // Every 20 calls the offset cycles 0, 5, -5, 0, giving the bubble a wobble.
        if (shakeTick >= 20) {
            shakeOffset =
                    shakeOffset == 0 ? 5 : (shakeOffset == 5 ? -5 : 0);
            shakeTick = 0;
        }
        if (type == 0) {
            textPanel.show(type, x + shakeOffset, y, str);
            // The pointer moves opposite the bubble so it stays on its target.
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
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            if (widget.isVisible()) {
                widget.draw(g, arg1);
            }
        }
        // alertPanel is drawn again after the list pass, ahead of the overlays.
        if (alertPanel != null) {
            alertPanel.draw(g, arg1);
        }
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            if (widget.isVisible()) {
                widget.paintOverlay(g, arg1);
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
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            if (widget.isVisible()) {
                widget.update(tick);
            }
        }
        // Without the effect panel the alert is cleared; otherwise it is only ever set true here,
        // never reset.
        if (!isCityShown()) {
            alertPanel.setAlert(false);
        } else {
            // 根据各列表中控件的刷新状态更新 alertPanel
            boolean b;
            for (Widget te : effectPanel.children) {
                b = te.hasUpdate();
                if (b) {
                    alertPanel.setAlert(b);
                }
            }
            for (Widget te : cityPanel.items) {
                b = te.hasUpdate();
                if (b) {
                    alertPanel.setAlert(b);
                }
            }
            for (Widget te : messagePanel.items) {
                b = te.hasUpdate();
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
        // Inactive scenes consume no touches.
        if (!active) {
            return false;
        }
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).handleEvent(evt)) {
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
        // Index checks keep each panel in the list at most once; effect and city panels are
        // mutually exclusive.
        if (widgets.indexOf(effectPanel) == -1) {
            widgets.add(effectPanel);
        }
        if (widgets.indexOf(cityPanel) != -1) {
            widgets.remove(cityPanel);
        }
    }

    /**
     * The message box is updated and drawn here as well as through the widget list.
     */
    public final void drawHud(Renderer g, int tick) {
        msgBox.update(tick);
        msgBox.draw(g, tick);
    }

    public final boolean forwardEvent(TouchEvent evt) {
        return msgBox.handleEvent(evt);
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

    public final boolean isCityShown() {
        // True whenever the effect panel is in the list, whatever the method name says.
        return widgets.indexOf(effectPanel) != -1;
    }

    public final void checkReturn() {
        // Collapses the city panel and message panel together only when both are open and effects
        // are off.
        if (!isCityShown() &&
                messagePanel.isExpanded() && cityPanel.isShownFlag()) {
            cityPanel.hidePanel();
            messagePanel.slideOut();
        }
    }
}
