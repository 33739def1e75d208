/*
 * Carries the eight text fields of one scanned invoice code between Android components. Setters
 * fill it, writeToParcel flattens the fields into a Parcel, and CREATOR rebuilds an equal object
 * through the protected constructor. Both sides handle the strings by position only, so their
 * order is the only link between what is written and what is read.
 */
package net.teldator.shuilian.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields of a scanned invoice code; travels in the scan result to MainActivity.
 */
public class InvoiceData implements Parcelable {
    private String version;
    private String attrCode;
    private String code;
    private String number;
    private String money;
    private String date;
    private String checkCode;
    private String authCode;

    /**
     * Empty instance for the scanning side to fill through the setters; every field starts as
     * null.
     */
    public InvoiceData() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; reordering or adding a
     * field on only one side shifts every later value into the wrong field.
     */
    protected InvoiceData(Parcel in) {
        version = in.readString();
        attrCode = in.readString();
        code = in.readString();
        number = in.readString();
        money = in.readString();
        date = in.readString();
        checkCode = in.readString();
        authCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields survive the round trip, because Parcel.writeString accepts null and
        // readString gives it back.
        dest.writeString(version);
        dest.writeString(attrCode);
        dest.writeString(code);
        dest.writeString(number);
        dest.writeString(money);
        dest.writeString(date);
        dest.writeString(checkCode);
        dest.writeString(authCode);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework looks this field up by name when unparcelling; newArray serves typed
     * arrays of the class.
     */
    public static final Creator<InvoiceData> CREATOR = new Creator<InvoiceData>() {
        @Override
        public InvoiceData createFromParcel(Parcel in) {
            return new InvoiceData(in);
        }

        @Override
        public InvoiceData[] newArray(int size) {
            return new InvoiceData[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAttrCode() {
        return attrCode;
    }

    public void setAttrCode(String attrCode) {
        this.attrCode = attrCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
