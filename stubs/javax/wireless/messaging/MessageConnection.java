// Stand-in for the WMA API (javax.wireless.messaging), which no registry serves: only the members the shop calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Real WMA also has receive, newMessage with an address and listener members; these are absent
 * here.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
