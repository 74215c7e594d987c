// Stand-in for Qt for Android's QtActivity, which no registry serves: an Activity that makes itself
// the running Qt activity once created.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Qt's own QtActivity loads and starts the Qt application on create; this stub only
        // records itself.
        QtNative.setActivity(this);
    }
}
