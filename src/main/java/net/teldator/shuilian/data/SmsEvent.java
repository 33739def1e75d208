package net.teldator.shuilian.data;

/**
 * Result of an SMS code request: the text to show and the seconds until the next send (0: none).
 */
public class SmsEvent {
    private String message;
    private int time;

    public SmsEvent() {
    }

    public SmsEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
