/*
 * Immutable result of a registration attempt: whether it succeeded, and the text to show.
 */
package net.teldator.shuilian.data;

public class RegEvent {
    private boolean success;
    private String info;

    public RegEvent(boolean success, String info) {
        this.success = success;
        this.info = info;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getInfo() {
        return info;
    }
}
