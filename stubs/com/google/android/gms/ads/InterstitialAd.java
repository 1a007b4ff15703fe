// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.InterstitialAd (no real ads, no network):
// it never has an ad ready.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
