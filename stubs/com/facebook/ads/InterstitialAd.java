// Stand-in for the Facebook Audience Network class com.facebook.ads.InterstitialAd (no real ads, no network):
// it never has an ad ready.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
