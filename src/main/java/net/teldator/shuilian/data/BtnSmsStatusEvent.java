package net.teldator.shuilian.data;

/**
 * State of the SMS button: enabled or not, and its label.
 */
public class BtnSmsStatusEvent {
    private boolean status;
    private String text;

    public BtnSmsStatusEvent(boolean status, String text) {
        this.status = status;
        this.text = text;
    }

    public boolean isStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
