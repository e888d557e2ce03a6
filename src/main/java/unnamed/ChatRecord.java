/*
 * Holds one chat message and stores it as a Storable. write emits sender, recipient and text as
 * UTF strings, followed by the send time in milliseconds, and read must consume the same four
 * values in that order. Only those four fields travel in the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A chat message from a sender to a recipient with the time it was sent.
 *
 */
public final class ChatRecord implements Storable {
    
    public String sender;
    public String recipient;
    public String text;
    public Date sentAt;
    /**
     * Neither this field nor read below is written or read by the stream methods, so both keep
     * their defaults after read.
     */
    public int kind;
    public boolean read;
    
    public ChatRecord() {
        this.sender = "";
        this.recipient = "";
        this.text = "";
        this.sentAt = new Date();
    }
    
    public ChatRecord (String sender, String recipient, String text, Date sentAt) {
        this.sender = sender;
        this.recipient = recipient;
        this.text = text;
        this.sentAt = sentAt;
    }
    
    /**
     * The order of these writes is the stream format, so any change must be mirrored in read.
     */
    public final void write(DataOutputStream dos) throws IOException {   
        dos.writeUTF(this.sender);
        dos.writeUTF(this.recipient);
        dos.writeUTF(this.text);
        dos.writeLong(this.sentAt.getTime());
    }
    
    public final void read(DataInputStream dis) throws IOException {
        this.sender = dis.readUTF();
        this.recipient = dis.readUTF();
        this.text = dis.readUTF();
        this.sentAt = new Date(dis.readLong());
    }
    
    public final String toString() {
        return "[" + this.sentAt + "] " 
                + this.sender + " -> " + this.recipient + ": " + this.text;
    }
    
    public final byte getType() {
        return -1;
    }
    
}
