/*
 * Drives the local player's moves in a timed game. start puts the cursor on board cell (10, 10),
 * and resolveMove tries to place a stone at the cursor, but only when the board's turn equals this
 * side. For some results it hands the turn over, and it then shows the result on the canvas.
 */
package unnamed;

import com.cotopia.games.midp.Games;

public final class LocalGame extends TimedGame {

    public LocalGame(Games games, int side, GomokuBoard board, int interval) {
        super(games, side, board, interval);
    }

    public final void start() {
        super.start();
        // set default cursor position
        final byte x_init = 10;
        final byte y_init = 10;
        super.moveCursor(x_init, y_init, x_init, y_init, false);
    }

    public final void resolveMove() {
        final byte[] xy = super.cursor;

        GameBoard game_board = super.board;
        if (game_board.getTurn() == super.side ) {
            try {
                final byte move_state = game_board.placeStone((byte) -1, (byte) -1, xy[0], xy[1]);
                // Results 1, 3, 4 and 5 end the local turn through finishTurn; any other result
                // leaves the turn with this side.
                switch (move_state) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        // send move to the remote
                        super.finishTurn();
                        break;
                    default:
                        break;
                }
                
                // The second argument is false only for result 2. An InvalidMoveException skips
                // this call, so a rejected placement draws nothing.
                super.canvas.showMove(move_state, move_state != 2);

            } catch (InvalidMoveException ex) {
            }
        }
    }
}
