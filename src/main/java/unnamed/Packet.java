package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One packet received from the game's server, in the frame layout of
 * OutgoingMessage: the id of the message it answers, its type and its payload.
 */
public final class Packet {

    /**
     * Type of the marker that stops a MessageSender at once.
     */
    public static final byte STOP = 100;

    public long id;
    public byte type;
    public byte[] data;

    public Packet(long id, byte type, byte[] data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public static Packet read(DataInputStream dis) throws IOException {
        // The header is 8 + 1 + 4 = 13 bytes before the payload.
        final long id = dis.readLong();
        final byte type = dis.readByte();
        // A negative length throws NegativeArraySizeException.
        final byte[] data = new byte[dis.readInt()];
        dis.readFully(data);
        return new Packet(id, type, data);
    }
}
