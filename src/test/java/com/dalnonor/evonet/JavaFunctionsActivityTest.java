/*
 * Checks each static JavaFunctionsActivity method by its effect on Robolectric's shadowed
 * services. Those effects are the activity's started intents, DownloadManager requests, the
 * account store, NotificationManager, Wi-Fi, the configuration and the window. A fresh activity is
 * built before every test, and the static calls find it without being handed it. Besides the
 * normal results, the tests pin several edge cases: nothing is shared without a running Qt
 * activity, and an unknown account type throws. Likewise, orientation values other than 0 and 1
 * are ignored, and a Wi-Fi failure reads as -100.
 */
package com.dalnonor.evonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JavaFunctionsActivityTest
{
    /**
     * Rebuilt by start() before each test; the static methods under test are never given it.
     */
    private JavaFunctionsActivity activity;

    @Before
    public void start()
    {
        // setup() runs create, start and resume, so every test begins from a newly started
        // activity with its start-up work, such as taking the Wi-Fi lock, already done.
        activity = Robolectric.buildActivity(JavaFunctionsActivity.class).setup().get();
    }

    private ShadowWifiManager wifi()
    {
        return shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    @Test
    public void startHoldsTheMulticastLock()
    {
        // Exactly one lock must be active after setup; none, or a second one, fails here.
        assertEquals(1, wifi().getActiveLockCount());
    }

    @Test
    public void shareUrlSendsUrlAndTitle()
    {
        JavaFunctionsActivity.shareUrl("https://example.org", "Song");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // URL and title are joined by a single space into one text extra.
        assertEquals("https://example.org Song", sent.getStringExtra(Intent.EXTRA_TEXT));

        // With no running Qt activity, shareUrl must start nothing and must not throw; that is why
        // the next read is null.
        QtNative.setActivity(null);
        JavaFunctionsActivity.shareUrl("https://example.org", "Song");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareFileOffersTheProvidersUri()
    {
        // The file lies directly in the download directory, which is the location the FileProvider
        // URI below is checked against.
        File file = new File(JavaFunctionsActivity.getDownloadDirectory(""), "Song.mp3");
        JavaFunctionsActivity.shareFile(file.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Sound File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp3", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is built from three parts: the FileProvider authority, the name the provider's
        // path configuration gives the download directory, and the file name. So Song.mp3 in that
        // directory becomes …/downloads/Song.mp3.
        assertEquals("content://com.dalnonor.evonet.fileprovider/downloads/Song.mp3", uri.toString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadFileEnqueuesEachUrlUnderItsTitle()
    {
        JavaFunctionsActivity.downloadFile("https://example.org/a.mp3", "Song A");
        JavaFunctionsActivity.downloadFile("https://example.org/b.mp3", "Song B");
        // Requests keep their enqueue order, so the shadow's ids 0 and 1 match the first and
        // second call.
        assertDownload(0, "https://example.org/a.mp3", "Song A");
        assertDownload(1, "https://example.org/b.mp3", "Song B");
    }

    private void assertDownload(long id, String url, String title)
    {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(url, request.getUri().toString());
        assertEquals(title, request.getTitle());
        // Each download is saved as its title plus .mp3 in the download directory, so "Song A" is
        // expected at <directory>/Song A.mp3, given as a file URI.
        File file = new File(JavaFunctionsActivity.getDownloadDirectory(""), title + ".mp3");
        assertEquals(Uri.fromFile(file), request.getDestination());
    }

    @Test
    public void createdAccountIsFoundByType()
    {
        JavaFunctionsActivity.createAccount("alice@example.org", "secret");
        assertEquals("alice@example.org", JavaFunctionsActivity.getUserMail("com.dalnonor.evonet"));
        // An account type with no accounts ends in ArrayIndexOutOfBoundsException rather than a
        // null result, and the test pins that behaviour.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> JavaFunctionsActivity.getUserMail("org.example.none"));
    }

    @Test
    public void notifyReplacesNotificationOne()
    {
        JavaFunctionsActivity.notify("Download started");
        JavaFunctionsActivity.notify("Download finished");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both posts use id 1, so the second replaces the first and one notification remains.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        // The title is fixed; only the text comes from the argument.
        assertEquals("A message from Qt!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download finished", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getSmallIcon());
    }

    @Test
    @Config(qualifiers = "fr")
    public void getLocaleGivesTheLanguage()
    {
        assertEquals("fr", JavaFunctionsActivity.getLocale(""));
    }

    @Test
    public void orientationChangesOnlyForZeroAndOne()
    {
        // Before any call the orientation reads -1.
        assertEquals(-1, JavaFunctionsActivity.getScreenOrientation());
        JavaFunctionsActivity.setScreenOrientation(0);
        assertEquals(0, JavaFunctionsActivity.getScreenOrientation());
        JavaFunctionsActivity.setScreenOrientation(1);
        assertEquals(1, JavaFunctionsActivity.getScreenOrientation());
        JavaFunctionsActivity.setScreenOrientation(2);
        // 2 is ignored, so the value set by the call with 1 remains.
        assertEquals(1, JavaFunctionsActivity.getScreenOrientation());
    }

    @Test
    public void downloadDirectoryIsTheExternalFilesDirectory()
    {
        assertEquals(activity.getExternalFilesDir(null).toString(), JavaFunctionsActivity.getDownloadDirectory(""));
    }

    @Test
    public void wifiStrengthIsTheLevelOrMinus100()
    {
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // The shadow returns (int)(percent × (numLevels − 1)), so 0.5 gives 49 when 100 levels are
        // asked for: 0.5 × 99 = 49.5, truncated to 49.
        assertEquals(49, JavaFunctionsActivity.getWifiStrength());
        wifi().setAccessWifiStatePermission(false);
        // With the permission withdrawn, the shadow's Wi-Fi queries throw SecurityException, and
        // getWifiStrength is expected to answer -100 instead.
        assertEquals(-100, JavaFunctionsActivity.getWifiStrength());
    }

    @Test
    public void screenOnIsSetAndCleared()
    {
        JavaFunctionsActivity.setScreenOn();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Comparing the masked value to the flag checks only that bit, whatever other window flags
        // are set.
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        JavaFunctionsActivity.clearScreenOn();
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }
}
