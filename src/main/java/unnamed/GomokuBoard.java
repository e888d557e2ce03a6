package unnamed;

/**
 * This class is used for changes to playing grid, management of turns, 
 * and to determinate winners.
 */
public final class GomokuBoard implements GameBoard {

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------

    /**
     * Whose turn it is: while 127 placed stones are of type 1, otherwise of type 2
     */
    private int turn = 127;

    /**
     * The playing grid. 0 - empty, 1 and 2 - the players' stones
     */
    private byte[][] board = new byte[ 22 ][ 22 ];

    /**
     * The move history
     */
    private MoveHistory history = new MoveHistory();

    /**
     * Whether placing a stone checks for a win and a draw
     */
    public boolean checkWins = true;

    /**
     * Array holding the column and row of the last move
     */
    private byte[][] lastMove = new byte[ 1 ][ 2 ]; // x then y


    /**
     * Attempts to place a stone of the current turn at the specified
     * position.
     * @param left Left position recorded in the move history
     * @param top Top position recorded in the move history
     * @param col The column where the stone is to be placed
     * @param row The row where the stone is to be placed
     * @return 1 if placed successfully, 5 if placed and draw occurred,
     * 3 if placing won, 2 if the position is already occupied.
     */
    public final byte placeStone(byte left, byte top, byte col, byte row)
            throws InvalidMoveException {
        if (!isInBounds(col, row)) {
            throw new InvalidMoveException("");
        } else if (board[col][row] == 0) {
            lastMove[0][0] = col;
            lastMove[0][1] = row;
            int type;
            // A turn of 127 places stone type 1; any other value places type 2.
            if (turn == 127) {
                type = 1;
            } else {
                type = 2;
            }
            
            // Save move history
            history.record(left, top, col, row);

            board[col][row] = (byte)type;
            if (checkWins) {
                // On a win or draw the method returns before the turn switches, leaving turn on
                // the player who moved.
                if (isWinningMove((byte)type, col, row)) {
                    return 3;
                }
                if (isDraw()) {
                    return 5;
                }
            }
            if (turn == 127) {
                turn = 1;
            } else {
                turn = 127;
            }
            return 1;
        }
        // An occupied cell is reported, not thrown, and changes neither history nor turn.
        return 2;
    }
    
    /**
     * Returns the last move tile, that is an array holding index of 
     * last col and row.
     */
    public final byte[][] getLastMove() {
        return lastMove;
    }

    /**
     * Returns the move history.
     */
    public final Storable getHistory() {
        return history;
    }
    
    public final byte getCell(byte col, byte row) throws InvalidMoveException {
        if (isInBounds(col, row)) {
            return board[col][row];
        } else {
            throw new InvalidMoveException("");
        }
    }

    /**
     * Checks whether the given position is within the playing grid
     * bounds.
     */
    public final boolean isInBounds(byte col, byte row) {
        return col >= 0 && col < 22 &&
               row >= 0 && row < 22;
    }
    
    /**
     * Returns the playing grid.
     */
    public final byte[][] getBoard() {
        return board;
    }

    /**
     * Sets the turn
     */
    public final void setTurn(int i){
        turn = i;
    }

    /**
     * Returns whose turn it is
     */
    public final int getTurn() {
        return turn;
    }

    private boolean isWinningMove(byte type, byte col, byte row) {
        int count = 0;
        int dc = 0;
        int dr = 0;

        // - direction
        dc = -1;
        dr = 0;
        count = countRun(type, col, row, dc, dr, 0);

        // + direction
        dc = 1;
        dr = 0;
        // Adds the stones on both sides plus the placed one; for example 2 to the left and 2 to
        // the right give 5, a win.
        count = count + countRun(type, col, row, dc, dr, 0) + 1;
        if (count >= 5) {
            return true;
        }

        // -/+ direction
        dc = -1;
        // Pairs the offsets (-1,+1) and (+1,-1) to count one diagonal line through the stone.
        dr = 1;
        count = countRun(type, col, row, dc, dr, 0);

        // +/- direction
        dc = 1;
        dr = -1;
        count = count + countRun(type, col, row, dc, dr, 0) + 1;
        if (count >= 5) {
            return true;
        }

        // |
        dc = 0;
        dr = 1;
        count = countRun(type, col, row, dc, dr, 0);

        // |
        dc = 0;
        dr = -1;
        count = count + countRun(type, col, row, dc, dr, 0) + 1;
        if (count >= 5) {
            return true;
        }

        // \
        dc = 1;
        dr = 1;
        count = countRun(type, col, row, dc, dr, 0);

        // \
        dc = -1;
        dr = -1;
        count = count + countRun(type, col, row, dc, dr, 0) + 1;
        if (count >= 5) {
            return true;
        }

        return false;
    }

    /**
     * Recursively counts the similar stones from a particular
     * position.
     */
    private int countRun(int type, int col, int row, int dc, int dr, int count) {
        // Steps first and then tests, so the starting cell is never counted here.
        col += dc;
        row += dr;
        if (col >= 0 && col < 22 &&
            row >= 0 && row < 22 &&
            board[col][row] == type) {
            ++count;
            return countRun(type, col, row, dc, dr, count);
        }
        return count;
    }

    /**
     * A draw holds only when no stone on the grid lies on any line of five cells holding its own
     * stones or empty cells; empty cells themselves are skipped as starting points.
     */
    private boolean isDraw() {
        for (int col = 0; col < 22; col++) {
            for (int row = 0; row < 22; row++) {
                byte type = board[col][row];
                
                if (type == 0) {
                    continue;
                }

                // - direction
                int dc = -1;
                int dr = 0;
                int count = countRunOrEmpty(type, col, row, dc, dr, 0);

                // + direction
                dc = 1;
                dr = 0;
                count = count + countRunOrEmpty(type, col, row, dc, dr, 0) + 1;
                if (count >= 5) {
                    return false;
                }

                // -/+ direction
                dc = -1;
                dr = 1;
                count = countRunOrEmpty(type, col, row, dc, dr, 0);

                // +/- direction
                dc = 1;
                dr = -1;
                count = count + countRunOrEmpty(type, col, row, dc, dr, 0) + 1;
                if (count >= 5) {
                    return false;
                }

                // |
                dc = 0;
                dr = 1;
                count = countRunOrEmpty(type, col, row, dc, dr, 0);

                // |
                dc = 0;
                dr = -1;
                count = count + countRunOrEmpty(type, col, row, dc, dr, 0) + 1;
                if (count >= 5) {
                    return false;
                }

                // \
                dc = 1;
                dr = 1;
                count = countRunOrEmpty(type, col, row, dc, dr, 0);

                // \
                dc = -1;
                dr = -1;
                count = count + countRunOrEmpty(type, col, row, dc, dr, 0) + 1;
                if (count >= 5) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A helper method for determining a draw. This method counts the cells
     * in one direction from a particular position that hold the same stone
     * type or are empty. If no such run of at least five cells exists
     * anywhere, no player can win any more.
     */
    private int countRunOrEmpty(int type, int col, int row, int dc, int dr,
                                int count) {
        col += dc;
        row += dr;
        if (col >= 0 && col < 22 &&
            row >= 0 && row < 22 &&
            (board[col][row] == type || board[col][row] == 0)) {
            ++count;
            return countRunOrEmpty(type, col, row, dc, dr, count);
        }
        return count;
    }
    
    public final void release() {
		// Help gc by releasing unused variables
		board    = null;
	    lastMove = null;
	    history  = null;
	}
}
