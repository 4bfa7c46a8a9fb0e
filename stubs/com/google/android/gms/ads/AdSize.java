// Stand-in for AdMob's AdSize, which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * BANNER carries no width or height here, unlike AdMob's banner, which is 320x50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
