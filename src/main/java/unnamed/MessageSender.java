package unnamed;

import com.cotopia.games.midp.Games;

import java.io.IOException;
import java.util.Vector;

// ---------------------------------------------------------------------------
/**
 * Repeatedly puts a message into the outbox and waits for the matching
 * reply in the inbox, handing each reply to the game, until it is stopped,
 * a stop packet arrives or the timeout expires.
 */
public final class MessageSender extends Thread {
    
    private long startTime;
    private long initialDelay;
    private long timeout;
    private long retryDelay;
    private OutgoingMessage target;
    private Vector outbox;
    private Vector inbox;
    private boolean stopped;
    private Games games;
    
    public MessageSender(Games games, OutgoingMessage packet, long delay, long timeout, long retryDelay, Vector outbox, Vector inbox) {
        this.games = games;
        this.target = packet;
        // Delays are given in seconds and kept in milliseconds.
        this.initialDelay = delay * 1000L;
        if (timeout == -1) {
            this.timeout = -1;
        } else {
            this.timeout = timeout * 1000L;
        }
		this.retryDelay = retryDelay * 1000L;
        this.outbox = outbox;
        this.inbox = inbox;
    }

	private void pauseBeforeStart() {
        try {
            Thread.sleep(initialDelay);
        } catch (InterruptedException ie) {}
    }

	private void pauseBetweenSends() {
        try {
            Thread.sleep(retryDelay);
        } catch (InterruptedException ie) {}
    }
    
    private void checkTimeout() {
        // A timeout of -1 means never time out; otherwise stop once the elapsed time since
        // startTime reaches timeout.
        stopped = (timeout == -1 ? false : (startTime + timeout) <= System.currentTimeMillis());
    }
    
	public final void run() {
        pauseBeforeStart();
        startTime = System.currentTimeMillis();
        int i = 0;
        
        for (;;) {
            synchronized (outbox) {
                outbox.addElement(target);
                outbox.notifyAll();
            }
            
            // Wait until a packet arrives from inbox with the number we had sent
            Packet arrived[] = null;
            do {
                synchronized (inbox) {
                    while (inbox.size() == 0) {
                        try {
                            inbox.wait();
                        } catch (InterruptedException ie) {}
                    }
                    // Only the head of the inbox is examined; a head that is neither a stop marker
                    // nor the reply to target stays in place and this loop spins on it.
                    Packet[] first = (Packet[]) inbox.firstElement();
                    // A stop marker ends sending at once, without passing the packet to the game.
                    if (first[0].type == Packet.STOP) {
                        stopped = true;
                        arrived = first;
                        inbox.removeElement(arrived);
                    } else if (first[0].id == target.id) {
                        arrived = first;
                        inbox.removeElement(arrived);
                    }
                }
            } while (arrived == null);
            
            if (stopped) { // Stop right away when a stop packet arrived
                break;
            }

            checkTimeout();
            try {
                for (i = 0; i < arrived.length; i++) {
                    // The timeout result is passed on so the game knows whether this is the last
                    // reply; handlePacket may also call cancel to end the loop.
                    games.handlePacket(arrived[ i ], this, stopped);
                }
            } catch(IOException ioe){
                ioe.printStackTrace();
            }
            if (!stopped) {
                pauseBetweenSends();
            }
            
            if (stopped) {
                break; // check if packet hook above changed the status
            }
        }        
    }
    
    public final void cancel() {
        // Sets the flag only; the loop notices it after the next reply arrives.
        stopped = true;
    }
}
