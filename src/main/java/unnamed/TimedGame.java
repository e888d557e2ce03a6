package unnamed;

import com.cotopia.games.midp.Games;

import java.util.Timer;

/**
 * A Game implementation that represents a Game with restriction to each side's
 * time for making a move. This class is meant to be a template which needs to
 * be overriden by logic which decides when to begin/finish a turn and handle
 * the Countdown/Transfer of remaining time.
 * 
 * @see Game
 * 
 */

public abstract class TimedGame extends Game {

	/**
	 * Local cursor position as {x, y} in board cells; BoardCanvas and LocalGame read and write it
	 * directly.
	 */
	public byte[] cursor = new byte[2];

	/**
	 * The side (i.e. stone color) the local player is using in the game.
	 */
	public int side;

	/**
	 * The side (i.e. stone color) the opponent is using in the game.
	 */
	private int otherSide;

	/**
	 * The interval in seconds between turns.
	 */

	private int interval;

	private Timer timer;

	/**
	 * Creates a new TimedGame
	 * 
	 * @param games
	 *            The parent Games object.
	 * @param side
	 *            The side (i.e. stone color) the local player is using.
	 * @param board
	 *            the game board
	 * @param interval
	 *            the maximum interval in seconds between players' turns
	 */
	public TimedGame(Games games, int side, GomokuBoard board, int interval) {
		super(games, board);
		this.side = side;
		// Sides are coded as 127 and 1; any other value of side is paired with 127.
		this.otherSide = (side == 127) ? 1
				: 127;
		this.interval = interval;
	}

	public void start() {
		super.start();
		// The countdown runs only when the local side moves first; otherwise beginTurn starts it
		// after the opponent's move arrives.
		if (board.getTurn() == side) {
			canvas.showTurn();
			timer = new Timer();
			TurnCountdown.reset();
			// First tick after 1 s, then every interval/11 s; for example, interval 30 gives a
			// 2727 ms period.
			timer.scheduleAtFixedRate(new TurnCountdown(canvas), 1000,
					(interval * 1000) / 11);
		}
	}

	/**
	 * timer is null when the local side did not start, so the check is needed.
	 */
	public final void stop() {
		if (timer != null) {
			timer.cancel();
		}
		super.stop();
	}

	/**
	 * Updates the stone placement cursor and lets the canvas redraw itself
	 * at the newly specified board coordinates.
	 * 
	 * @param x2
	 *            The new X coordinate.
	 * @param y2
	 *            The new Y coordinate.
	 * @param x
	 *            previous X coordinate
	 * @param y
	 *            previous Y coordinate
	 * @param draw_rect
	 *            forces redraw of a rectangular area
	 */
	public final void moveCursor(byte x2, byte y2, byte x, byte y,
			boolean draw_rect) {
		cursor[0] = x2;
		cursor[1] = y2;
		if (draw_rect) {
			canvas.getRect(x2, y2, x, y);
		} else {
			canvas.refresh();
		}
	}

	/**
	 * Passes the turn to the opponent by stopping local timer,
	 * hiding the local turn display, and sending the move history
	 * to the opponent. This method should be called when a move has been
	 * completed on the local side.
	 */
	public final void finishTurn() {
		board.setTurn(otherSide);
		// Assumes a running timer; calling this before start or beginTurn created one throws
		// NullPointerException.
		timer.cancel();
		canvas.hideTurn();
		// The full move history is sent, not just the last move.
		games.sendTransferableToOponent(board.getHistory());
	}

	/**
	 * Assigns the turn to the local player's side and sets timers/countdowns.
	 * This method should be called at the start of a new game or when done with
	 * the opponent's finished turn.
	 */
	public final void beginTurn() {
		TurnCountdown.reset();
		board.setTurn(side);
		canvas.showTurn();
		timer = new Timer();
		// Ticks start at once with period interval/10, unlike start, which uses an 11th and a 1 s
		// delay.
		timer.scheduleAtFixedRate(new TurnCountdown(canvas), 0, (interval * 1000) / 10);
	}

	/**
	 * Convenience method to check if it is currently the local player's turn.
	 * 
	 * @return True if it is the local player's turn and false otherwise.
	 */
	public final boolean isMyTurn() {
		if (this.side == this.board.getTurn()) {
			return true;
		}
		return false;
	}

	/**
	 * Pauses/resumes the game and stops the timer.
	 * 
	 * @param pause
	 *            True to pause the game, false to resume it.
	 */
	public final void pause(boolean pause) {
		if (timer != null) {
			timer.cancel();
		}
		super.pause(pause);
	}

	/**
	 * Stops the timer and passes the message on to the game.
	 * 
	 * @param message
	 *            The message to display.
	 */
	public final void notifyText(String message) {
		if (timer != null) {
			timer.cancel();
		}
		super.notifyText(message);
	}

	/**
	 * Takes an object passed as a message or transferable from the opponent and
	 * lets the game process it. When it is a move history, the canvas is marked
	 * dirty and, unless the result ends or halts the game, the local turn begins.
	 * 
	 * @param item
	 *            The object passed as a message or transferable.
	 */
	public final byte processItem(Storable item) {
		// super.processItem runs first so the board already holds the opponent's move before the
		// turn changes.
		byte retVal = super.processItem(item);
	
		if (!(item instanceof MoveHistory)) {
			return retVal;
		}
		canvas.dirty = true;
		// Results 3 to 6 leave the turn with the opponent and start no timer; every other result
		// hands the turn to the local side.
		switch (retVal) {
		case 3:
		case 4:
		case 5:
		case 6:
			return retVal;
		default:
			this.beginTurn();
			return retVal;
		}
	}

	public final Object[] getState() {
		return super.getState();
	}

}
