/*
 * Tests drive the BoardCanvas of phones paired through Phone.pair by calling keyPressed directly
 * and then reading the canvas's fields or counting pixels of a painted image. Moves, turns and
 * countdowns reach the other phone on other threads, so those checks wait with Phone.waitFor
 * instead of asserting at once. Each test builds its own phones, and the @After method destroys
 * them all so that no game or thread carries over into the next test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * Play on the board of a phone paired through the server stand-in.
 */
public class BoardCanvasTest {

    /**
     * Runs after every test, also after a failed one, so that the phones of one test cannot answer
     * for the next.
     */
    @After
    public void destroyPhones() throws Exception {
        Phone.destroyAll();
    }

    /**
     * Each call is one separate press; the cursor moves once per press and stops at the grid's
     * edge.
     */
    private static void press(BoardCanvas board, int key, int times) {
        for (int i = 0; i < times; i++) {
            board.keyPressed(key);
        }
    }

    /**
     * Counts the pixels of a colour in the rows from top to bottom of the painted board.
     */
    private static int count(BoardCanvas board, int colour, int top, int bottom) {
        // Paints the whole canvas into a fresh image, then reads only the rows from top up to
        // bottom minus one; masking with 0xFFFFFF drops the alpha so that only the colour is
        // compared.
        final Image screen = Image.createImage(board.getWidth(), board.getHeight());
        board.paint(screen.getGraphics());
        final int[] pixels = new int[screen.getWidth() * (bottom - top)];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, top, screen.getWidth(), bottom - top);
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == colour) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void cursorStopsAtTheEdgesThatPinkLinesMark() throws Exception {
        final BoardCanvas board = Phone.pair()[0].board();
        final byte[] cursor = ((LocalGame) board.game).cursor;
        // The cursor starts at 10,10, so 12 presses more than reach column and row 0, and 30
        // presses more than reach 21, the last of the 22 cells.
        press(board, Phone.LEFT, 12);
        press(board, Phone.UP, 12);
        assertArrayEquals(new byte[] { 0, 0 }, cursor);
        press(board, Phone.RIGHT, 30);
        press(board, Phone.DOWN, 30);
        assertArrayEquals(new byte[] { 21, 21 }, cursor);
        // This leaves the cursor at 16,16; the expected count is 4 * 22 * 9 - 4 = 788 pink pixels.
        press(board, Phone.UP, 5);
        press(board, Phone.LEFT, 5);
        // four lines along the 22 cells of 9 pixels, sharing the corners
        assertEquals(4 * 22 * 9 - 4, count(board, 0xFF0077, 0, board.getHeight()));
    }

    @Test
    public void fireOnlyOnYourTurnPlacesAStoneAndATakenCellShowsANotice() throws Exception {
        final Phone[] phones = Phone.pair();
        final GomokuBoard board = (GomokuBoard) phones[0].game().board;
        // Phone 0 has side 127 and moves first, and its stone shows as 1 on the board.
        phones[0].board().keyPressed(Phone.FIRE);
        assertEquals(1, board.getCell((byte) 10, (byte) 10));
        // RIGHT changes cursor[1], so the cursor is now on 10,11.
        phones[0].board().keyPressed(Phone.RIGHT);
        phones[0].board().keyPressed(Phone.FIRE);
        // After the first stone the turn has passed to phone 1, so this FIRE places nothing.
        assertEquals("not on the opponent's turn", 0, board.getCell((byte) 10, (byte) 11));

        final BoardCanvas other = phones[1].board();
        Phone.waitFor("the other phone's turn", () -> other.turnShown);
        // Puts phone 1's cursor on 10,10, the cell that phone 0 has just taken.
        phones[1].game().cursor[1] = 10;
        other.keyPressed(Phone.FIRE);
        // A taken cell shows a notice and keeps the turn, matching placeStone returning 2 without
        // changing the turn.
        assertEquals("This cell is taken", other.pendingNotice);
        assertTrue(phones[1].game().isMyTurn());
        other.keyPressed(Phone.DOWN);
        // Any following key clears the notice.
        assertNull(other.pendingNotice);
    }

    @Test
    public void countdownRunsOnYourTurnAndStopsWhenItPasses() throws Exception {
        final Phone[] phones = Phone.pair();
        final BoardCanvas board = phones[0].board();
        assertTrue(board.turnShown);
        // 11 is the first value the countdown shows on a turn.
        Phone.waitFor("the countdown", () -> board.countdown == 11);
        // Ending the turn with a move hides both the turn and the countdown at once.
        board.keyPressed(Phone.FIRE);
        assertFalse(board.turnShown);
        assertEquals(-1, board.countdown);
        Phone.waitFor("the countdown on the other phone", () -> phones[1].board().countdown >= 0);
        // While phone 1's countdown runs, phone 0's must stay at -1 rather than keep ticking.
        Thread.sleep(3000);
        assertEquals(-1, board.countdown);
    }

    @Test
    public void countdownShowsElevenToZeroThenHidesAndRepeats() {
        // The canvas gets no Display here; its countdown is driven by calling run by hand.
        final BoardCanvas board = new BoardCanvas(null, true);
        final TurnCountdown countdown = new TurnCountdown(board);
        TurnCountdown.reset();
        // Twelve runs show 11 down to 0, the thirteenth hides the countdown with -1, and the
        // fourteenth starts again at 11.
        for (int shown = 11; shown >= 0; shown--) {
            countdown.run();
            assertEquals(shown, board.countdown);
        }
        countdown.run();
        assertEquals(-1, board.countdown);
        countdown.run();
        assertEquals(11, board.countdown);
    }

    @Test
    public void gameKeysTurnTheOverlayOffAndOn() throws Exception {
        final BoardCanvas board = Phone.pair()[0].board();
        // Rows 0 to 13 hold the overlay strip, whose text is drawn in 0x333333.
        final int overlayText = count(board, 0x333333, 0, 14);
        assertTrue(overlayText > 0);
        // Each game key toggles showOverlay; GAME_A turns it off, GAME_B back on with the same
        // pixel count.
        board.keyPressed(Phone.GAME_A);
        assertFalse(board.showOverlay);
        assertEquals(0, count(board, 0x333333, 0, 14));
        board.keyPressed(Phone.GAME_B);
        assertTrue(board.showOverlay);
        assertEquals(overlayText, count(board, 0x333333, 0, 14));
    }

    @Test
    public void textBoxWrapsAtSpacesToTheWidth() {
        final Vector lines = new Vector();
        // Records each line drawString gets and ignores all other drawing, so the wrapping is
        // checked without a screen.
        final Graphics g = new Graphics() {
            public void drawString(String line, int x, int y, int anchor) {
                lines.addElement(line);
            }

            public void setColor(int colour) {
            }

            public void setStrokeStyle(int style) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void drawRect(int x, int y, int width, int height) {
            }
        };
        final String text = "Waiting for an opponent to join the game on the server";
        // Box of width 100; each line must be narrower than that, and rejoining the lines with
        // single spaces must give the text back, so breaks fall only at spaces.
        CaptionedImageCanvas.drawTextBox(g, text, 0, 0xFFFFFF, 0, 100, 200, Font.SIZE_MEDIUM);
        assertTrue(lines.size() > 1);
        final StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            final String line = (String) lines.elementAt(i);
            assertTrue(line, Font.getFont(0, 0, Font.SIZE_MEDIUM).stringWidth(line) < 100);
            joined.append(i > 0 ? " " : "").append(line);
        }
        assertEquals(text, joined.toString());

        lines.removeAllElements();
        // A word wider than the box is not split but drawn as one line.
        CaptionedImageCanvas.drawTextBox(g, "Unbreakablewordwiderthanthescreen", 0, 0xFFFFFF, 0, 100, 200, Font.SIZE_MEDIUM);
        assertEquals(1, lines.size());
    }
}
