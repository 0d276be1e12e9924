// Stand-in for the operator's premium-SMS billing, which is not rebuilt: MicroEmulator's sms: protocol
// (its Connector loads org.microemu.cldc.<scheme>.Connection) and the MessageConnection it opens.
// It answers unpaid: send throws an IOException unless paid, which only a test's own call sets.
// It keeps the last message it was asked to send.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    public static boolean paid = false;
    public static String lastAddress;
    public static String lastText;

    /**
     * The name, mode and timeouts are ignored, so every sms: address opens a fresh connection.
     */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Message newMessage(String type) {
        // The type is ignored and a text message always comes back, where WMA throws
        // IllegalArgumentException for an unknown type.
        return new Text();
    }

    public void send(Message message) throws IOException {
        lastAddress = ((Text) message).address;
        lastText = ((Text) message).text;
        if (!paid) {
            throw new IOException("premium SMS refused: not paid");
        }
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String address;
        String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
