/*
 * Tests MessageSender by acting as its network, with its outbox and inbox vectors shared between
 * the test thread and the sender thread. Each test starts a sender, waits for it to post its
 * message in the outbox, then puts replies in the inbox and watches what the Games stub receives.
 * Together the tests check that only replies carrying the message's id are handed on, that a STOP
 * packet ends the sender, and how the timedOut flag is passed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.cotopia.games.midp.Games;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test plays the network: it takes what the sender puts in the outbox and
 * puts the replies in the inbox.
 */
public class MessageSenderTest {

    /**
     * Removing the message from here lets a later take() see the sender post it again.
     */
    private final Vector outbox = new Vector();
    private final Vector inbox = new Vector();
    private final Vector handled = new Vector();
    private final OutgoingMessage message = OutgoingMessage.create(Games.JOIN);

    /**
     * Records every packet handed on with its timedOut flag, as a pair, in handled.
     */
    private final Games games = new Games() {
        public void handlePacket(Packet packet, MessageSender sender, boolean timedOut) {
            handled.addElement(new Object[] { packet, Boolean.valueOf(timedOut) });
        }
    };

    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    private MessageSender start(long timeout) {
        final MessageSender sender = new MessageSender(games, message, 0, timeout, 0, outbox, inbox);
        sender.start();
        return sender;
    }

    private void take() throws Exception {
        Phone.waitFor("the message in the outbox", () -> outbox.removeElement(message));
    }

    /**
     * Inbox entries are arrays of packets; the notifyAll under the inbox lock wakes a sender
     * waiting on it.
     */
    private Packet put(long id, byte type) {
        final Packet packet = new Packet(id, type, new byte[0]);
        synchronized (inbox) {
            inbox.addElement(new Packet[] { packet });
            inbox.notifyAll();
        }
        return packet;
    }

    /**
     * Replies and waits until the sender ends; returns how many replies it handed on.
     */
    private int replyAndEnd(MessageSender sender, long id, byte type) throws Exception {
        put(id, type);
        sender.join(5000);
        assertFalse(sender.isAlive());
        return handled.size();
    }

    @Test
    public void handsOnOnlyItsOwnReplyAndEndsAfterCancel() throws Exception {
        final MessageSender sender = start(-1);
        take();
        put(message.id + 1000, Games.WAIT);
        // Gives the sender time to wrongly hand on the foreign reply before checking nothing
        // arrived.
        Thread.sleep(300);
        assertEquals(0, handled.size());
        // Clears the foreign reply so it cannot be read alongside the sender's own.
        synchronized (inbox) {
            inbox.removeAllElements();
        }
        final Packet own = put(message.id, Games.WAIT);
        Phone.waitFor("the reply handed on", () -> handled.size() == 1);
        assertSame(own, ((Object[]) handled.elementAt(0))[0]);
        assertEquals(Boolean.FALSE, ((Object[]) handled.elementAt(0))[1]);
        // The sender posts its message again after handing on a reply.
        take();

        sender.cancel();
        // The reply sent after cancel ends the sender without being handed on, so the count stays
        // 1.
        assertEquals(1, replyAndEnd(sender, message.id, Games.WAIT));
    }

    @Test
    public void stopPacketEndsItAtOnce() throws Exception {
        final MessageSender sender = start(-1);
        take();
        // STOP ends the sender even though its id is not the message's, and nothing is handed on.
        assertEquals(0, replyAndEnd(sender, message.id + 1000, Packet.STOP));
    }

    @Test
    public void timedOutRunPassesTrueWithTheLastReply() throws Exception {
        final MessageSender sender = start(0);
        take();
        assertEquals(1, replyAndEnd(sender, message.id, Games.WAIT));
        assertEquals(Boolean.TRUE, ((Object[]) handled.elementAt(0))[1]);
    }
}
