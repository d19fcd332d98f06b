/*
 * Stand-in for the Mobile Ads SDK's InterstitialAd (see MobileAds). loadAd makes it loaded only while
 * MobileAds serves, and calls no listener itself; show() uses the loaded ad up and tells the
 * listener it was opened, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener = new AdListener() {
    };
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = MobileAds.servingAds;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            // Both callbacks run within show(); the SDK reports onAdClosed only when the user
            // dismisses the ad.
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
