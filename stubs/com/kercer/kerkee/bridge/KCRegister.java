// Stands in for the kerkee JS bridge: the registry of the names pages can call.
package com.kercer.kerkee.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class KCRegister {
    private final Map<String, KCJSObject> mObjects = new LinkedHashMap<>();
    private final Map<String, KCClass> mClasses = new LinkedHashMap<>();

    public synchronized void registObject(KCJSObject object) {
        mObjects.put(object.getJSObjectName(), object);
    }

    public synchronized void registClass(String name, Class<?> cls) {
        mClasses.put(name, new KCClass(cls));
    }

    public synchronized KCJSObject getJSObject(String name) {
        return mObjects.get(name);
    }

    public synchronized KCClass getClass(String name) {
        return mClasses.get(name);
    }

    synchronized Map<String, Class<?>> targets(boolean objects) {
        Map<String, Class<?>> ret = new LinkedHashMap<>();
        if (objects) {
            for (Map.Entry<String, KCJSObject> e : mObjects.entrySet()) ret.put(e.getKey(), e.getValue().getClass());
        } else {
            for (Map.Entry<String, KCClass> e : mClasses.entrySet()) ret.put(e.getKey(), e.getValue().getJavaClass());
        }
        return ret;
    }
}
