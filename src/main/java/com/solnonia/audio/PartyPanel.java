/*
 * Builds and drives a sub-panel that lists soul groups, with dismiss and recruit buttons. The
 * constructor lays out a paged member list, a detail grid and both buttons, and wires each button
 * to its handler together with this panel and the owning SoulPanel. refreshMembers rebuilds the
 * list from a list of SoulGroup objects and sets hasMembers, which paintSelf reads to decide
 * whether to draw the extra arrow. onUpdate cycles the selected sprite's actions each time one
 * finishes.
 */
package com.solnonia.audio;

import com.solnonia.widget.IconRow;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SelectListener;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.List;

/**
 * Sub-panel of {@link SoulPanel}. Shows the list of group members with
 * buttons to dismiss a member or recruit one into the team.
 */
final class PartyPanel extends SimpleWidget {
    final SoulPanel owner;

    TextLabel2 dismissButton = null;       // 解雇
    TextLabel2 recruitButton = null;       // 招入队伍
    IconRow memberListView = null;
    /**
     * Set by refreshMembers: false for an empty list, true once any group is added; paintSelf
     * draws the sprite 2118 arrow only while it is true.
     */
    boolean hasMembers = false;
    PagedListView memberList = null;
    /**
     * Created here because the constructor adds it to detailPanel before refreshMembers ever
     * writes to it.
     */
    RichTextView emptyHintLabel = new RichTextView();
    AnimatedWidget selectedMemberSprite = null;
    RichTextView detailLabel = null;
    GridListView detailPanel = null;

    /** Listener for the member list. */
    private final SelectListener memberSelectListener =
            new LieutenantSelectHandler(this);

    /** Frame counter that picks the selected sprite's next action. */
    int animationTick = 0;

    public PartyPanel(SoulPanel owner) {
        this.owner = owner;
        setSize(548, 350);
        setPosition(225, 106);

        // Built here, but only added to the panel by refreshMembers, and only when there are
        // groups.
        memberListView = new IconRow();
        memberListView.setDirection((byte) 2);

        memberList = new PagedListView((byte) 2);
        memberList.setSize(255, 260);
        memberList.setPosition(5, 13);
        memberList.setItemListener(memberSelectListener);
        add(memberList);

        detailPanel = new GridListView();
        detailPanel.setPosition(279, 96);
        detailPanel.setScrollDirection(1);
        detailPanel.setAlign(1);
        detailPanel.setSize(174, 120);
        add(detailPanel);

        detailPanel.add(emptyHintLabel);
        detailLabel = new RichTextView();
        add(detailLabel);

        dismissButton = new TextLabel2();
        dismissButton.setFontId(18);
        dismissButton.setUniformColorText("解雇", 0xffffff);
        dismissButton.setFrameIds(5406, 2461);
        dismissButton.setPosition(94, 273);
        add(dismissButton);
        dismissButton.setListener(new DismissClickHandler(this, owner));

        recruitButton = new TextLabel2();
        recruitButton.setFontId(18);
        recruitButton.setUniformColorText("招入队伍", 0xffffff);
        recruitButton.setFrameIds(5406, 2461);
        recruitButton.setPosition(292, 273);
        add(recruitButton);
        recruitButton.setListener(new RecruitClickHandler(this, owner));
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int clipLen) {
        SpriteImage divider = ImageCache.get(3775);
        // Centers the sprite horizontally in the panel, then shifts it 115 px left; the image
        // below uses the same offset and sits 240 px lower.
        divider.drawFrame(renderer, x + (width - divider.getImageWidth()) / 2 - 115, y, clipLen);

        SpriteImage bigCard = ImageCache.get(2621);
        bigCard.drawFrame(renderer, x + (width - bigCard.getImageWidth()) / 2 - 115, y + 240, clipLen);

        SpriteImage arrowRight = ImageCache.get(4252);
        arrowRight.drawFrame(renderer, 69 + x, 35 + y, clipLen);

        if (hasMembers) {
            SpriteImage arrowLeft = ImageCache.get(2118);
            arrowLeft.drawFrame(renderer, 265 + x, 64 + y, clipLen);
        }
    }

    /** Rebuilds the member list from the given groups. */
    public final void refreshMembers(List liveSouls) {
        // Clears the rows and re-enables both buttons first, so a call that follows an empty list
        // restores them. Removing memberListView keeps it from being added twice when it is
        // re-added below.
        memberList.removeAll();
        dismissButton.setEnabled(true);
        recruitButton.setEnabled(true);
        remove(memberListView);
        // Empty input blanks the texts, resets the detail grid's alignment and size, and disables
        // both buttons.
        if (liveSouls.isEmpty()) {
            hasMembers = false;
            emptyHintLabel.setWrappedText("", 150);
            detailPanel.setAlign(1);
            detailPanel.setSize(174, 120);
            detailLabel.setText("");
            dismissButton.setEnabled(false);
            recruitButton.setEnabled(false);
        } else {
            for (int i = 0; i < liveSouls.size(); i++) {
                SimpleWidget rowCard = new SimpleWidget();
                rowCard.setSize(255, 225);
                hasMembers = true;

                // Each element must be a SoulGroup; any other type throws ClassCastException here.
                SoulGroup soulGroup = (SoulGroup) liveSouls.get(i);

                AnimatedWidget soulCell = new AnimatedWidget();
                soulCell.setPosition(154, 214);
                soulCell.setSpriteId(soulGroup.count);
                rowCard.add(soulCell);

                memberList.add(rowCard);
            }

            if (memberList.getItemCount() > 0) {
                memberList.setSelectedIndex(1);
            }
            memberList.layoutItems();

            memberListView.attachCapped(memberList);
            // Centers the icon column vertically. For example, with the panel height of 350 set in
            // the constructor, a reported height of 30 and 3 groups, y = (350 - 90) / 2 = 130.
            memberListView.setPosition(509, (height - memberListView.getHeight() * liveSouls.size()) / 2);
            add(memberListView);
        }
    }

    @Override
    protected final void onUpdate(int dt) {
        // Advances only when the current action has finished, so each count is one completed
        // action. Ticks 1, 2, 4, 5 and 6 play action 0, tick 3 plays action 3, and tick 7 plays
        // action 4 and resets, giving a seven-action loop.
        if (selectedMemberSprite != null && selectedMemberSprite.getCurrentAction().finished) {
            animationTick++;
            if (animationTick == 3) {
                selectedMemberSprite.playAction(3);
            } else if (animationTick == 7) {
                selectedMemberSprite.playAction(4);
                animationTick = 0;
            } else {
                selectedMemberSprite.playAction(0);
            }
        }
    }
}
