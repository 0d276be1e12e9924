// Stand-in for the WMA API (javax.wireless.messaging), which no registry serves: only the members the shop calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
