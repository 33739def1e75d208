package net.teldator.shuilian.data;

/**
 * Bytes of a captcha image.
 */
public class CodeImageEvent {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
