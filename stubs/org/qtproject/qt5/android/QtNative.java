// Stand-in for Qt for Android's QtNative, which no registry serves: it hands out the running Qt
// activity, null before one runs.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative
{
    private static Activity m_activity;

    public static void setActivity(Activity activity)
    {
        m_activity = activity;
    }

    public static Activity activity()
    {
        return m_activity;
    }
}
