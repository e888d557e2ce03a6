package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class represents a Canvas onto which the board and current game
 * state are drawn.
 */
public final class BoardCanvas extends BoardView {

    /**
     * the cell size in pixels; matches
     * the sprite size in the sprite sheet [x, y]
     */

    private byte cellWidth;
    private byte cellHeight;

    /**
     * viewable rows/cols
     */
    private byte visibleCols;
    private byte visibleRows;

    /**
     * new and previous cursor coordinates of the last cursor move
     * {x, y, x2, y2}; used to redraw only the previously focused cell
     */
    private byte[] lastCursorMove = null;

    /**
     * when true, only the previously focused cell is redrawn (fast)
     * instead of the whole board area
     */
    private boolean needsRedraw;

    /**
     * the limits of the viewable area on the board based
     * on actual cursor coordinates, e.g. [0, 21]
     */
    private byte[] viewCols = new byte[2];
    private byte[] viewRows = new byte[2];

    /**
     * the screen coordinates of the board
     */
    private short boardX;
    private short boardRight;
    private short boardY;
    private short boardBottom;

    /**
     * used for double buffering
     */
    private Image offscreen = null;

    public int background = 0xFFFFFF; // White background

    private boolean firstPaint = true;

    /**
     * Constructs a BoardCanvas.
     *
     * @param display The display.
     * @param _show_overlay True if the overlay should be drawn on top
     * of the canvas.
     */
    public BoardCanvas(Display display, boolean _show_overlay) {
        super(display, _show_overlay);
    }

    public final void setSprites(SpriteSheetBase sprites) {
        super.setSprites(sprites);
        computeLayout();
    }

    /**
     * Board size is fixed at 22x22 here: at most 22 cells are visible, and the window is centred.
     * For example, 208 / 9 = 23 is clamped to 22, giving the full range 0..21.
     */
    private void computeLayout() {
        this.cellWidth = 9;
        this.cellHeight = 9;
        this.visibleCols = (byte) (this.sprites.getWidth() / (cellHeight));
        if(this.visibleCols > 22) this.visibleCols = 22;
        this.visibleRows = (byte) (this.sprites.getHeight() / (cellWidth));
        if(this.visibleRows > 22) this.visibleRows = 22;

        // For a window narrower than 22, for example 18 columns: the empty area is 4, so the view
        // covers 2..19.
        if(this.visibleCols == 22) {
            this.viewCols[0] = 0;
            this.viewCols[1] = (byte) (this.visibleCols - 1);
        } else {
            // center the visible window on the board
            byte empty_area = (byte) (22 - this.visibleCols);
            this.viewCols[0] = (byte) (empty_area / 2);
            this.viewCols[1] = (byte) (empty_area / 2 + this.visibleCols - 1); // zero-indexed
        }
        if(this.visibleRows == 22) {
            this.viewRows[0] = 0;
            this.viewRows[1] = (byte) (this.visibleRows - 1);
        } else {
            byte empty_area = (byte) (22 - this.visibleRows);
            this.viewRows[0] = (byte) (empty_area / 2);
            this.viewRows[1] = (byte) (empty_area / 2 + this.visibleRows - 1); // zero-indexed
        }

        // Rows map to screen x and columns to screen y, so the x offset uses the sheet height and
        // row count; the swap matches drawBoard, drawCell and getRect.
        this.boardX = (short) (this.originX + this.sprites.marginX + ((this.sprites.getHeight() - (this.visibleRows * this.cellWidth)) / 2));
        this.boardRight = (short) (this.boardX + (this.cellWidth * this.visibleRows));

        this.boardY = (short) (this.originY + this.sprites.marginY + ((this.sprites.getWidth() - (this.visibleCols * this.cellHeight)) / 2));
        this.boardBottom = (short) (this.boardY + (this.cellHeight * this.visibleCols));
    }

