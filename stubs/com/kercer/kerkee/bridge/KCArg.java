// Stands in for the kerkee JS bridge: one named argument of a page's call (value as parsed by org.json).
package com.kercer.kerkee.bridge;

public class KCArg {
    private final String mName;
    private final Object mValue;

    public KCArg(String name, Object value) {
        mName = name;
        mValue = value;
    }

    public String getArgName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }
}
