package javax.wireless.messaging;

import javax.microedition.io.Connection;

/**
 * Stand-in for the WMA (JSR 120) MessageConnection interface; the game only closes it.
 */
public interface MessageConnection extends Connection {
}
