// Stand-in for AdMob's interstitial, which no registry here serves: it loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // This is always false, unlike AdMob, which turns true once an ad has loaded, so callers
        // never reach show.
        return false;
    }

    public void show() {
    }
}
