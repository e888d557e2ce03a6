package unnamed;

/**
 * Thrown for a move to a position outside the playing grid.
 */
public final class InvalidMoveException extends Exception {

    /**
     * The board's turn stays unchanged when this is thrown.
     */
    public InvalidMoveException(String message) {
        super(message);
    }
}
