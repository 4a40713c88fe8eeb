package com.solnonia.companion;

import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Battle companion panel.
 * Lists the companions taking part in battle, one row each with icon, name and power,
 * and a close button at the bottom.
 *
 * @see CompanionRow
 * @see GeneralScreen
 */
final class BattleCompanionPanel extends BaseScreen
{

    final GeneralScreen owner;

    boolean ready;

    /**
     * List of companion rows ({@link CompanionRow} instances).
     */
    private List companions;

    /**
     * Title label.
     */
    private RichTextView titleLabel;

    private SpriteWidget closeButton;

    private ImageView footer;

    private final int panelWidth;

    private final int panelHeight;

    /**
     * Creates a new battle companion panel.
     *
     * @param owner the parent GeneralScreen instance
     */
    public BattleCompanionPanel(GeneralScreen owner)
    {
        // These collections are created before the size and layout calls below, which depend on
        // them.
        companions = new ArrayList();
        titleLabel = new RichTextView();
        closeButton = new SpriteWidget();
        footer = new ImageView();
        this.owner = owner;
        panelWidth = 270; // Fixed width
        this.panelHeight = 110; // Base height (grows with companions)
        titleLabel.setText("\u51fa\u6218\u961f\u53cb", 18);
        setSize(panelWidth, panelHeight);
        // The title is centred against the 270 width set on the line above, so setSize must come
        // first.
        titleLabel.setPosition(getWidth() / 2 - titleLabel.getWidth() / 2, 6); // Center title horizontally
        closeButton.addChild(footer);
        addChild(titleLabel);
        addChild(closeButton);
    }

    /**
     * Handles touch events on the panel.
     *
     * @param source the UI component that received the touch
     * @param event the touch event data
     *
     * Handles two event types:
     *   1. Close button click - hides the panel
     *   2. Companion row click - logs the touched companion's name
     */
    @Override
    public final void onHit(Widget source, TouchEvent event)
    {
        // Check if close button was clicked
        if(closeButton.equals(source))
        {
            // Hide the panel
            setShown(false);
        }
        else
        {
            // Get touch coordinates
            int touchX = (int) event.x;
            int touchY = (int) event.y;

            // Iterate through all companion rows to find which one was clicked
            int index = 0;
            // The loop does not stop at the first hit; overlapping rows would each log their name.
            do
            {
                // Check if we've processed all companions
                if(index >= companions.size()) break;

                // Get the companion row and its bounds
                CompanionRow companionRow = (CompanionRow) companions.get(index);
                int rowX = companionRow.getX();
                int rowY = companionRow.getY();
                int rowWidth = companionRow.getWidth();
                int rowHeight = companionRow.getHeight();

                // Check if touch point is within this row's bounds
                if(Geometry.contains(touchX, touchY, rowX, rowY, rowWidth, rowHeight))
                {
                    // A touched row is only logged; nothing else changes on a row touch.
                    KnightLog.log((new StringBuilder()).append("battleCompanion=").append(companionRow.nameLabel.getText()).toString());
                }
                index++;
            } while(true);
        }
    }

