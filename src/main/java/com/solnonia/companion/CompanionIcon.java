package com.solnonia.companion;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.Label;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Companion icon: portrait image, the name below it, and a frame while selected.
 */
class CompanionIcon extends PartButton
{
    private final int cardImageId = 3617; // Frame image drawn over the icon while selected
    final Label companion; // The companion this icon represents

    CompanionIcon(Label label)
    {
        this.companion = label;
        ImageCache resourceManager = ImageCache.getInstance();
        // The portrait is looked up by the label's height field; when it is null the icon keeps
        // its default size and draws no portrait or name.
        SpriteImage companionFaceImage = resourceManager.getImage(label.height); // Companion's portrait image
        
        if(companionFaceImage != null)
        {
            int textLineHeight = TextMetrics.getDefault().getLineHeight();
            // Image width + 10 padding, image height + text height + 20 padding
            setSize(companionFaceImage.getImageWidth() + 10, 
                    companionFaceImage.getImageHeight() + textLineHeight + 20);
        }
    }

    @Override
    public final void paintSelf(Renderer g, int xOffset, int yOffset, int anchor)
    {
        super.paintSelf(g, xOffset, yOffset, anchor);
        ImageCache resourceManager = ImageCache.getInstance();
        SpriteImage companionFaceImage = resourceManager.getImage(companion.height);
        
        if(companionFaceImage != null)
        {
            // Portrait centered horizontally, 7 pixels from top
            companionFaceImage.drawFrame(g, (width - companionFaceImage.getImageWidth()) / 2 + xOffset, 
                    7 + yOffset, 0);
            g.setPalette(TextMetrics.getDefault());
            // Name centered below the portrait
            KnightGameLogic.drawTextOutline(g, companion.text, 
                    width / 2 + xOffset, companionFaceImage.getImageHeight() + yOffset + 12, 
                    1, 0, -1);
        }
        
        // Selection frame over the whole icon
        if(isSelected())
        {
            // The frame is drawn last so it overlays the portrait and the name, stretched to the
            // full icon size.
            resourceManager = ImageCache.getInstance();
            SpriteImage cardFrameImage = resourceManager.getImage(cardImageId);
            if(cardFrameImage != null)
            {
                cardFrameImage.drawFrameBasic(g, xOffset, yOffset, width, height);
            }
        }
    }

    /**
     * Returns the companion data associated with this icon.
     * @return Companion label data
     */
    final Label getCompanion()
    {
        return companion;
    }
}
