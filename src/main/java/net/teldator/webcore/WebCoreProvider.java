/*
 * Reuses FileProvider unchanged under a library-specific class name.
 */
package net.teldator.webcore;

import android.support.v4.content.FileProvider;

public class WebCoreProvider extends FileProvider {
}