    /**
     * Draws the current board and game state for this side
     * on the specified Graphics object. This is the method
     * called by the MIDP platform to handle drawing.
     *
     * @param g Graphics
     */
    public final void paint(Graphics g) {
        // Without an offscreen image, drawing goes straight to the screen Graphics and the final
        // copy is skipped.
        final Graphics buffered_g = this.offscreen != null ? this.offscreen.getGraphics() : g;

        if(firstPaint) {
            firstPaint = false;
            buffered_g.setColor(this.background);
            buffered_g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        // The visible window shrinks when the board array is smaller than the layout allows.
        byte[][] grid = ((GomokuBoard) this.game.board).getBoard();
        if(grid.length < this.visibleCols) this.visibleCols = (byte) grid.length;
        if(grid[0].length < this.visibleRows) this.visibleRows = (byte) grid[0].length;

        // After an opponent move marks the canvas dirty, the view is shifted one cell at a time
        // until the last move is visible, and the cursor jumps onto it.
        if (super.dirty) {
            byte[] lastMove = (((GomokuBoard) this.game.board).getLastMove())[0];

            // Each shiftView call moves the window at most one step on each axis, so this loop
            // ends only for coordinates inside 0..21.
            while (!this.isInside(lastMove)) {
                this.shiftView(lastMove[0], lastMove[1]);
            }

            super.dirty = false;

            // Cleared so the whole board is repainted after the view may have moved.
            this.needsRedraw = false;
            ((LocalGame) this.game).moveCursor(lastMove[0], lastMove[1], lastMove[0], lastMove[1], this.needsRedraw);
        }
        final byte[] cursor  = ((LocalGame)this.game).cursor;
        // The same one-step shifting keeps the cursor inside the view after key moves.
        if (!this.isInside(cursor)) {
            while (!this.isInside(cursor)) {
                this.shiftView(cursor[0], cursor[1]);
            }
            this.needsRedraw = false;
            ((LocalGame)this.game).moveCursor(cursor[0], cursor[1], cursor[0], cursor[1], this.needsRedraw);
        }

        // Fast path: only the cell the cursor left is redrawn. It is used only after a plain
        // cursor move with no notice showing; otherwise the full board is repainted.
        if(this.lastCursorMove != null && this.pendingNotice == null && this.needsRedraw) {
            drawCell(buffered_g, this.lastCursorMove[2], this.lastCursorMove[3]); // redraw the previously focused cell
            this.lastCursorMove = null; // reset to prevent repeated drawing
            this.drawBorders(buffered_g);
        } else {
            // clear the whole area
            buffered_g.setColor(0xFFFFFF); // White background
            buffered_g.fillRect(0, 0, this.getWidth(), this.getHeight());

            this.drawBackground(buffered_g);
            this.drawBoard(buffered_g);
            this.drawBorders(buffered_g);
        }

        drawCursor(buffered_g); // draw the cursor (directional arrow-keys)

        if (this.showOverlay) {
            drawOverlay(buffered_g);
        }

        super.drawNotice(buffered_g, 0x990000, 0xFFFFFF, 0x333333);
        if (buffered_g != g) {
            g.drawImage(this.offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawBoard(Graphics g2D) {
        // Draw the board

        int cellX = this.boardX;
        int cellY = this.boardY;
        // The outer loop walks visibleCols down the screen (y) and the inner loop walks
        // visibleRows across (x), which matches the swapped axes of computeLayout.
        for (byte y = 0; y < this.visibleCols; y++) {
            for (byte x = 0; x < this.visibleRows; x++) {
                try {
                    final byte v_x = (byte) (y + this.viewCols[0]);
                    final byte v_y = (byte) (x + this.viewRows[0]);
                    final byte cell = ((GomokuBoard) this.game.board).getCell(v_x, v_y);

                    g2D.drawImage((Image) this.sprites.getSprite(cell, -1), cellX, cellY, Graphics.TOP | Graphics.LEFT);
                } catch (InvalidMoveException ex) {
                    // Skipping an invalid cell also skips the x advance, so later cells in that
                    // row shift left by one cell.
                    continue;
                }
                cellX += this.cellWidth;
            }
            // reset everything horizontally...
            cellX = this.boardX;
            cellY += this.cellHeight;
        }
    }

    private void drawBorders(Graphics g2D) {
        g2D.setStrokeStyle(Graphics.SOLID);
        // show some visual feedback for the board edges
        g2D.setColor(0xFF0077);
        // Pink lines mark the real board edges (index 0 or 21) only when they lie inside the
        // current view.
        if(this.viewRows[0] == 0) g2D.drawLine(this.boardX                , this.boardY                 , this.boardX              , this.boardBottom - 1);
        if(this.viewRows[1] == 21) g2D.drawLine(this.boardRight - 1, this.boardY                 , this.boardRight - 1, this.boardBottom - 1);
        if(this.viewCols[0] == 0) g2D.drawLine(this.boardX                , this.boardY                 , this.boardRight - 1      , this.boardY);
        if(this.viewCols[1] == 21) g2D.drawLine(this.boardX                , this.boardBottom - 1, this.boardRight - 1, this.boardBottom - 1);
    }

    /**
     * Moves the cursor with the direction keys, places a stone on FIRE
     * and clears a pending notice.
     * @param keyCode int
     */
    public final void keyPressed(int keyCode) {

        // caution: clears the notice on keypress
        this.needsRedraw = true;
        if(this.pendingNotice != null) {
            this.pendingNotice = null;
            this.needsRedraw = false;
        }

        final byte[] cursor = ((LocalGame)this.game).cursor;
        byte x = cursor[0];
        byte y = cursor[1];
        int code = getGameAction(keyCode);

        switch (code) {
            // LEFT and RIGHT change cursor[1] and UP and DOWN change cursor[0], since cursor[0] is
            // the vertical board axis.
            case LEFT:
                x = cursor[0];
                y = (byte) (cursor[1] - 1);
            break;
            case RIGHT:
                x = cursor[0];
                y = (byte) (cursor[1] + 1);
            break;
            case UP:
                x = (byte) (cursor[0] - 1);
                y = cursor[1];
            break;
            case DOWN:
                x = (byte) (cursor[0] + 1);
                y = cursor[1];
            break;
            case FIRE:
                ((LocalGame)this.game).resolveMove();
            break;
            case GAME_A:
            case GAME_B:
                this.onGameKey();
            break;
            default:
                break;
        }

        // Also reached for FIRE and other keys with x,y unchanged, which records a no-move;
        // positions outside the board are dropped.
        if(((GomokuBoard) this.game.board).isInBounds(x, y)){
			// remember the new and previous cursor position in {x,y,x2,y2} order
			this.lastCursorMove = new byte[]{x, y, cursor[0], cursor[1]};
			((LocalGame)this.game).moveCursor(x, y, cursor[0], cursor[1], false);
        }

        // Paint is forced to finish before the key handler returns, so lastCursorMove is used and
        // cleared at once.
        this.serviceRepaints();
        System.gc();
    }

    /**
     * Draws a stone by xy coordinates on the board
     * @param g2D The Graphics object for this canvas.
     * @param x The vertical board coordinate.
     * @param y The horizontal board coordinate.
     */
    private void drawCell(Graphics g2D, byte x, byte y) {
        // translate the cell coordinates to such in the viewport
        final int x_translated = this.boardX + ((y - this.viewRows[0]) * this.cellWidth);
        final int y_translated = this.boardY + ((x - this.viewCols[0]) * this.cellHeight);

        g2D.setStrokeStyle(Graphics.SOLID);
        // The colour is set but never used by drawImage here; the cell sprite alone shows the
        // cell.
        g2D.setColor(((TimedGame)this.game).side == 127 ? 0x990000 : 0x5555FF);

        try {
            final byte cell = ((GomokuBoard) this.game.board).getCell(x, y);
            g2D.drawImage((Image) this.sprites.getSprite(cell, -1), x_translated, y_translated, Graphics.TOP | Graphics.LEFT);
        } catch (InvalidMoveException ex) {
        }
    }

    /**
     * Draws the cursor as a two pixel thick frame around the focused cell.
     * @param g2D Graphics object already in use by the main canvas
     */
    private void drawCursor(Graphics g2D) {
        final byte[] cursor = ((LocalGame)this.game).cursor;

        final byte x = cursor[0];
        final byte y = cursor[1];

        // translate the cell coordinates to such in the viewport
        final int x_translated = this.boardX + ((y - this.viewRows[0]) * this.cellWidth);
        final int y_translated = this.boardY + ((x - this.viewCols[0]) * this.cellHeight);

        g2D.setStrokeStyle(Graphics.SOLID);
        g2D.setColor(((TimedGame)this.game).side == 127 ? 0x990000 : 0x5555FF);
        g2D.drawRect(x_translated, y_translated, this.cellWidth - 1, this.cellHeight - 1);
        // two px thick border
        g2D.drawRect(x_translated + 1, y_translated + 1, this.cellWidth - 3, this.cellHeight - 3);
    }

    /**
     * xy[0] is checked against viewCols and xy[1] against viewRows.
     */
    private boolean isInside(byte[] xy) {
        if(xy[0] >= this.viewCols[0] && xy[0] <= this.viewCols[1]){
            if(xy[1] >= this.viewRows[0] && xy[1] <= this.viewRows[1] ){
                return true;
            }
        }
        return false;
    }

    private void shiftView(int x, int y) {
        if(x < this.viewCols[0]) {
            this.viewCols[0]--;
            this.viewCols[1]--;
        } else if(x > this.viewCols[1]) {
            this.viewCols[0]++;
            this.viewCols[1]++;
        }

        if(y < this.viewRows[0]) {
            this.viewRows[0]--;
            this.viewRows[1]--;
        } else if(y > this.viewRows[1]) {
            this.viewRows[0]++;
            this.viewRows[1]++;
        }
    }

    /**
     * Resets the drawing state before displaying the canvas
     */
    public final void showNotify()
    {
        super.showNotify();
        // Forces a full clear and repaint the next time the canvas is shown.
        this.firstPaint = true;
        this.lastCursorMove = null;
        this.needsRedraw = false;
    }

    public final int[] getRect(byte x, byte y, byte x2, byte y2) {

        final int[] box = new int[4]; // x, y, width, height

        final int x2_translated = this.boardX + ((y2 - this.viewRows[0]) * this.cellWidth);
        final int y2_translated = this.boardY + ((x2 - this.viewCols[0]) * this.cellHeight);

        final int x_translated = this.boardX + ((y - this.viewRows[0]) * this.cellWidth);
        final int y_translated = this.boardY + ((x - this.viewCols[0]) * this.cellHeight);

        // The span along board x (cursor[0]) maps to screen y and is stored as box[3]; the board y
        // span becomes box[2].
        final int width = (Math.abs(x - x2) + 1) * this.cellWidth;
        final int height = (Math.abs(y - y2) + 1) * this.cellHeight;

        if(x_translated < x2_translated) {
            box[0] = x_translated;
            box[2] = height;
        } else {
            box[0] = x2_translated;
            box[2] = height;
        }
        if(y_translated < y2_translated) {
            box[1] = y_translated;
            box[3] = width;
        } else {
            box[1] = y2_translated;
            box[3] = width;
        }

        return box;
    }

}
