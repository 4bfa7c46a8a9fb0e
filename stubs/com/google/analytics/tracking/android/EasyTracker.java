// Stand-in for Google Analytics' EasyTracker, which no registry here serves: it sends nothing and
// only logs the screens that start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    /**
     * The context is ignored here, unlike Google Analytics, which configures the tracker from the
     * app's resources.
     */
    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "activityStart " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "activityStop " + activity.getLocalClassName());
    }
}
