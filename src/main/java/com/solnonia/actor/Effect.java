package com.solnonia.actor;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;

/**
 * A status effect played on an actor: its animation runs at the actor's screen position until it
 * has finished, and the actor then drops it.
 */
final class Effect {
    private SpritePlayer player;

    /** Starts the effect animation with that id. */
    void init(int animationId) {
        this.player = new SpritePlayer(animationId);
    }

    void update() {
        if (this.player != null) {
            this.player.advanceFrame();
        }
    }

    boolean isFinished() {
        return this.player == null || this.player.finished;
    }

    /** Draws the effect over the actor, anchored where the actor stands on the screen. */
    void draw(Renderer g, SpriteItem owner) {
        if (this.player != null) {
            this.player.draw(g, GameScreen.gameObjects.screenX(owner), GameScreen.gameObjects.screenY(owner));
        }
    }
}
