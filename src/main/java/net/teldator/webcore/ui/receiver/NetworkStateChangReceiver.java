/*
 * Turns connectivity broadcasts into a connected flag plus a coarse network type (unknown, mobile
 * or Wi-Fi) and passes them to the one listener given at construction. The first broadcast always
 * notifies. Later broadcasts notify only when the flag or the type differs from the values stored
 * in the receiver's fields, so repeated identical broadcasts are dropped.
 */
package net.teldator.webcore.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateChangReceiver extends BroadcastReceiver {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;

    private int mNetworkType = TYPE_UNKNOWN;
    private boolean mIsConnected = false;
    /**
     * Makes the first onReceive report the current state without comparing it to the stored
     * defaults.
     */
    private boolean mIsFirtChange = true;

    public interface NetWorkChangeListener {
        void onNetworkChanged(boolean isConnected, int type);
    }

    NetWorkChangeListener netWorkChangeListener;

    /**
     * The listener receives each reported change on the thread that runs onReceive.
     */
    public NetworkStateChangReceiver(NetWorkChangeListener netWorkChangeListener) {
        this.netWorkChangeListener = netWorkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // -1 when there is no available network
        int type = -1;
        boolean isConnected = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network and one that is not available or not connected count as
        // disconnected, with type -1.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            isConnected = true;
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    type = TYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = TYPE_WIFI;
                    break;
                default:
                    type = TYPE_UNKNOWN;
                    break;
            }
        }
        // The first broadcast notifies unconditionally. After that the stored pair acts as the
        // last reported state. For example, going from connected Wi-Fi (true, 2) to no network
        // (false, -1) notifies, and a second (false, -1) broadcast is ignored.
        if (mIsFirtChange) {
            mIsFirtChange = false;
            mIsConnected = isConnected;
            mNetworkType = type;
            notifyChanged();
        } else if (mIsConnected != isConnected || mNetworkType != type) {
            mIsConnected = isConnected;
            mNetworkType = type;
            notifyChanged();
        }
    }

    /**
     * Reads the stored fields, so the callers update them before calling this.
     */
    private void notifyChanged() {
        netWorkChangeListener.onNetworkChanged(mIsConnected, mNetworkType);
    }


}
