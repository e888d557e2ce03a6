package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that a game is shown on: the board's area, an overlay with whose
 * turn it is and the countdown, and a notice in a text box.
 */
public abstract class BoardView extends Canvas implements Runnable {

    public SpriteSheetBase sprites;

    public Game game;

    /**
     * Set when the opponent's move arrived, so that the view moves to it.
     */
    public boolean dirty;

    /**
     * Notice shown in a text box until the next key.
     */
    public String pendingNotice;

    public boolean showOverlay;

    /**
     * Screen position of the sprite sheet's area, centred on the canvas.
     */
    public int originX;
    public int originY;

    protected Display display;

    boolean turnShown;

    /**
     * -1 means no countdown is shown; drawOverlay draws it only when it is 0 or more.
     */
    byte countdown = -1;

    public BoardView(Display display, boolean showOverlay) {
        this.display = display;
        this.showOverlay = showOverlay;
    }

    public void setSprites(SpriteSheetBase sprites) {
        this.sprites = sprites;
        // For example, a 240-pixel canvas and a 200-pixel sheet give originX 20. A sheet wider
        // than the canvas gives a negative origin.
        this.originX = (getWidth() - sprites.getWidth()) / 2;
        this.originY = (getHeight() - sprites.getHeight()) / 2;
    }

    protected void drawBackground(Graphics g) {
        g.setColor(0xCCCCCC);
        g.fillRect(originX, originY, sprites.getWidth(), sprites.getHeight());
    }

    /**
     * Draws the overlay strip at the top: the local turn on the left, the
     * countdown on the right.
     */
    protected void drawOverlay(Graphics g) {
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0xFFFFFF);
        // The strip is one line of the small bold font high, drawn across the whole width.
        g.fillRect(0, 0, getWidth(), font.getHeight());
        g.setColor(0x333333);
        g.setFont(font);
        if (turnShown) {
            g.drawString("Your turn", 2, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (countdown >= 0) {
            g.drawString(String.valueOf(countdown), getWidth() - 2, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected void drawNotice(Graphics g, int border, int background, int text) {
        CaptionedImageCanvas.drawTextBox(g, pendingNotice, border, background, text,
                getWidth(), getHeight(), Font.SIZE_MEDIUM);
    }

    /**
     * Turns the overlay off and on. The repaint waits until the key has been
     * handled, since the key's own paint only redraws the cursor's cell.
     */
    public void onGameKey() {
        showOverlay = !showOverlay;
        display.callSerially(this);
    }

    public final void run() {
        refresh();
    }

    public abstract int[] getRect(byte x, byte y, byte x2, byte y2);

    public void refresh() {
        repaint();
    }

    public void showTurn() {
        turnShown = true;
        refresh();
    }

    public void hideTurn() {
        turnShown = false;
        // The end of the turn also clears the countdown, so a count is not left showing from the
        // finished turn.
        countdown = -1;
        refresh();
    }

    public void showCountdown(byte count) {
        countdown = count;
        refresh();
    }

    public void hideCountdown() {
        countdown = -1;
        refresh();
    }

    /**
     * Shows the notice for a move: a taken cell (2) when the stone was not
     * placed, a win (3) or a draw (5).
     */
    public void showMove(byte result, boolean placed) {
        // A stone that was not placed takes precedence over the result. Any other result leaves
        // the previous notice in place.
        if (!placed) {
            pendingNotice = "This cell is taken";
        } else if (result == 3) {
            pendingNotice = "You win!";
        } else if (result == 5) {
            pendingNotice = "Draw!";
        }
        refresh();
    }
}
