package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) Message interface, which no registry serves: the member the game
 * calls.
 */
public interface Message {
    void setAddress(String address);
}
