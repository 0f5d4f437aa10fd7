import javax.wireless.messaging.TextMessage;

/**
 * Billing stand-in for the phone's SMS channel: the text message that sendSms fills in.
 */
public class XMessage implements TextMessage {
    public String address;
    public String text;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
