/*
 * Lets another ad network take over the AdMob fallback for interstitials and banners.
 */
package com.teltetro.humornavidad;

import android.app.Activity;

public interface IntelectAdsNetwork {

    /**
     * Muestra un interstitial. */
    void cargarInterstitial(Activity activity);

    /**
     * Muestra un banner. */
    void cargarBanner(Activity activity);

}
