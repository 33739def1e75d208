package net.teldator.shuilian.module.fastlogin;

/**
 * The auth SDK's token failure message (fastjson): the vendor and its message text.
 */
public class AliComTokenResult {
    private String vendorName;
    private String message;

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
