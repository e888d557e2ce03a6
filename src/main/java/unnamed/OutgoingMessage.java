package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A typed, numbered message whose payload is buffered in memory and
 * written out together with its id and type.
 */
public final class OutgoingMessage extends DataOutputStream {

    /**
     * Ids count up from 0 for each run of the program and are not synchronized.
     */
    private static long nextId = 0;

    public long id;
    public byte type;
    public String label;

    private ByteArrayOutputStream buffer;

    // disallow constructor call
    private OutgoingMessage (ByteArrayOutputStream buffer, byte type) {
        super(buffer);
        this.buffer = buffer;
        this.type = type;
        this.id = nextId++;
    }

    public static OutgoingMessage create(byte type) {
        return new OutgoingMessage(new ByteArrayOutputStream(), type);
    }

	/**
	 * Frame layout: 8-byte id, 1-byte type, 4-byte payload length, then the payload. The buffer is
	 * closed after writing, so each message is meant to be written once.
	 */
	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeLong(this.id);
		dos.writeByte(this.type);
		final byte[] bytes = this.buffer.toByteArray();
		dos.writeInt(bytes.length);
		dos.write(bytes);
		this.buffer.close();
    }

    public final String toString () {
        return super.toString();
    }
}
