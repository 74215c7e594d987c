/*
 * Tracks whether Wi-Fi is connected and reports each Wi-Fi state or network-state broadcast to
 * native code through stateChanged. The constructor registers the receiver and reads the current
 * association to seed connected. onReceive then updates that value from broadcast network info.
 * release unregisters the receiver.
 */
package com.dalnonor.evonet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiStateListener extends BroadcastReceiver {

    private Context ctx;
    /**
     * Holds the value passed in by the creator and is not read by this class.
     */
    private long callback =0;
    private String TAG = "WifiStateListener";
    private boolean connected = false;
    WifiStateListener(Object context, long cb) {
        callback = cb;
        ctx = (Context) context;
        ctx.registerReceiver(this, new IntentFilter(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION));
        ctx.registerReceiver(this, new IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // The same receiver is registered three times, and a single unregisterReceiver call in
        // release removes all three registrations.
        ctx.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        WifiManager wifiMan = (WifiManager) ctx.getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        // a network id of -1 means no wifi network is associated
        connected = (WifiConfiguration.INVALID_NETWORK_ID != wifiInfo.getNetworkId());
    }
    public native void stateChanged(boolean state);

    public void release() {
        ctx.unregisterReceiver(this);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action =  intent.getAction();
            // Connectivity broadcasts arrive as well, but they match neither action and are
            // ignored.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ||
                    WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
               NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
               // When the extra is missing or describes a non-Wi-Fi network, connected keeps its
               // previous value, and that value is still reported below.
               if (null != info) {
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                  connected = NetworkInfo.State.CONNECTED.equals(info.getState());
                }
               }
               Log.d(TAG, String.format("Connection state changed: %b", connected));
               stateChanged(connected);
            }
    }
    public boolean isConnected() {
        return connected;
    }
}
