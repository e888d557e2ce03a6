package com.cotopia.games.midp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BoardCanvas;
import unnamed.CaptionedImageCanvas;
import unnamed.ChatRecord;
import unnamed.Game;
import unnamed.GameController;
import unnamed.GomokuBoard;
import unnamed.LocalGame;
import unnamed.MessageSender;
import unnamed.MoveHistory;
import unnamed.OutgoingMessage;
import unnamed.Packet;
import unnamed.SplashCanvas;
import unnamed.SpriteSheet;
import unnamed.Storable;

/**
 * The Gomoku MIDlet: shows the title, finds an opponent through the game's
 * server and plays against it. A network thread takes each message from the
 * outbox, posts it to the server and puts the packets of the answer into the
 * inbox, where the MessageSender that sent it picks them up.
 */
public class Games extends MIDlet implements CommandListener, Runnable {

    /** Requests to the server; game items go under their own type tag. */
    public static final byte JOIN = 20;
    public static final byte POLL = 21;

    /** Answers of the server. */
    public static final byte WAIT = 10;
    public static final byte START = 11;
    public static final byte ACK = 12;
    public static final byte NOTHING = 13;

    /** Application property holding the server's address. */
    public static final String SERVER_PROPERTY = "Gomoku-Server";

    private static final String CAPTION = "Press any key to play";

    /** Seconds to wait for an opponent. */
    private static final int JOIN_TIMEOUT = 60;

    /** Seconds that a turn lasts. */
    private static final int TURN_INTERVAL = 30;

    private final Command play = new Command("Play", Command.OK, 1);

    private final Vector outbox = new Vector();

    private final Vector inbox = new Vector();

    private Display display;

    /** The server's address, with this phone's player id in the query. */
    private String url;

    private boolean waiting;

    private Game game;

    /** The sender that asks for an opponent, then polls for the opponent's items. */
    private MessageSender receiver;

    protected void startApp() {
        // A second startApp follows a pauseApp. Only the game is resumed here, so a second network
        // thread is never started.
        if (display != null) {
            if (game != null) {
                game.pause(false);
            }
            return;
        }
        display = Display.getDisplay(this);
        // nextInt can be negative; masking off the sign bit keeps the player id non-negative, so
        // -5 becomes 2147483643.
        url = getAppProperty(SERVER_PROPERTY) + "?player=" + (new Random().nextInt() & 0x7FFFFFFF);
        GameController.getInstance().games = this;
        // This is the single network thread; run never returns, so requests go out one at a time
        // for the MIDlet's life.
        new Thread(this).start();
        showTitle(null);
    }

    protected void pauseApp() {
        if (game != null) {
            game.pause(true);
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (receiver != null) {
            receiver.cancel();
        }
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Shows the title with the given caption, or the usual one when it is null.
     */
    public void showTitle(String caption) {
        // Clearing the flag makes isStopAllowed false, so a stop from a splash still on its way is
        // ignored.
        waiting = false;
        display.setCurrent(new CaptionedImageCanvas(this, "/res/title.png",
                caption == null ? CAPTION : caption, play));
    }

    /**
     * The title's command: asks the server for an opponent until one is
     * found, the wait times out or the player stops it.
     */
    public void commandAction(Command c, Displayable d) {
        waiting = true;
        // The sender is kept in receiver so that destroyApp can cancel it.
        receiver = new MessageSender(this, OutgoingMessage.create(JOIN), 0, JOIN_TIMEOUT, 2, outbox, inbox);
        display.setCurrent(new SplashCanvas(this, "Waiting for an opponent...", receiver, true));
        receiver.start();
    }

    public boolean isStopAllowed() {
        return waiting;
    }

    public void sendTransferableToOponent(Storable item) {
        final OutgoingMessage message = OutgoingMessage.create(item.getType());
        try {
            item.write(message);
        } catch (IOException ex) {
            // written to memory
        }
        new MessageSender(this, message, 0, -1, 1, outbox, inbox).start();
    }

    public void handlePacket(Packet packet, MessageSender sender, boolean timedOut)
            throws IOException {
        switch (packet.type) {
            case WAIT:
                // A WAIT before the timeout just keeps the search going; only the timed-out one
                // returns to the title.
                if (timedOut) {
                    GameController.getInstance().notifyStop("No opponent found");
                }
                break;
            case START:
                // The join sender is cancelled before startGame replaces receiver with the polling
                // sender. The first payload byte is this phone's side.
                sender.cancel();
                startGame(packet.data[0]);
                break;
            case ACK:
                // ACK answers an item sent by sendTransferableToOponent and ends that item's
                // sender.
                sender.cancel();
                break;
            case NOTHING:
                break;
            default:
                // Type -1 is read as a chat record and every other unlisted type as a move
                // history.
                final Storable item = packet.type == -1 ? (Storable) new ChatRecord() : new MoveHistory();
                item.read(new DataInputStream(new ByteArrayInputStream(packet.data)));
                game.processItem(item);
                break;
        }
    }

    private void startGame(int side) {
        waiting = false;
        // Canvas and game are linked both ways before start, since Game.start refreshes the
        // canvas.
        final BoardCanvas canvas = new BoardCanvas(display, true);
        canvas.setSprites(new SpriteSheet(true));
        final LocalGame local = new LocalGame(this, side, new GomokuBoard(), TURN_INTERVAL);
        local.canvas = canvas;
        canvas.game = local;
        game = local;
        local.start();
        display.setCurrent(canvas);
        // From here on receiver polls for the opponent's items, and destroyApp cancels this
        // sender.
        receiver = new MessageSender(this, OutgoingMessage.create(POLL), 1, -1, 1, outbox, inbox);
        receiver.start();
    }

    /**
     * The network thread. A request that fails is answered with a stop
     * marker, which ends its sender.
     */
    public void run() {
        for (;;) {
            final OutgoingMessage message;
            synchronized (outbox) {
                // The loop waits again after a wakeup that left the outbox empty; interrupts are
                // ignored.
                while (outbox.isEmpty()) {
                    try {
                        outbox.wait();
                    } catch (InterruptedException ie) {
                    }
                }
                message = (OutgoingMessage) outbox.firstElement();
                outbox.removeElementAt(0);
            }
            Packet[] packets;
            try {
                packets = exchange(message);
            } catch (IOException ex) {
                // The stop marker carries the failed message's id, so it reaches the sender
                // waiting on that message instead of leaving it waiting.
                packets = new Packet[] { new Packet(message.id, Packet.STOP, new byte[0]) };
            }
            synchronized (inbox) {
                // The whole answer goes in as one array. notifyAll wakes every waiting sender,
                // since any of them may be the one addressed.
                inbox.addElement(packets);
                inbox.notifyAll();
            }
        }
    }

    private Packet[] exchange(OutgoingMessage message) throws IOException {
        final HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            final DataOutputStream out = connection.openDataOutputStream();
            message.writeTo(out);
            // Closing the output ends the request body before the answer is read.
            out.close();
            final DataInputStream in = connection.openDataInputStream();
            // The answer is an int count followed by that many packets in Packet's layout.
            final Packet[] packets = new Packet[in.readInt()];
            for (int i = 0; i < packets.length; i++) {
                packets[i] = Packet.read(in);
            }
            in.close();
            return packets;
        } finally {
            // The connection is closed even when writing or reading fails.
            connection.close();
        }
    }
}
