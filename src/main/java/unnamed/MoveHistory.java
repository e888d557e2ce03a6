package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The moves of a game in the order they were made, each as
 * {left, top, col, row}.
 */
public final class MoveHistory implements Storable {

    private Vector moves = new Vector();

    public final void record(byte left, byte top, byte col, byte row) {
        moves.addElement(new byte[] { left, top, col, row });
    }

    /**
     * Returns the latest move as {left, top, col, row}.
     */
    public final byte[] getLastMove() {
        // An empty history throws NoSuchElementException.
        return (byte[]) moves.lastElement();
    }

    public final void write(DataOutputStream dos) throws IOException {
        // The layout is an int count and then 4 bytes per move, so two moves take 4 + 8 = 12
        // bytes.
        dos.writeInt(moves.size());
        for (int i = 0; i < moves.size(); i++) {
            dos.write((byte[]) moves.elementAt(i));
        }
    }

    public final void read(DataInputStream dis) throws IOException {
        // Reading replaces the contents rather than appending; a count of zero or less leaves the
        // history empty.
        moves.removeAllElements();
        for (int i = dis.readInt(); i > 0; i--) {
            final byte[] move = new byte[4];
            dis.readFully(move);
            moves.addElement(move);
        }
    }

    /**
     * 1 marks the move history among the game items.
     */
    public final byte getType() {
        return 1;
    }
}
