/*
 * Supplies the board cell images from one image strip. load sets a fixed 208 by 208 pixel size,
 * then copies the strip's first three 9-pixel cells into separate images. getSprite maps cell
 * values 0, 1 and 2 to the third, second and first of these, unless the base class already returns
 * a sprite. release drops the three images, after which those cells yield null unless the base
 * class supplies one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SpriteSheet implementation for board style 1 
 * 
 * @see SpriteSheetBase
 */

public final class SpriteSheet extends SpriteSheetBase {

    private Image spriteFrame1 = null;
    private Image spriteFrame0 = null;
    private Image spriteFrame2 = null;

    private int width;

    private int height;

    /**
     * Constructs a SpriteSheet, loading the sprite images.
     *
     * @param doPreload not used
     * 
     */

    public SpriteSheet(boolean doPreload) {

        super();
        // An IOException from loading is swallowed here, so the frames can stay null and getSprite
        // then returns null for cells 0 to 2.
        try {
            load();
        } catch (IOException ex) {
        }
        
    }

    private void setSize() throws IOException {
        this.width = 208;
        this.height = 208;
    }

    public final Object getSprite(int cell, int overlay) {

        // A non-null sprite from the base class wins over the three local frames.
        Image result = (Image) super.getSprite(cell, overlay);
        if (result != null) {
            return result;
        }

        // For example, cell 1 yields the strip's second cell and cell 2 its first; any other value
        // returns null.
        switch (cell) {
            case 0:
                result = spriteFrame2;
                break;
            case 1:
                result = spriteFrame1;
                break;            
            case 2:
                result = spriteFrame0;
                break;
            default:
                break;
        }

        return result;

    }

    public final void load() throws IOException {
        super.load();
        this.setSize();
        
        final Image sprite_sheet = Image.createImage("/res/ttt.png");

        
        spriteFrame0 = Image.createImage(getCellSize(), getCellSize());
        Graphics g = spriteFrame0.getGraphics();
        g.drawImage(sprite_sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        spriteFrame1 = Image.createImage(getCellSize(), getCellSize());
        Graphics g1 = spriteFrame1.getGraphics();
        // Drawing the strip shifted left by one cell (-9 pixels) puts its second cell at the image
        // origin, and the rest is clipped to the 9x9 image.
        g1.drawImage(sprite_sheet, -1 * getCellSize(), 0, Graphics.TOP | Graphics.LEFT);
        
        spriteFrame2 = Image.createImage(getCellSize(), getCellSize());
        Graphics g2 = spriteFrame2.getGraphics();
        g2.drawImage(sprite_sheet, -2 * getCellSize(), 0, Graphics.TOP | Graphics.LEFT);

        
    }

    public final void release() {
        this.spriteFrame1 = null;
        this.spriteFrame0 = null;
        this.spriteFrame2 = null;
        System.gc();
    }

    public final int getCellSize() {
        return 9;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}
