package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that can be written to and read from a data stream
 *
 */
public interface Storable {
    void write(DataOutputStream dos) throws IOException;
    void read(DataInputStream dis) throws IOException;
    /**
     * Type tag that lets readers tell stored kinds apart.
     */
    byte getType();
}
