package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) TextMessage interface: the member the game calls.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
