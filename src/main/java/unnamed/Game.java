package unnamed;

import com.cotopia.games.midp.Games;

/**
 * A game between the local player and the opponent: joins the board with the
 * canvas it is shown on, and applies what the opponent sends.
 */
public abstract class Game {

    public static final int STOPPED = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;

    public Games games;

    public GameBoard board;

    public BoardView canvas;

    /**
     * The state is only recorded here, for getState to report.
     */
    private int state = STOPPED;

    public Game(Games games, GameBoard board) {
        this.games = games;
        this.board = board;
    }

    public void start() {
        state = RUNNING;
        canvas.refresh();
    }

    public void stop() {
        state = STOPPED;
    }

    public void pause(boolean pause) {
        state = pause ? PAUSED : RUNNING;
    }

    /**
     * Shows a message as the board's notice.
     */
    public void notifyText(String message) {
        canvas.pendingNotice = message;
        canvas.refresh();
    }

    /**
     * Places the latest move of a move history on the board and returns
     * placeStone's result, telling the player of a lost or drawn game; shows a
     * chat record as the board's notice and returns 0.
     */
    public byte processItem(Storable item) {
        // Anything that is not a move history is taken as a chat record and shown through
        // toString.
        if (!(item instanceof MoveHistory)) {
            // Not notifyText, which TimedGame makes stop the turn's countdown.
            canvas.pendingNotice = item.toString();
            canvas.refresh();
            return 0;
        }
        final byte[] move = ((MoveHistory) item).getLastMove();
        byte result;
        try {
            // Only the latest move is placed; the rest of the history is not replayed.
            result = board.placeStone(move[0], move[1], move[2], move[3]);
        } catch (InvalidMoveException ex) {
            // A move off the grid is dropped and reported as 0.
            return 0;
        }
        // A 3 from the opponent's move means the opponent won.
        if (result == 3) {
            notifyText("You lose!");
        } else if (result == 5) {
            notifyText("Draw!");
        }
        return result;
    }

    /**
     * Returns {state, move history}, where state is STOPPED, RUNNING or PAUSED.
     */
    public Object[] getState() {
        return new Object[] { new Integer(state), board.getHistory() };
    }
}
