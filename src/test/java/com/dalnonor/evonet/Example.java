/*
 * Runs as a JUnit test under Robolectric but asserts nothing. Each step calls one static
 * JavaFunctionsActivity method, reads back through Robolectric shadows what that call reached, and
 * prints the two together. The shadows expose the started intent, the queued download, the posted
 * notification and the window flags. None of the static calls is handed the activity, so they all
 * have to come after the activity is built. Started intents are read from a queue, so the reads
 * must keep the order of the calls that started them.
 */
package com.dalnonor.evonet;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

// The Qt side's part, for the README's start command: launches JavaFunctionsActivity as Android does,
// calls each of its static methods once, as the Qt code does through JNI, and listens for Wi-Fi state.
@RunWith(RobolectricTestRunner.class)
public class Example
{
    /**
     * One line per call: the label, an arrow, then the result. String concatenation turns a null
     * result into the text null instead of failing.
     */
    private static void print(String call, Object result)
    {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run()
    {
        // setup() takes the activity through create, start and resume as Android would, and every
        // static call below depends on this having run.
        JavaFunctionsActivity activity = Robolectric.buildActivity(JavaFunctionsActivity.class).setup().get();
        Context context = activity.getApplicationContext();
        // Counts the Wi-Fi locks active right after start-up; JavaFunctionsActivityTest expects
        // exactly 1.
        print("start: multicast locks held", shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());

        JavaFunctionsActivity.shareUrl("https://example.org/levels", "Levels");
        // getNextStartedActivity removes the intent it returns, so the next read sees only what a
        // later call starts.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        print("shareUrl", sent + " " + sent.getExtras());

        // The result is the activity's external files directory, as JavaFunctionsActivityTest
        // checks, and it is reused to place the file that is shared next.
        String directory = JavaFunctionsActivity.getDownloadDirectory("");
        print("getDownloadDirectory", directory);
        JavaFunctionsActivity.shareFile(directory + "/Levels.mp3");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the actual share intent, with the stream and type,
        // travels inside it under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        print("shareFile", chooser.getStringExtra(Intent.EXTRA_TITLE) + ": " + share + " " + share.getExtras());

        JavaFunctionsActivity.downloadFile("https://example.org/levels.mp3", "Levels");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow numbers enqueued requests from 0, so 0 is this first download; the returned
        // platform request needs its own shadow to read uri, title and destination.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        print("downloadFile", request.getUri() + " \"" + request.getTitle() + "\" to " + request.getDestination());

        JavaFunctionsActivity.createAccount("alice@example.org", "secret");
        // The type passed here is the one createAccount stores accounts under, so the mail just
        // created comes back.
        print("getUserMail", JavaFunctionsActivity.getUserMail("com.dalnonor.evonet"));

        JavaFunctionsActivity.notify("Download finished");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify always posts under id 1, so a later notify would replace this notification rather
        // than add one.
        Notification notification = shadowOf(notifications).getNotification(1);
        print("notify", notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        print("getLocale", JavaFunctionsActivity.getLocale(""));
        print("getScreenOrientation", JavaFunctionsActivity.getScreenOrientation());
        // Before this call the orientation reads -1; only 0 and 1 are applied, so the next read
        // prints 0.
        JavaFunctionsActivity.setScreenOrientation(0);
        print("setScreenOrientation(0), getScreenOrientation", JavaFunctionsActivity.getScreenOrientation());
        print("getWifiStrength", JavaFunctionsActivity.getWifiStrength());

        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        JavaFunctionsActivity.setScreenOn();
        // Masking with the one flag makes other window flags irrelevant: true after setScreenOn,
        // false after clearScreenOn.
        print("setScreenOn: FLAG_KEEP_SCREEN_ON set", (activity.getWindow().getAttributes().flags & keepScreenOn) != 0);
        JavaFunctionsActivity.clearScreenOn();
        print("clearScreenOn: FLAG_KEEP_SCREEN_ON set", (activity.getWindow().getAttributes().flags & keepScreenOn) != 0);

        WifiStateListener listener = new WifiStateListener(context, 0) {
            @Override
            public void stateChanged(boolean state)
            {
                print("WifiStateListener.stateChanged", state);
            }
        };
        print("WifiStateListener.isConnected", listener.isConnected());
        Intent broadcast = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The fake NetworkInfo is a connected, available Wi-Fi network, which the listener reports
        // as true.
        broadcast.putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(broadcast);
        // Robolectric queues the broadcast on the main looper; without idling, the receiver has
        // not run and isConnected still shows the old value.
        shadowOf(Looper.getMainLooper()).idle();
        print("WifiStateListener.isConnected", listener.isConnected());
        // After release the listener reports no further broadcasts, as WifiStateListenerTest
        // checks.
        listener.release();
    }
}