    /**
     * Renders the panel to screen.
     *
     * @param g the renderer
     * @param x screen X offset
     * @param y screen Y offset
     * @param anchor anchor point for rendering
     *
     * Rendering steps:
     *   1. Compute the panel position relative to the info frame
     *   2. Draw the background and the companion rows once the panel is at that position
     *   3. Position close button at bottom of panel
     *   4. Move the panel to the computed position
     */
    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor)
    {
        // Panel position derived from the owner's info frame
        int adjustedX = owner.getX() + owner.infoFrame.getX() - closeButton.getX();
        // The panel is anchored so that the close button's offset lines up with the owner's info
        // frame.
        int adjustedY = owner.getY() + owner.infoFrame.getY() - closeButton.getY();

        // Only render if position is correctly set
        if(posX == adjustedX && posY == adjustedY)
        {
            // Draw the panel background image (frame 2888)
            SpriteImage panelBg = ImageCache.getSprite(2888);
            if(panelBg != null)
            {
                // Background height excludes the info frame height and 10 padding
                int contentHeight = getHeight() - owner.infoFrame.getHeight() - 10;
                panelBg.drawFrameBasic(g, x, y, getWidth(), contentHeight);
            }

            // Draw all companion rows
            int index = 0;
            do
            {
                // Check if we've rendered all companion rows
                if(index >= companions.size()) break;

                // Get the current companion row
                CompanionRow companionRow = (CompanionRow) companions.get(index);

                // Position row:
                //   x: panel left edge + 10 padding
                //   y: panel top + title bottom + (row height * row index)
                int rowX = x + 10;
                // Row n is placed n row heights below the title bottom, assuming all rows share
                // the height of the current one.
                int rowY = y + titleLabel.getY() + titleLabel.getHeight() +
                          companionRow.getHeight() * index;

                // Render the companion row
                companionRow.draw(g, rowX, rowY, anchor);
                index++;
            } while(true);
        }

        // Position close button at bottom center of the panel
        int closeY = getHeight() - owner.infoFrame.getHeight();
        // The shift binds looser than the minus, so this is (width - buttonWidth) / 2, which
        // centres the button.
        closeButton.setPosition(getWidth() - closeButton.getWidth() >> 1, closeY);

        // Apply final position offset
        setPosition(adjustedX, adjustedY);
    }

    /**
     * Adds a companion row to the panel.
     *
     * @param iconName companion name shown in the row
     * @param nameColor name text color
     * @param strength battle power value
     * @param iconFrameId image id for the row icon
     *
     * The panel grows vertically as more companions are added.
     */
    public final void addCompanion(String iconName, int nameColor, int strength, int iconFrameId)
    {
        // Create and add a new companion row
        CompanionRow companionRow = new CompanionRow(this, iconName, nameColor, strength, iconFrameId);
        companions.add(companionRow);

        // Update panel height to fit all companion rows
        // Height = base height (110) + (row height * number of rows)
        int totalHeight = 110 + companionRow.getHeight() * companions.size();
        setSize(getWidth(), totalHeight);

        // Reposition close button at bottom
        closeButton.setPosition(getWidth() - closeButton.getWidth() >> 1,
                     getHeight() - owner.infoFrame.getHeight());
    }

    /**
     * Called when the panel is shown.
     *
     * Initializes the UI components:
     *   1. Close button background image (frame 5104)
     *   2. Footer image (frame 4667)
     *   3. Center the footer image on the close button
     *   4. Enable touch events for this panel
     */
    @Override
    public final void onShow()
    {
        // Set close button background image
        closeButton.setBackground(5104, SpriteWidget.DEFAULT_STYLE);

        // Image displayed on top of close button
        footer.setImage(4667);
        // The footer takes no focus so that touches reach the close button beneath it.
        footer.setAnchor(0);
        footer.setFocusable(false);

        // Center footer image on close button
        footer.setPosition(closeButton.getWidth() - footer.getWidth() >> 1,
                            closeButton.getHeight() - footer.getHeight() >> 1);

        // Enable touch events
        setTouchEnabled(true);
    }

    /**
     * Called when the panel is hidden.
     */
    @Override
    public final void onHide()
    {
    }

    /**
     * Resets the panel to its initial state.
     *
     * Clears:
     *   - All companion rows
     *   - Panel size back to base dimensions
     *   - Ready flag
     */
    public final void reset()
    {
        // Reset panel to base size
        setSize(270, 110);

        // Reposition close button at bottom
        closeButton.setPosition(getWidth() - closeButton.getWidth() >> 1,
                     getHeight() - owner.infoFrame.getHeight());

        // Clear all companion rows
        companions.clear();

        // Clear ready flag
        ready = false;
    }

    /**
     * Called after the companion list reply has added every row: the list counts as loaded, so
     * the next open shows it without asking again (until reset).
     */
    public final void refreshList()
    {
        ready = true;
    }
}
