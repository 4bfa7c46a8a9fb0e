/*
 * Decides, on each call, whether an ad comes from the app's own ad server, from AdMob, or from a
 * pluggable network when one is set. Own ads are shown by adding an ImageView to the activity's
 * content FrameLayout and passing it to a background thread. That thread fetches the ad and fills
 * the view, or falls back to the AdMob methods here on failure or by chance. All state lives in
 * static fields, so the most recent activity and root win. The AdMob unit ids and loc are set only
 * by inicializar, so it should run first.
 */
package com.teltetro.humornavidad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class IntelecAds {
    /**
     * Last activity given to any load method. The AdMob paths build their views from this field
     * rather than from their own argument, so it must already be set when they run.
     */
    public static Activity activity;
    /**
     * Language key into each ad's per-language JSON. It stays "all" until inicializar replaces it
     * with the device language, such as "es".
     */
    public static String loc = "all";
    public static FrameLayout root;
    public static AdView adView;
    public static InterstitialAd interstitial;
    public static String bannerAdmob;
    public static String interstitialAdmob;
    /**
     * False until the first interstitial request has gone to AdMob. Once true, cargarInterstitial
     * serves the app's own interstitial instead.
     */
    public static boolean primerBanner=false;

    /**
     * When non-null, replaces AdMob in both fallback methods.
     */
    public static IntelectAdsNetwork red = null;

    public static void inicializar(Context context, String bannerAdmob, String interstitialAdmob) {

        // Only the language part of the locale, so "es_ES" and "es_MX" both yield "es".
        loc =  Locale.getDefault().getLanguage();

        IntelecAds.bannerAdmob = bannerAdmob;
        IntelecAds.interstitialAdmob = interstitialAdmob;
    }

    /** Inicializar con red de publicidad configurable. */
    public static void inicializar(Context context, IntelectAdsNetwork red) {
       // This overload only stores the network. It leaves loc and the AdMob ids untouched, so loc
       // stays "all" unless the other overload is also called.
       IntelecAds.red = red;



    }


    /**
     * Adds an empty full-width strip at the bottom of the screen right away. MyThreadBanner later
     * fills it with an image or falls back to AdMob.
     */
    public static void cargarBanner(Activity context, String idBanner) {
        activity=context;

        root = (FrameLayout) context.findViewById(android.R.id.content);

        ImageView banner = new ImageView(context);


        // Fetching runs off the UI thread; the view is only updated later through runOnUiThread.
        MyThreadBanner myThread = new MyThreadBanner(banner,context,idBanner);
        myThread.start();

        // Create a LayoutParams for RootView
        Resources r = context.getResources();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // 50 dp converted to pixels for this screen, for example 100 px at a density of 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.BOTTOM;

        banner.setLayoutParams(lp);

        root.addView(banner);
    }

    /** Muestra siempre el interstitial propio de idInterstitial, sin pasar por AdMob,
     * y conserva el estado de primerBanner tal como estaba. */
    public static void cargarAppDia(Activity context, String idInterstitial) {
        // Forcing the flag to true makes cargarInterstitial take the own-ad branch. Restoring it
        // means a still-pending first AdMob interstitial is shown on the next regular call. The
        // fetch thread can still send this request to AdMob on a failed download or a losing roll.
        boolean primerInterstitialAux=primerBanner;
        primerBanner=true;
        cargarInterstitial(context, idInterstitial);
        primerBanner=primerInterstitialAux;
    }


    public static void cargarInterstitial(Activity context, String idInterstitial) {
        activity=context;

        // Que sea AdMob el primero
        if(!primerBanner) {
            primerBanner=true; // Para que los siguientes no sean AdMob
            cargarInterstitialAdmob(context);
        } else {
            root = (FrameLayout) context.findViewById(android.R.id.content);

            ImageView interstitial = new ImageView(context);

            MyThreadInterstitial myThread = new MyThreadInterstitial(interstitial, context, idInterstitial);
            myThread.start();

            // Create a LayoutParams for RootView
            DisplayMetrics displaymetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Covers the whole display. The view stays empty, with no background, until
            // MyThreadInterstitial sets its image.
            int height = displaymetrics.heightPixels;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            interstitial.setLayoutParams(lp);

            root.addView(interstitial);
        }
    }


    public static void cargarAppWall(Activity context, String idAppWall) {
        IntelecAds.activity=context;
        root = (FrameLayout) context.findViewById(android.R.id.content);


        // No view is created here. MyThreadAppWall builds the WebView and close button itself once
        // the ad data arrives.
        MyThreadAppWall myThread = new MyThreadAppWall(context, idAppWall);
        myThread.start();

    }

    /**
     * Called from MyThreadBanner off the UI thread, so the AdView is created and added inside
     * runOnUiThread.
     */
    public static void cargarBannerAdmob(final Activity context, final ViewGroup layout) {
        if(red != null) {
            red.cargarBanner(context);
        } else {

            context.runOnUiThread(new Runnable() {
                public void run() {
                    adView = new AdView(IntelecAds.activity);
                    adView.setAdUnitId(bannerAdmob);
                    adView.setAdSize(AdSize.BANNER);
                    // Wrap-content size with bottom-center gravity; being added last, it draws
                    // over anything already at the bottom of the content.
                    adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

                    root = (FrameLayout) IntelecAds.activity.findViewById(android.R.id.content);
                    root.addView(adView);

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Interstitial fallback target for cargarInterstitial and for the fetch threads.
     */
    public static void cargarInterstitialAdmob(final Activity context) {
        if(red != null) {
            red.cargarInterstitial(context);
        } else {
            // Stored first because the Runnable builds the ad from IntelecAds.activity.
            IntelecAds.activity=context;
            // Create the interstitial
            IntelecAds.activity.runOnUiThread(new Runnable() {
                public void run() {

                    interstitial = new InterstitialAd(IntelecAds.activity);
                    interstitial.setAdUnitId(interstitialAdmob);

                    final AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitial.loadAd(adRequest);
                    interstitial.show();

                    // Reintenta mostrarlo cada 3 segundos hasta que se cargue
                    new Runnable() {
                        // Runs once immediately on the UI thread, then re-posts itself every 3000
                        // ms. It stops when the ad is loaded, and shows it then, or when the
                        // activity is finishing, so polling cannot outlive the screen. The Handler
                        // is created on the UI thread, so later runs stay there.
                        public void run() {
                            if (interstitial.isLoaded())
                                interstitial.show();
                            else if (!context.isFinishing())
                                new Handler().postDelayed(this, 3000);
                        }
                    }.run();

                }
            });
        }
    }








}
