/*
 * Drives a WifiStateListener by sending fake network broadcasts through the application context
 * and recording every stateChanged value. The tests check which actions and network types get
 * reported and that release stops reports. They also check that the listener reads the current
 * Wi-Fi association when it is constructed.
 */
package com.dalnonor.evonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiStateListenerTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Boolean> reported = new ArrayList<>();
    /**
     * JUnit creates a new instance per test, so each test gets its own listener, registered at
     * construction, and an empty list.
     */
    private final WifiStateListener listener = new WifiStateListener(context, 0) {
        @Override
        public void stateChanged(boolean state)
        {
            reported.add(state);
        }
    };

    private void send(String action, int type, NetworkInfo.State state)
    {
        Intent intent = new Intent(action);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        context.sendBroadcast(intent);
        // Idling runs the queued receiver, so the report and isConnected are up to date when send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiNetworkInfoIsReported()
    {
        assertFalse(listener.isConnected());
        send(WifiManager.NETWORK_STATE_CHANGED_ACTION, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(listener.isConnected());
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        // A mobile network leaves the kept state alone: the broadcast is still reported, but as
        // true.
        assertTrue(listener.isConnected());
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        // Three broadcasts give three reports; WIFI_STATE_CHANGED_ACTION carrying network info is
        // handled like NETWORK_STATE_CHANGED_ACTION.
        assertEquals(List.of(true, true, false), reported);
    }

    @Test
    public void connectivityAndReleasedAreNotReported()
    {
        // Connectivity broadcasts are not reported, even for a connected Wi-Fi network.
        send(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        listener.release();
        send(WifiManager.NETWORK_STATE_CHANGED_ACTION, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals(List.of(), reported);
    }

    @Test
    public void startsConnectedWhenANetworkIsAssociated()
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A set network id marks the device as associated; the listener reads it when constructed,
        // before any broadcast.
        shadowOf(info).setNetworkId(3);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertTrue(new WifiStateListener(context, 0).isConnected());
    }
}
