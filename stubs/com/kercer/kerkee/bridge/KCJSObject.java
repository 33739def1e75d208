// Stands in for the kerkee JS bridge: an object whose public methods (KCWebView, KCArgList) pages call by its name.
package com.kercer.kerkee.bridge;

public abstract class KCJSObject {
    public abstract String getJSObjectName();
}
