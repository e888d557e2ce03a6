package unnamed;

/**
 * A playing grid on which the two sides take turns placing stones.
 */
public interface GameBoard {
    /**
     * Results used: 1 placed, 2 cell taken, 3 win, 5 draw.
     */
    byte placeStone(byte left, byte top, byte col, byte row) throws InvalidMoveException;
    int getTurn();
    void setTurn(int turn);
    Storable getHistory();
}
