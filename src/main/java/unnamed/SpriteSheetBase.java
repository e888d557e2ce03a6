package unnamed;

import java.io.IOException;

/**
 * A sheet of equally sized sprites that the board is drawn with.
 */
public abstract class SpriteSheetBase {

    /**
     * Offset of the drawing area within the sheet's area on screen.
     */
    public int marginX;
    public int marginY;

    /**
     * Returns a sprite that the base sheet holds for the cell, or null when
     * it holds none and the subclass's frames are used.
     */
    public Object getSprite(int cell, int overlay) {
        return null;
    }

    /**
     * Loads the sprites; the base sheet has nothing of its own to load.
     */
    public void load() throws IOException {
    }

    public abstract void release();

    /**
     * This is the size of the sheet's area on screen; BoardView centres it and fills it with the
     * background.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getCellSize();
}
