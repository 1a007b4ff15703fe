/*
 * Opens each downloader screen under Robolectric and checks its ad wiring. Every screen in SCREENS
 * must put exactly one AdView into its unitads slot. Opening a screen must advance MainActivity's
 * shared page-load counter, and an interstitial is asked for only once that counter has reached
 * actionsBeforeAd. CountingInterstitial shadows InterstitialAd.loadAd so each request is counted
 * instead of sent.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * instrumentedPackages lets Robolectric shadow classes in the ads package, which the
 * CountingInterstitial shadow needs before it can take effect.
 */
@Config(instrumentedPackages = "com.google.android.gms.ads", shadows = AdsTest.CountingInterstitial.class)
public class AdsTest extends AppTest {

    /** Counts the interstitial loads the screens ask for. */
    @Implements(InterstitialAd.class)
    public static class CountingInterstitial {
        /**
         * Static because each screen builds its own InterstitialAd; the loop below sets it back to
         * 0 before each screen it measures.
         */
        static int loads;

        @Implementation
        public void loadAd(AdRequest request) {
            loads++;
        }
    }

    static final Class<?>[] SCREENS = {Facebook_link.class, vimeo.class, dailymotion.class, instaapi.class,
            instarepost_1.class, tumblr.class, tweetapi.class};

    @Test
    public void everyDownloaderOpensWithABanner() {
        assertEquals("1", app.getString(R.string.ads));
        for (Class<?> screen : SCREENS) {
            LinearLayout slot = open(screen).findViewById(R.id.unitads);
            assertEquals(screen.getSimpleName(), 1, slot.getChildCount());
            assertTrue(screen.getSimpleName(), slot.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void openingCountsUpThenAsksForAnInterstitial() {
        MainActivity.actionsBeforeAd = 3;
        for (Class<?> screen : SCREENS) {
            if (screen == instarepost_1.class) {
                continue; // counts when its post is fetched, not when it opens
            }
            // Trace: the counter starts at 1, below actionsBeforeAd 3, so opening only bumps it to
            // 2. At 3 the open asks for one interstitial and the counter stays at 3.
            MainActivity.pageLoadsBeforeAd = 1;
            CountingInterstitial.loads = 0;
            open(screen);
            assertEquals(screen.getSimpleName(), 2, MainActivity.pageLoadsBeforeAd);
            assertEquals(0, CountingInterstitial.loads);

            MainActivity.pageLoadsBeforeAd = 3;
            open(screen);
            assertEquals(screen.getSimpleName(), 3, MainActivity.pageLoadsBeforeAd);
            assertEquals(screen.getSimpleName(), 1, CountingInterstitial.loads);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Class<?> screen) {
        return open((Class<? extends Activity>) screen, new Intent(app, screen));
    }
}
