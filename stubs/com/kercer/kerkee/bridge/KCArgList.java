// Stands in for the kerkee JS bridge: the named arguments of a page's call, from its "args" JSON object.
package com.kercer.kerkee.bridge;

import com.kercer.kerkee.bridge.type.KCJSCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KCArgList {
    private final List<KCArg> mArgs = new ArrayList<>();

    public KCArgList(JSONObject args) {
        if (args == null) return;
        Iterator<String> keys = args.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            mArgs.add(new KCArg(key, args.opt(key)));
        }
    }

    public int size() {
        return mArgs.size();
    }

    public KCArg get(int index) {
        return mArgs.get(index);
    }

    public Object getObject(String name) {
        for (KCArg arg : mArgs) {
            if (arg.getArgName().equals(name)) return arg.getValue() == JSONObject.NULL ? null : arg.getValue();
        }
        return null;
    }

    public boolean has(String name) {
        return getObject(name) != null;
    }

    /** JSON objects and arrays come back as their JSON text. */
    public String getString(String name) {
        Object value = getObject(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = getObject(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public KCJSCallback getCallback() {
        String id = getString("callbackId");
        return id == null ? null : new KCJSCallback(id);
    }
}
