/*
 * One clickable row in the task detail list. It shows a two-line coloured title and description on
 * the left and a completed or not-completed status on the right, with a highlight when active and
 * a divider below. It also carries the TaskInfo that TaskDetailPanel renders once the row's detail
 * has arrived.
 */
package com.solnonia.quest.ui;

import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

final class TaskRow extends TextLabel2 {
    final short taskId;
    boolean completed;
    private TextLabel statusLabel;
    private RichTextView titleLabel;
    private UpdateThrottle highlight;
    TaskInfo info;
    
    {
        this.titleLabel = new EntryListBase();
        this.highlight = new UpdateThrottle();
    }
    
    TaskRow(final Widget parent, final String title, final String description, final boolean completed, final short id) {
        // The text wraps at two-thirds of the parent width; a 366-wide list gives 244.
        this.titleLabel.setTextWithFont(HtmlTags.colorFont(title, 16755247) + "<br>" + HtmlTags.colorFont(description, -1), parent.getWidth() / 3 * 2);
        this.taskId = id;
        this.completed = completed;
        int color = 16777215;
        if (this.completed) {
            color = 65280;
        }
        final String statusText = this.completed ? "[已完成]" : "[未完成]";
        this.statusLabel = new TextLabel(statusText, color, color);
        this.statusLabel.setEnabled(false);
        this.titleLabel.setEnabled(false);
        // Height is the text height plus 20. The text is centred vertically, and the status label
        // is right-aligned 10 pixels in from the edge.
        this.setSize(parent.getWidth(), this.titleLabel.getContentHeight() + 20);
        this.addChild(this.titleLabel);
        this.addChild(this.statusLabel);
        this.titleLabel.setPosition(10, (this.height - this.titleLabel.getContentHeight()) / 2);
        this.statusLabel.setPosition(this.width - this.statusLabel.getWidth() - 10, (this.height - this.statusLabel.getHeight()) / 2);
    }
    
    final void setInfo(final TaskInfo info) {
        this.info = info;
    }
    
    @Override
    public final void paintSelf(final Renderer g, final int x, final int y, final int alpha) {
        final SpriteImage focus = this.isActive2() ? ImageCache.getSprite(3617) : null;
        if (focus != null) {
            focus.drawFrameBasic(g, x, y, this.width + 3, this.height);
        }
        final SpriteImage divider = ImageCache.getSprite(2443);
        // The divider is drawn at y + height, just below the row.
        if (divider != null) {
            divider.drawFrame(g, x + (this.width - divider.getImageWidth()) / 2, y + this.height, 0);
        }
    }
    
    /**
     * Returns the row's throttle check; TaskDetailPanel uses true to request fresh data and false
     * to redraw the stored info.
     */
    final boolean isComplete() {
        return this.highlight.shouldCheck();
    }
}
