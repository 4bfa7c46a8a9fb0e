/*
 * Starts the IntelecAds library with this app's fixed AdMob ids, then asks it for a banner or an
 * interstitial on the given activity.
 */
package com.cyleto.photo.sticker.fallas;

import android.app.Activity;

import com.teltetro.humornavidad.IntelecAds;

/**
 * Publicidad de la app: banner e interstitial a traves de IntelecAds
 * 
 */
public class Common {
	// Ids de AdMob y del servidor de anuncios
	private static final String BANNER_ADMOB = "banner-admob-fallas";
	private static final String INTERSTITIAL_ADMOB = "interstitial-admob-fallas";
	private static final String ID_BANNER = "fallas_banner";
	private static final String ID_INTERSTITIAL = "fallas_interstitial";

	public void cargarBanner(Activity activity) {
		// Both methods initialise first, so either can be called alone, in any order.
		// Initialisation runs again on every call.
		IntelecAds.inicializar(activity, BANNER_ADMOB, INTERSTITIAL_ADMOB);
		IntelecAds.cargarBanner(activity, ID_BANNER);
	}

	public void cargarInterstitial(Activity activity) {
		IntelecAds.inicializar(activity, BANNER_ADMOB, INTERSTITIAL_ADMOB);
		IntelecAds.cargarInterstitial(activity, ID_INTERSTITIAL);
	}
}
