/*
 * Subclasses the shared pay-entry activity under this app's package, adding nothing.
 */
package net.teldator.shuilian.wxapi;

import net.teldator.webcore.ui.wxapi.WcWXPayEntryActivity;

public class WXPayEntryActivity extends WcWXPayEntryActivity {
}
