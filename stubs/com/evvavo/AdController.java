// Stand-in for the audio-ad SDK's AdController, which no registry serves: it tells the caller's
// listener whether the task cached the ad. J returns its argument unchanged: the hidden strings stay
// hidden.
package com.evvavo;

public class AdController {
    private final AdAudioListener listener;

    public AdController(AdAudioListener listener) {
        this.listener = listener;
    }

    /** result: AdAudioTask's code, 0 (RESULT_NONE) when the ad was cached. */
    public void audioAdRetrieved(int result) {
        if (result == 0) {
            listener.onAdCached();
        } else {
            listener.onAdFailed();
        }
    }

    public static String J(String s) {
        return s;
    }
}
