// Stand-in for the audio-ad SDK's AdLog, which no registry serves: it writes to Android's log.
package com.evvavo;

import android.util.Log;

public class AdLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
