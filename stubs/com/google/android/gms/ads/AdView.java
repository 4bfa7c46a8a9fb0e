// Stand-in for AdMob's banner view, which no registry here serves: an empty View that takes the
// unit id, size and request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Nothing checks that the size and unit id were set first, unlike AdMob, which throws.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
