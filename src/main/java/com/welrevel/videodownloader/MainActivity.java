/*
 * Home screen that fills the shared static state, wires each button to its screen, and routes
 * shared links. onCreate stores the preferences and a fresh download id list in static fields,
 * builds the three interstitial objects, then binds the buttons. The stories button checks the
 * stored intro flag, and a SEND intent picks a downloader by the words found in its text.
 */
package com.welrevel.videodownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

import ads.AdUnitIds;

public class MainActivity extends AppCompatActivity {

    /**
     * Both are null until onCreate runs, and each new onCreate replaces them, so the download id
     * list restarts empty.
     */
    public static SharedPreferences prefs;
    public static ArrayList<Long> queuedDownloadIds;

    //ads: an interstitial is asked for once pageLoadsBeforeAd reaches actionsBeforeAd
    public static int pageLoadsBeforeAd = 0;
    public static int actionsBeforeAd = 3;
    public static InterstitialAd adMobInterstitialAd;
    public static StartAppAd adManager;
    public static com.facebook.ads.InterstitialAd facebookInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        queuedDownloadIds = new ArrayList<>();

        // The interstitial objects are bound to this activity instance; loadInterstitialAd needs
        // adMobInterstitialAd set here first.
        adMobInterstitialAd = new InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(AdUnitIds.admobInterstitialId);
        adManager = new StartAppAd(this);
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, AdUnitIds.facebookInterstitialId);

        setContentView(R.layout.main);

        openOnClick(R.id.btn_facebook, Facebook_link.class);
        openOnClick(R.id.btn_vimeo, vimeo.class);
        openOnClick(R.id.btn_dailymotion, dailymotion.class);
        openOnClick(R.id.btn_instaapi, instaapi.class);
        openOnClick(R.id.btn_instarepost, instarepost_1.class);
        openOnClick(R.id.btn_tumblr, tumblr.class);
        openOnClick(R.id.btn_tweetapi, tweetapi.class);
        openOnClick(R.id.btn_settings, SettingsActivity.class);
        // The intro is shown until its Done or Skip stores intro=true.
        findViewById(R.id.btn_stories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key defaults to false, so a first run opens IntroActivity.
                if (prefs.getBoolean("intro", false)) {
                    startActivity(new Intent(MainActivity.this, getaway.class));
                } else {
                    startActivity(new Intent(MainActivity.this, IntroActivity.class));
                }
            }
        });

        // Text shared into the app goes to the downloader of the site it names, as "sharedurl".
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            // Lowercased only for matching; the original text is passed on, and a null text
            // matches nothing and ends in the toast.
            String site = text == null ? "" : text.toLowerCase();
            Class<?> downloader = null;
            // The first match wins, so text naming both facebook and vimeo opens Facebook_link.
            if (site.contains("facebook") || site.contains("fb.watch")) {
                downloader = Facebook_link.class;
            } else if (site.contains("vimeo")) {
                downloader = vimeo.class;
            } else if (site.contains("dailymotion")) {
                downloader = dailymotion.class;
            } else if (site.contains("instagram")) {
                downloader = instaapi.class;
            } else if (site.contains("tumblr")) {
                downloader = tumblr.class;
            } else if (site.contains("twitter") || site.matches("(?s).*\\bx\\.com/.*")) {
                downloader = tweetapi.class;
            }
            if (downloader != null) {
                startActivity(new Intent(this, downloader).putExtra("sharedurl", text));
            } else {
                Toast.makeText(this, "This link is not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the object built in onCreate, so it fails if called before any MainActivity was
     * created.
     */
    public static void loadInterstitialAd() {
        adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * screen is final so the anonymous listener can capture it.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
