/*
 * A Qt-based Android activity that holds a Wi-Fi multicast lock for as long as it lives and offers
 * static helpers for sharing, downloads, accounts, notifications, screen orientation,
 * keep-screen-on and Wi-Fi strength. Most helpers reach the current Qt activity through
 * QtNative.activity(). getDownloadDirectory, downloadFile and getWifiStrength instead rely on
 * m_context, which is set in onCreate. notify relies on m_instance, which is set by the
 * constructor. Helpers that depend on these fields need the activity to have been constructed and
 * created before they are called.
 */
package com.dalnonor.evonet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class JavaFunctionsActivity extends org.qtproject.qt5.android.bindings.QtActivity
{

    /**
     * Set by the constructor and needed by notify(), so that only works once this activity has
     * been created.
     */
    private static JavaFunctionsActivity m_instance;
    private static Notification.Builder m_builder;
    private static NotificationManager m_notificationManager;
    private static Window window;
    static List<String> possibleEmails;
    static Account[] accounts;
    private static WifiManager.MulticastLock multicastLock;
    /**
     * Application context captured in onCreate, which keeps it usable by the static helpers after
     * this activity's window is gone.
     */
    private static Context m_context;
    private static String AUTHORITY = "com.dalnonor.evonet.fileprovider";

    public JavaFunctionsActivity()
    {
        m_instance = this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        window = getWindow();
        m_context = this.getApplicationContext();
        WifiManager wm = (WifiManager)m_context.getSystemService(android.content.Context.WIFI_SERVICE);
        // Wi-Fi normally filters out multicast packets, and holding this lock lets the app receive
        // them. With reference counting on, every acquire needs its own release, which onDestroy
        // provides.
        multicastLock = wm.createMulticastLock("EvoNet");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }
    @Override
    public void onDestroy()
    {
        // Frees this activity's acquire(), so a recreated activity holds one lock, not two.
        multicastLock.release();
        super.onDestroy();
    }


    public static void shareUrl(String url, String title){
        // Without a running Qt activity there is nothing to start the share sheet from, so the
        // call does nothing.
        if (org.qtproject.qt5.android.QtNative.activity()==null)
            return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url+" "+title);
        sendIntent.setType("text/plain");
        org.qtproject.qt5.android.QtNative.activity().startActivity(sendIntent);

    }

    public static void shareFile(String path){
        File file = new File(path);
        // FileProvider turns the path into a content URI under AUTHORITY. The granted read
        // permission below lets the receiving app open that URI without file-system access.
        Uri mUri = FileProvider.getUriForFile(org.qtproject.qt5.android.QtNative.activity(), AUTHORITY,file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        org.qtproject.qt5.android.QtNative.activity().startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
    }

    public static void downloadFile(String url, String title){
        DownloadManager mgr = (DownloadManager) org.qtproject.qt5.android.QtNative.activity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(title);
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the app's external files directory and named after the title, so
        // the title "song" gives <dir>/song.mp3.
        request.setDestinationUri(Uri.fromFile(new File(getDownloadDirectory(""), title + ".mp3")));
        mgr.enqueue(request);

    }

    public static void createAccount(String username, String pass){
        String accountType = "com.dalnonor.evonet";
        Account account = new Account(username, accountType);
        AccountManager accountManager = AccountManager.get(org.qtproject.qt5.android.QtNative.activity());
        accountManager.addAccountExplicitly(account, pass, null);
    }

    public static String getUserMail(String accountType){
        AccountManager accountManager =
                AccountManager.get(org.qtproject.qt5.android.QtNative.activity());
        Account[] accounts = accountManager.getAccountsByType(accountType);
        // Expects at least one account of the given type. With none, indexing the empty array
        // throws ArrayIndexOutOfBoundsException.
        return accounts[0].name;
    }
    public static void notify(String notificationText) {
        // The manager and builder are created on the first call and then reused. Because every
        // post uses id 1, each new text replaces the notification already shown rather than adding
        // another.
        if (m_notificationManager == null) {
            m_notificationManager = (NotificationManager) m_instance.getSystemService(Context.NOTIFICATION_SERVICE);
            m_builder = new Notification.Builder(m_instance);
            m_builder.setContentTitle("A message from Qt!");
            // Android refuses to post a notification that has no small icon.
            m_builder.setSmallIcon(android.R.drawable.stat_notify_chat);
        }

        m_builder.setContentText(notificationText);
        m_notificationManager.notify(1, m_builder.build());

    }

    public static String getLocale(String symbol) {
        // Returns only the language code of the default locale, such as "en", and does not use
        // symbol.
        return Locale.getDefault().getLanguage();
    }

    public static void setScreenOrientation(int orientation){
        // 0 requests landscape and 1 requests portrait. Any other value leaves the orientation
        // unchanged.
        switch (orientation){
            case 0:
            {
                org.qtproject.qt5.android.QtNative.activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            }
            case 1:
            {
                org.qtproject.qt5.android.QtNative.activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        }



    }

    public static int getScreenOrientation(){
        return org.qtproject.qt5.android.QtNative.activity().getRequestedOrientation();
    }

    public static String getDownloadDirectory(String s) {
        // Passing null asks for the root of the app-specific external files directory, and the
        // argument s is not used.
        File file = m_context.getExternalFilesDir(null);
        return file.toString();
    }

    public static int getWifiStrength()
    {
        try
        {
            WifiManager wifiManager = (WifiManager) m_context.getSystemService(android.content.Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int numberOfLevels = 100;
            // With 100 levels the result lies in 0..99, so the -100 returned on error cannot be
            // mistaken for a real level.
            return WifiManager.calculateSignalLevel(info.getRssi(), numberOfLevels);
        }
        catch (Throwable e)
        {
            Log.e("getWifiStrength", "cannot get a wifi strength:");
            e.printStackTrace();
            return -100;
        }
    }

    public static void setScreenOn(){
        System.out.println("setting FLAG_KEEP_SCREEN_ON");
        // Window flags must be changed on the UI thread, so the change is posted there and may
        // take effect after this method returns.
        org.qtproject.qt5.android.QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                org.qtproject.qt5.android.QtNative.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

    }

    public static void clearScreenOn(){
        System.out.println("clear FLAG_KEEP_SCREEN_ON");
        org.qtproject.qt5.android.QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                org.qtproject.qt5.android.QtNative.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

    }
}
