import java.io.IOException;
import javax.wireless.messaging.MessageConnection;

/**
 * Billing stand-in for the phone's SMS channel. It answers unpaid: closing the connection fails,
 * so sendSms returns false. Only a test's own call to setDelivering(true) makes it deliver.
 */
public class XConnection implements MessageConnection {
    private static boolean delivering;

    public static void setDelivering(boolean deliver) {
        delivering = deliver;
    }

    public void close() throws IOException {
        if (!delivering) {
            throw new IOException("unpaid");
        }
    }
}
