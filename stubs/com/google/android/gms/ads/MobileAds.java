/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt). It serves no ad unless a
 * test's own call to setServingAds(true) switches it to serve.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static boolean servingAds = false;

    public static void initialize(Context context, String applicationCode) {
    }

    /** For tests only: whether loadAd makes an interstitial loaded. */
    public static void setServingAds(boolean serving) {
        servingAds = serving;
    }
}
