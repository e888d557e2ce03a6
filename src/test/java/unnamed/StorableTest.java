/*
 * Checks that each storable type reads back what it wrote, by writing it into a byte array and
 * reading it into a fresh object. It also checks that a message frame reads back as a Packet with
 * the same id, type and payload.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import org.junit.Test;

/**
 * What is written is read back whole.
 */
public class StorableTest {

    private static void roundTrip(Storable from, Storable to) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        from.write(new DataOutputStream(bytes));
        to.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void moveHistoryKeepsItsMovesInOrder() throws Exception {
        final MoveHistory history = new MoveHistory();
        history.record((byte) -1, (byte) -1, (byte) 10, (byte) 10);
        history.record((byte) -1, (byte) -1, (byte) 3, (byte) 21);
        final MoveHistory read = new MoveHistory();
        // Gives the target a move beforehand, so reading must replace its moves rather than add to
        // them.
        read.record((byte) 0, (byte) 0, (byte) 0, (byte) 0);
        roundTrip(history, read);
        assertArrayEquals(new byte[] { -1, -1, 3, 21 }, read.getLastMove());
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        read.write(new DataOutputStream(bytes));
        // Four bytes ahead of two 4-byte moves: only the two moves that were read remain.
        assertEquals(4 + 2 * 4, bytes.size());
    }

    @Test
    public void chatRecordKeepsItsFieldsAndTag() throws Exception {
        final ChatRecord record = new ChatRecord("red", "blue", "good game", new Date(1234567L));
        final ChatRecord read = new ChatRecord();
        roundTrip(record, read);
        assertEquals(record.toString(), read.toString());
        assertEquals(1234567L, read.sentAt.getTime());
        assertEquals(-1, read.getType());
    }

    @Test
    public void outgoingFrameReadsBackAsAPacket() throws Exception {
        final OutgoingMessage message = OutgoingMessage.create((byte) 1);
        // DataOutputStream writes big-endian, so the payload bytes are 1, 2, 3, 4.
        message.writeInt(0x01020304);
        final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        message.writeTo(new DataOutputStream(frame));
        final Packet packet = Packet.read(new DataInputStream(new ByteArrayInputStream(frame.toByteArray())));
        assertEquals(message.id, packet.id);
        assertEquals(1, packet.type);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, packet.data);
        // The next message created gets the following id.
        assertEquals(message.id + 1, OutgoingMessage.create((byte) 1).id);
    }
}
