/*
 * A tappable quest entry sized from its background sprite. It draws the normal or pressed
 * background frame, a bobbing icon for type 2 tasks and a rich-text label, then the TipLabel
 * overlay. setTask must come before setLabel, because setLabel reads the task type to decide on a
 * guide bubble.
 */
package com.solnonia.quest.panel;

import com.solnonia.network.GameScreen;
import com.solnonia.task.TaskData;
import com.solnonia.task.TaskDetail;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class QuestItem extends TipLabel {
    TaskData task;
    /**
     * Vertical icon offset that cycles 0, -1, 1, 0. It steps each time the last paint argument is
     * a multiple of 8, so the icon bobs by one pixel.
     */
    int blinkPhase;
    final QuestPanel owner;
    int iconId = 4157;
    int backgroundId = 1904;
    RichTextView label = new EntryListBase();

    QuestItem(QuestPanel panel) {
        super(false);
        this.owner = panel;
        SpriteImage sprite = ImageCache.getSprite(this.backgroundId);
        super.setSize(sprite.getImageWidth(), sprite.getFrameHeight(0));
    }

    public final void setTask(TaskData task) {
        this.task = task;
        setLabel(task.title);
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int rotation) {
        SpriteImage icon = ImageCache.getSprite(iconId);
        SpriteImage bg = ImageCache.getSprite(backgroundId);
        // Frame 1 of the background is drawn while the entry is pressed, and frame 0 otherwise.
        if (isPressed()) {
            bg.drawFrameFlipped(renderer, x + (width - bg.getImageWidth()) / 2, y + (height - bg.getImageHeight() / 2) / 2, 1, 0);
        } else {
            bg.drawFrameFlipped(renderer, x + (width - bg.getImageWidth()) / 2, y + (height - bg.getImageHeight() / 2) / 2, 0, 0);
        }
        if (task != null && task.type == 2) {
            icon.drawFrame(renderer, x + 5, (height - icon.getImageHeight()) / 2 + y + blinkPhase, 0);
            if (rotation % 8 == 0) {
                blinkPhase = blinkPhase == 0 ? -1 : blinkPhase == -1 ? 1 : 0;
            }
        }
        label.update(rotation);
        label.render(renderer, x + icon.getImageWidth() + 10, y + (height - label.getContentHeight()) / 2, rotation);
        super.paintSelf(renderer, x, y, rotation);
    }

    public final void setLabel(String text) {
        // A bubble is added only when the guide targets this entry, using kind 3 for type 1 and
        // kind 2 for type 2. Otherwise any existing bubble is left as it is.
        label.setTextFull(text);
        boolean active;
        switch (task.type) {
            case 1: 
                active = GameScreen.taskStateStore.matchesEntry((byte) 3, task.amount);
                if (active) {
                    setBubble(0, GameScreen.taskStateStore.getProgressText());
                }
                break;
            case 2: 
                active = GameScreen.taskStateStore.matchesEntry((byte) 2, task.amount);
                if (active) {
                    TaskDetail detail = (TaskDetail) task;
                    // For type 2, the hint follows the task mode, mirroring the go, accept and
                    // submit labels QuestPanel shows. Any other mode gets the view hint.
                    switch (detail.getMode()) {
                        case 0: 
                            setBubble(0, "点击执行任务");
                            break;
                        case 1: 
                            setBubble(0, "点击接受任务");
                            break;
                        case 2: 
                            setBubble(0, "点击提交任务");
                            break;
                        default: 
                            setBubble(0, "点击查看任务");
                    }
                }
        }
    }
}
