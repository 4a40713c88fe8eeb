/*
 * Full-screen dimmed layer that draws one effect sprite; GuideEffectHolder owns it, and playEffect
 * shows it centered. If the effect id is not positive, playEffect runs the special action instead
 * of showing. A touch dismisses it: handlePointerDown sets pressed when the base class does not
 * handle the touch, and handlePress then hides the view if the base class declines again.
 */
package com.solnonia.guide;

import com.solnonia.ActionDispatcher;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class GuideEffectView extends WidgetNode {

    final GuideEffectHolder owner;

    short specialId;
    
    int effectId;
    
    boolean pressed;
    
    public GuideEffectView(final GuideEffectHolder holder) {
        super();
        pressed = false;
        owner = holder;
        interactive = true;
    }

    /**
     * Only specialId 702 triggers a function through ActionDispatcher; any other id does nothing.
     */
    private void handleSpecial() {
        if (specialId == 702) {
            ActionDispatcher.triggerFunction(specialId);
        }
    }
    
    /**
     * Any child event hides the view and then runs the special action.
     */
    @Override
    public final void onHit(final Widget widget, final TouchEvent event) {
        setShown(false);
        handleSpecial();
    }

    @Override
    protected final void paintSelf(Renderer gfx, final int offX, final int offY, final int alpha) {
        if (GameScreen.ticketManager.isShown()) {
            return;
        }

        // Alpha is saved and restored so the 150-alpha dim fill does not tint the sprite or later
        // drawing.
        final int saved = gfx.getAlpha();
        gfx.setColor(0x00);
        gfx.setAlpha((int) 150);
        gfx.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
        
        gfx.setAlpha(saved);
        
        if (effectId > 0) {
            final SpriteImage sprite = ImageCache.getSprite(effectId); 
            if (sprite != null) {
                sprite.drawFrame(gfx, offX, offY, 0);
            }
        }
    }

    final void setEffect(final short specialId, final int effectId) {
        this.specialId = specialId;
        this.effectId = effectId;
    }
    
    @Override
    protected final boolean handlePress(final TouchEvent event) {
        final boolean res = super.handlePress(event);
        
        if (pressed && !res) {
            pressed = false;
            setShown(false);
        }
        return res;
    }
    
    @Override
    protected final boolean handlePointerDown(final TouchEvent event) {
        final boolean res = super.handlePointerDown(event);

        if (!res) {
            pressed = true;
        } else {
            pressed = false;
        }
        return res;
    }
    
    final void playEffect() {
        if (effectId <= 0) {
            handleSpecial();
        } else {
            SpriteImage sprite = ImageCache.getSprite(effectId);
            if (sprite != null) {
                setSize(sprite.getImageWidth(), sprite.getImageHeight());
            }

            // Sized to the sprite before showCentered so that centering uses the sprite's
            // dimensions; panel 31 is closed first.
            GameScreen.hudManager.closePanel(31);
            super.showCentered();
        }
    }
}
