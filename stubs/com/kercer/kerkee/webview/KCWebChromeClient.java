// Stands in for the kerkee JS bridge's WebChromeClient (the project overrides its usual methods).
package com.kercer.kerkee.webview;

import android.webkit.WebChromeClient;

public class KCWebChromeClient extends WebChromeClient {
}
