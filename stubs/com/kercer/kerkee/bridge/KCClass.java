// Stands in for the kerkee JS bridge: a class whose static methods (KCWebView, KCArgList) pages call by its name.
package com.kercer.kerkee.bridge;

public class KCClass {
    private final Class<?> mClass;

    public KCClass(Class<?> cls) {
        mClass = cls;
    }

    public Class<?> getJavaClass() {
        return mClass;
    }
}
