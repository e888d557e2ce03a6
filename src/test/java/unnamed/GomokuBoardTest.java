/*
 * Checks GomokuBoard's rules without phones: five in a row wins along each of the four directions,
 * a board where no five can form ends in a draw, turns alternate, and a taken cell or a move off
 * the grid changes nothing. The results asserted are 1 for a placed stone, 2 for a taken cell, 3
 * for a win and 5 for a draw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rules that the board rests on.
 */
public class GomokuBoardTest {

    /**
     * Fills the board but for 0,0 so that no stone can ever be part of five:
     * a 2x2 checked pattern shifted by two each row. The turn is left with 127,
     * whose stone fits 0,0.
     */
    static void fillForDraw(GomokuBoard board) throws InvalidMoveException {
        // Win checks stay off while filling and are turned back on before the last move.
        board.checkWins = false;
        for (byte col = 0; col < 22; col++) {
            for (byte row = 0; row < 22; row++) {
                if (col + row > 0) {
                    // Example: in row 0 columns 0 and 1 get 127 and columns 2 and 3 get 1; row 1
                    // is shifted by two, so its columns 0 and 1 get 1.
                    board.setTurn((col + 2 * row) % 4 < 2 ? 127 : 1);
                    board.placeStone((byte) -1, (byte) -1, col, row);
                }
            }
        }
        board.setTurn(127);
        board.checkWins = true;
    }

    private static byte place(GomokuBoard board, int col, int row) throws InvalidMoveException {
        return board.placeStone((byte) -1, (byte) -1, (byte) col, (byte) row);
    }

    @Test
    public void fiveInEachOfTheFourLinesWins() throws Exception {
        final int[][] lines = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
        for (int[] line : lines) {
            final GomokuBoard board = new GomokuBoard();
            // Four stones at distances -2, -1, 1 and 2 along the line, all for side 127, leave a
            // gap at 10,10 that completes five.
            for (int k : new int[] { -2, -1, 1, 2 }) {
                board.setTurn(127);
                assertEquals(1, place(board, 10 + k * line[0], 10 + k * line[1]));
            }
            board.setTurn(127);
            assertEquals("line " + line[0] + "," + line[1], 3, place(board, 10, 10));
            // A win does not pass the turn.
            assertEquals("the winner keeps the turn", 127, board.getTurn());
        }
    }

    @Test
    public void aBoardWhereNoOneCanWinIsADraw() throws Exception {
        final GomokuBoard board = new GomokuBoard();
        fillForDraw(board);
        assertEquals(5, place(board, 0, 0));
    }

    @Test
    public void turnsAlternateAndBadMovesChangeNothing() throws Exception {
        final GomokuBoard board = new GomokuBoard();
        assertEquals(1, place(board, 3, 3));
        assertEquals(1, board.getTurn());
        // Side 127's stone is stored as 1 and side 1's as 2; a second stone on 3,3 returns 2 and
        // keeps both the cell and the turn.
        assertEquals(2, place(board, 3, 3));
        assertEquals(1, board.getTurn());
        assertEquals(1, board.getCell((byte) 3, (byte) 3));
        assertEquals(1, place(board, 4, 3));
        assertEquals(2, board.getCell((byte) 4, (byte) 3));
        assertEquals(127, board.getTurn());
        try {
            // Column 22 lies outside 0 to 21, so placeStone throws and the turn stays with 127.
            place(board, 22, 0);
            fail("a move off the board");
        } catch (InvalidMoveException expected) {
        }
        assertEquals(127, board.getTurn());
    }
}
