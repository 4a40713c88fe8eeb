package com.solnonia.ranking;

import com.cyvolia.kvm.engine.widget.ImageView;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Row widget inside the ranking list. Each row displays the rank image,
 * and either a single text or the player name, energy and reward.
 */
final class RankingRow extends TextLabel2 {

    long itemId;
    String itemName;
    final RankingScreen owner;

    /**
     * Rank image; the sprite sheet is split into ten frames.
     */
    ImageView icon = null;

    /**
     * Player name label. Displays the player's character name.
     */
    RichTextView nameLabel = null;

    /**
     * Score label. Displays the energy value.
     */
    RichTextView scoreLabel = null;

    /**
     * Reward label. Describes the reward earned by this rank.
     */
    RichTextView rewardLabel = null;

    public RankingRow(RankingScreen owner, boolean alternateBackground) {
        this.owner = owner;
        if (alternateBackground) {
            setFrameIds(2590, 3617);
        } else {
            setFrameIds(-1, 3617);
        }
        icon = new ImageView();
        icon.setImageId(3932);
        // The rank sprite holds ten frames side by side, so one frame is a tenth of the full
        // width.
        icon.setSize(icon.getWidth() / 10, icon.getHeight());
        add(icon);

        nameLabel = new EntryListBase();
        scoreLabel = new EntryListBase();
        rewardLabel = new EntryListBase();
        add(nameLabel);
        add(scoreLabel);
        add(rewardLabel);
    }

    /**
     * imageId picks the rank frame; only frames 0 to 9 exist in the sprite. The name is centred on
     * the loading X, and the score and reward are hidden.
     */
    public final void setRow(int imageId, long id, String name) {
        itemId = id;
        icon.setFrame(imageId);
        icon.setPosition(15, (height - icon.getHeight()) / 2);
        nameLabel.setContent(name);
        nameLabel.setPosition(EngineDispatcher.getLoadingX() - (nameLabel.getWidth() / 2), (height - nameLabel.getTextHeight()) / 2);
        scoreLabel.setVisible(false);
        rewardLabel.setVisible(false);
    }

    /**
     * Names, scores and rewards are centred on x 110, 230 and 520, matching the column headers
     * that RankingScreen draws. Rewards wrap at 400.
     */
    public final void setFullRow(int imageId, long id, String name, String score, String reward) {
        itemId = id;
        itemName = name;
        icon.setFrame(imageId);
        icon.setPosition(15, (height - icon.getHeight()) / 2);
        nameLabel.setContent(name);
        nameLabel.setPosition(110 - (nameLabel.getWidth() / 2), (height - nameLabel.getTextHeight()) / 2);
        scoreLabel.setContent(score);
        scoreLabel.setPosition(230 - (scoreLabel.getWidth() / 2), (height - scoreLabel.getHeight()) / 2);
        rewardLabel.setWrappedContent(reward, 400);
        rewardLabel.setPosition(520 - (rewardLabel.getWidth() / 2), (height - rewardLabel.getHeight()) / 2);
        scoreLabel.setVisible(true);
        rewardLabel.setVisible(true);
    }

    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        boolean handled = super.dispatchEvent(event);
        // Action 1 on the left part of a row with a player id opens that player
        if (event.action == 1 && event.x < EngineDispatcher.getLoadingX() && itemId != -1L) {
            GameScreen.playerMenu.showPlayer(itemId, itemName);
        }
        return handled;
    }
}
