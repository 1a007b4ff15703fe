/*
 * An activity that takes a link from the clipboard or from a "sharedurl" intent extra and fetches
 * that page over HTTP in a background task. It pulls og:video and og:image URLs and a caption out
 * of the HTML with regexes. It previews the first result in an ExoPlayer view or an image view.
 * The two download buttons call showResults, which filters the URL lists and passes them to
 * VideoDownloadDialog in a Bundle. A fetch that finishes while the activity is stopped is parked
 * through pendingLoad until onResume runs processResults. The player is released on pause, on stop
 * and before each new playback, and onCreate also sets up ads chosen by the ads string resource.
 */
package com.welrevel.videodownloader;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import ads.AdBannerLoader;
import ads.AdConstants;
import ads.AdUnitIds;
import utils.AppUtils;
import utils.UrlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class instaapi extends AppCompatActivity {
    CardView containerCard;
    CardView imageCard;
    CardView videoCard;
    Button downloadButton;
    Button downloadImageButton;
    Button downloadVideoButton;
    EditText urlInput;
     TextView exampleText;
    private SimpleExoPlayer player;
    private ImageView previewImage;
    private PlayerView videoView;
    /**
     * Raw response body of the last fetch, written only by onPostExecute and then scanned by its
     * regexes.
     */
    String pageHtml = "";
    /**
     * First caption match from the page. It is cut to 200 characters before it is shown or passed
     * to the dialog.
     */
    String caption = "";
    String inputUrl = "";
     ProgressDialog progressDialog;
    /**
     * Address the preview uses: the first video URL if there is one, otherwise the first image
     * URL. playVideo and showImage read it.
     */
    String currentUrl;
    /**
     * These three lists are emptied by fetchPage and refilled by onPostExecute. The filtering
     * steps replace them with new lists instead of editing them in place.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * Static, so every instance of the activity shares it. onPostExecute increments it only while
     * it differs from 5.
     */
    static int reloadCount = 5;
    /**
     * isStarted and pendingLoad belong to this instance of the activity. onStart and onStop toggle
     * isStarted, and the fetch result is deferred by checking it.
     */
    boolean isStarted = false;
    /**
     * Set by onPostExecute when a result arrives while the activity is stopped. onResume clears it
     * and runs processResults once.
     */
    boolean pendingLoad = false;
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> m3u8Urls = new ArrayList<>();
    /**
     * elapsedRealtime in milliseconds of the last accepted tap on downloadButton. A tap at 11500
     * after one at 10000 is 1500 ms apart, which is under 2000, so it is dropped.
     */
    private long lastClickTime = 0;
    /**
     * Starts true. The player listener sets it to false the first time playback reaches
     * STATE_ENDED.
     */
    private boolean shouldRestart = true;

    /**
     * Both branches of the id check do the same work for their button. They drop empty entries,
     * keep http entries, dismiss the progress dialog, and open VideoDownloadDialog with the lists
     * under imagelist, videolist and m3u8list and the caption under desc, or show a toast when
     * nothing is left.
     */
    private void showResults(View v) {
        if (v.getId() == R.id.download_image) {
            // removeAll with this list removes every null and every empty string. It has to run
            // before the loops below, because toLowerCase on a null entry would throw.
            imageUrls.removeAll(Arrays.asList(null, ""));
            videoUrls.removeAll(Arrays.asList(null, ""));
            m3u8Urls.removeAll(Arrays.asList(null, ""));

            ArrayList<String> imageUrlWithoutBlob = new ArrayList<>();
            if (imageUrls.size() > 0) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    // Only entries starting with "http", in any case, are kept, which covers
                    // https. This drops blob: and other non-network schemes. Image URLs also pass
                    // through unescape.
                    if (imageUrls.get(i).toLowerCase().startsWith("http")) {
                        imageUrlWithoutBlob.add(AppUtils.unescape(imageUrls.get(i)));
                    }
                }
            }
            // The field is pointed at the filtered copy, so the dialog and later calls see only
            // the kept entries.
            imageUrls = imageUrlWithoutBlob;
            // Video entries are kept as they are, without the unescape that image entries get.
            ArrayList<String> videoUrlWithoutBlob = new ArrayList<>();
            for (int i = 0; i < videoUrls.size(); i++) {
                if (videoUrls.get(i).toLowerCase().startsWith("http")) {
                    videoUrlWithoutBlob.add(videoUrls.get(i));
                }
            }
            videoUrls = videoUrlWithoutBlob;

            ArrayList<String> m3u8UrlWithoutBlob = new ArrayList<>();
            for (int i = 0; i < m3u8Urls.size(); i++) {
                if (m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                    m3u8UrlWithoutBlob.add(m3u8Urls.get(i));
                }
            }
            m3u8Urls = m3u8UrlWithoutBlob;
            // The dialog is dismissed before either the result dialog or the no-result toast
            // appears, so the loading spinner never stays on top.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // The dialog opens if any one of the three lists has an entry. Only when all three are
            // empty is the toast shown.
            if (videoUrls.size() > 0 || imageUrls.size() > 0 || m3u8Urls.size() > 0) {

                androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
                VideoDownloadDialog dialog = new VideoDownloadDialog();

                Bundle extras = new Bundle();
                extras.putStringArrayList("imagelist", imageUrls);
                extras.putStringArrayList("videolist", videoUrls);
                extras.putStringArrayList("m3u8list", m3u8Urls);
                // currentUrl prefers the first video and falls back to the first image.
                if (videoUrls.size() > 0)
                    currentUrl = videoUrls.get(0);
                else
                    currentUrl = imageUrls.get(0);
                // A 250-character caption keeps characters 0 to 199, so the desc extra is at most
                // 200 characters long.
                if (caption.length() > 200)
                    caption = caption.substring(0, 200);
                extras.putString("desc", caption);
                dialog.setArguments(extras);


                // If show throws, an empty transaction is committed and show is tried once more. A
                // failure at either step ends in a toast instead of a crash.
                try {
                    dialog.show(manager, "fragment_info");
                } catch (Exception e) {
                    try {
                        manager.beginTransaction().commit();
                    } catch (Exception ex) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // retry showing the dialog once the transaction went through
                    try {
                        dialog.show(manager, "fragment_info");
                    } catch (Exception ex) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
            }
        } else {

            // The same filtering and dialog steps, reached from downloadVideoButton.
            imageUrls.removeAll(Arrays.asList(null, ""));
            videoUrls.removeAll(Arrays.asList(null, ""));
            m3u8Urls.removeAll(Arrays.asList(null, ""));

            ArrayList<String> imageUrlWithoutBlob = new ArrayList<>();
            if (imageUrls.size() > 0) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    if (imageUrls.get(i).toLowerCase().startsWith("http")) {
                        imageUrlWithoutBlob.add(AppUtils.unescape(imageUrls.get(i)));
                    }
                }
            }
            imageUrls = imageUrlWithoutBlob;
            ArrayList<String> videoUrlWithoutBlob = new ArrayList<>();
            for (int i = 0; i < videoUrls.size(); i++) {
                if (videoUrls.get(i).toLowerCase().startsWith("http")) {
                    videoUrlWithoutBlob.add(videoUrls.get(i));
                }
            }
            videoUrls = videoUrlWithoutBlob;

            ArrayList<String> m3u8UrlWithoutBlob = new ArrayList<>();
            for (int i = 0; i < m3u8Urls.size(); i++) {
                if (m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                    m3u8UrlWithoutBlob.add(m3u8Urls.get(i));
                }
            }
            m3u8Urls = m3u8UrlWithoutBlob;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (videoUrls.size() > 0 || imageUrls.size() > 0 || m3u8Urls.size() > 0) {

                androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
                VideoDownloadDialog dialog = new VideoDownloadDialog();

                Bundle extras = new Bundle();
                extras.putStringArrayList("imagelist", imageUrls);
                extras.putStringArrayList("videolist", videoUrls);
                extras.putStringArrayList("m3u8list", m3u8Urls);
                if (videoUrls.size() > 0)
                    currentUrl = videoUrls.get(0);
                else
                    currentUrl = imageUrls.get(0);
                if (caption.length() > 200)
                    caption = caption.substring(0, 200);
                extras.putString("desc", caption);
                dialog.setArguments(extras);


                try {
                    dialog.show(manager, "fragment_info");
                } catch (Exception e) {
                    try {
                        manager.beginTransaction().commit();
                    } catch (Exception ex) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // retry showing the dialog once the transaction went through
                    try {
                        dialog.show(manager, "fragment_info");
                    } catch (Exception ex) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds a fresh SimpleExoPlayer with a DefaultTrackSelector, attaches it to the PlayerView
     * and streams currentUrl as a progressive source. processResults and onResume dismiss the
     * progress dialog right after this returns, so the spinner only covers setup.
     */
    private void playVideo() {
        videoView.setVisibility(View.VISIBLE);
        // Shown here and dismissed by the caller, so the dialog must already exist, which onCreate
        // ensures.
        progressDialog.show();
        // The player of an earlier link is released before the new one is built.
        releasePlayer();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this);
        // Replaces the field, so later calls to releasePlayer act on this new instance.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        videoView.setPlayer(player);
        // The data source sends a user agent built from the app name resource.
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(
                this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
        // currentUrl is loaded as a single progressive file. The m3u8 list is not used for the
        // preview.
        com.google.android.exoplayer2.source.ProgressiveMediaSource videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(currentUrl));

        //Prepare the player with the source.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        // The video card is shown and the image card hidden, so only one preview is visible at a
        // time.
        videoCard.setVisibility(View.VISIBLE);
        imageCard.setVisibility(View.GONE);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.item_animation_fall_down);
        videoCard.startAnimation(slide);
        // The listener is added to each new player. Its only effect is to clear shouldRestart when
        // playback ends.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED && shouldRestart) {
                    shouldRestart = false;
                }
            }
        });
    }

    /**
     * This is called from onPause, onStop and playVideo, and does nothing while no player has been
     * created.
     */
    private void releasePlayer() {
        // The field keeps the released instance and is not set to null. That is why player != null
        // in onResume means a preview has been played before.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }

    /**
     * Shows the image card, hides the video card and has Picasso load currentUrl into previewImage
     * asynchronously. The caller dismisses the progress dialog right away, before the image may
     * have arrived.
     */
    private void showImage() {
        progressDialog.show();
        imageCard.setVisibility(View.VISIBLE);
        videoCard.setVisibility(View.GONE);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.item_animation_fall_down);
        imageCard.startAnimation(slide);
        com.squareup.picasso.Picasso.get()
                .load(currentUrl)
                .into(previewImage);
    }


    /**
     * Resets the result state and hides the keyboard, then takes the first http or https link out
     * of the input text. It starts PageFetchTask when a link is found, or dismisses the caller's
     * progress dialog and shows a toast when none is.
     */
    void fetchPage() {
        // The lists and caption are cleared first, so a failed or empty fetch can't leave results
        // from the previous link.
        videoUrls.clear();
        imageUrls.clear();
        m3u8Urls.clear();
        caption = "";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        inputUrl = urlInput.getText().toString();
        // The pattern matches http or https, then "://", then a run of characters up to the first
        // whitespace or quote. Text with words around a link gives back just the link. An empty
        // result is treated as no match.
        if (AppUtils.findFirstMatch(inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            inputUrl = AppUtils.findFirstMatch(inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)");
            // The arguments are address, method and body. "get" is uppercased in doInBackground,
            // and the empty body is used only for post.
            new PageFetchTask().execute(new String[]{inputUrl, "get", ""});
        }
    }

    /**
     * Runs on the main thread after a fetch. It applies the same filtering as showResults, then
     * previews the first video with playVideo or else the first image with showImage instead of
     * opening the dialog.
     */
    void processResults() {
        imageUrls.removeAll(Arrays.asList(null, ""));
        videoUrls.removeAll(Arrays.asList(null, ""));
        m3u8Urls.removeAll(Arrays.asList(null, ""));

        ArrayList<String> imageUrlWithoutBlob = new ArrayList<>();
        if (imageUrls.size() > 0) {
            for (int i = 0; i < imageUrls.size(); i++) {
                if (imageUrls.get(i).toLowerCase().startsWith("http")) {
                    imageUrlWithoutBlob.add(AppUtils.unescape(imageUrls.get(i)));
                }
            }
        }
        imageUrls = imageUrlWithoutBlob;
        ArrayList<String> videoUrlWithoutBlob = new ArrayList<>();
        for (int i = 0; i < videoUrls.size(); i++) {
            if (videoUrls.get(i).toLowerCase().startsWith("http")) {
                videoUrlWithoutBlob.add(videoUrls.get(i));
            }
        }
        videoUrls = videoUrlWithoutBlob;

        ArrayList<String> m3u8UrlWithoutBlob = new ArrayList<>();
        for (int i = 0; i < m3u8Urls.size(); i++) {
            if (m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                m3u8UrlWithoutBlob.add(m3u8Urls.get(i));
            }
        }
        m3u8Urls = m3u8UrlWithoutBlob;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (videoUrls.size() > 0 || imageUrls.size() > 0 || m3u8Urls.size() > 0) {

            if (videoUrls.size() > 0) {
                currentUrl = videoUrls.get(0);
                // An empty input field stops the preview even when results exist, and shows a
                // toast instead.
                if (urlInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
                } else {
                    playVideo();
                    // playVideo shows the progress dialog again, so it is dismissed here once
                    // setup has returned.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                currentUrl = imageUrls.get(0);
                if (urlInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
                } else {
                    showImage();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            // The caption is trimmed here too, so the stored value stays within 200 characters
            // before any button is pressed.
            if (caption.length() > 200)
                caption = caption.substring(0, 200);

        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets up the layout, action bar, ads, views and listeners. It then counts this opening toward
     * an interstitial ad and, if the activity was started with a shared link, fetches it at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.insta);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_instaapi));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.insta)));
        }
        // The ads string resource chooses the ad setup. "1" picks at random between a banner and a
        // native ad, "2" adds a StartApp banner, "3" adds a Facebook banner, and any other value
        // adds none.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            Random randomInteger = new Random();
            // nextInt(2) returns 0 or 1, so each case is chosen about half the time.
            int i = randomInteger.nextInt(2);
            switch (i) {
                case 0:
                    try {
                        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                    } catch (Exception e) {
                        try {
                            AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                    break;
                case 1:
                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The native ad needs 280 dp plus a 70 dp margin. If pxToDp gives 360,
                            // then 290 is at least 280 and the native ad loads. If it gives 320,
                            // then 250 is too small and a banner loads.
                            if (AppUtils.pxToDp(width, this) - 70 >= 280) {
                                AdBannerLoader.loadNativeAd(this, (LinearLayout) findViewById(R.id.unitads),
                                        new com.google.android.gms.ads.AdSize(280, 150));
                            } else {
                                AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        } else
                            AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));

                    } catch (Exception e) {
                        try {
                            AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }

                    break;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);
                com.startapp.android.publish.ads.banner.Banner ad = new com.startapp.android.publish.ads.banner.Banner(instaapi.this);
                LinearLayout layout = (LinearLayout) findViewById(R.id.unitads);
                layout.addView(ad);

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }


        }
        exampleText = findViewById(R.id.example);
        // The overload of Html.fromHtml that takes a flag exists only from API level N (24), so
        // older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.instagram.com/p/XXXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.instagram.com/p/XXXXXXXX"));
        }

        previewImage = (ImageView) findViewById(R.id.player_view_image);
        videoView = (PlayerView) findViewById(R.id.player_view_video);
        containerCard = (CardView) findViewById(R.id.tt);
        imageCard = (CardView) findViewById(R.id.detail_image);
        videoCard = (CardView) findViewById(R.id.detail_video);
        downloadImageButton = (Button) findViewById(R.id.download_image);
        downloadVideoButton = (Button) findViewById(R.id.download_video);
        downloadButton = (Button) findViewById(R.id.btndl);
        urlInput = (EditText) findViewById(R.id.webobo);
        exampleText = findViewById(R.id.example);
        // One non-cancelable dialog is shared by the fetch, the preview and the result steps. Each
        // of them shows or dismisses this same instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);


        // Fills the input from the clipboard after UrlUtils.cleanUrl, shows the loading dialog and
        // fetches. A second tap within 2000 ms of the last accepted one does nothing.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - instaapi.this.lastClickTime < 2000) {
                    return;
                }
                instaapi.this.lastClickTime = SystemClock.elapsedRealtime();
                urlInput.setText(UrlUtils.cleanUrl(AppUtils.getClipboardText(instaapi.this)));
                inputUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                fetchPage();
            }
        });

        // Both download buttons share showResults, which checks the view id to choose its branch.
        downloadVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showResults(view);
            }
        });

        downloadImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showResults(view);
            }
        });

        // MainActivity.pageLoadsBeforeAd counts openings of this screen. With actionsBeforeAd at 3
        // and the counter at 0, three openings raise it to 3, and the fourth shows the
        // interstitial and resets it to 0 if the ad is loaded. If the ad is not loaded, it only
        // starts loading, and the counter stays at 3 so the next opening tries again.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.adMobInterstitialAd.isLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adMobInterstitialAd.show();
                } else {
                    MainActivity.loadInterstitialAd();
                }
            } else {
                MainActivity.pageLoadsBeforeAd++;
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.adManager.isReady()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adManager.showAd();
                } else {
                    MainActivity.adManager.loadAd(com.startapp.android.publish.adsCommon.StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                MainActivity.pageLoadsBeforeAd++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.facebookInterstitialAd.isAdLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.facebookInterstitialAd.show();
                } else {
                    MainActivity.facebookInterstitialAd.loadAd();
                }
            } else {
                MainActivity.pageLoadsBeforeAd++;
            }
        }
        // The extra is removed after use, so the check in onResume, which runs right after
        // onCreate, does not fetch the same link a second time.
        if (getIntent().hasExtra("sharedurl")) {
            urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
            inputUrl = urlInput.getText().toString();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            fetchPage();
            getIntent().removeExtra("sharedurl");
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.instagram_menu, menu);
        return true;
    }

    /**
     * The go item asks AppUtils.openApp for the package named in the call. Home hides the keyboard
     * before finishing, so it doesn't stay open over the previous screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.go:
                AppUtils.openApp("com.instagram.android", getApplicationContext());
                return true;
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs one HTTP request off the main thread. args[0] is the address, args[1] the method name,
     * and args[2] a body written only for post. It returns the body text, or an empty string on
     * failure, to onPostExecute.
     */
    private class PageFetchTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            // A permit-all thread policy is set for the worker thread before the network calls.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder stringBuilder = new StringBuilder();
            try {
                URL url = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(args[1].toUpperCase());
                // Connecting and each read may take up to 5500 ms before a timeout exception,
                // which leads to an empty result.
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // getResponseCode sends the request. For a GET, the later getInputStream reads
                // this same response.
                int status = conn.getResponseCode();
                boolean redirect = false;
                // Only 302, 301 and 303 count as redirects here. HttpURLConnection does not follow
                // a redirect that switches between http and https by itself, so such a response
                // comes back as one of these codes.
                if (status != HttpURLConnection.HTTP_OK && (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)) {
                    redirect = true;
                }
                if (redirect) {
                    // Only one redirect hop is followed by hand. The second connection gets the
                    // same 5500 ms read and connect timeouts. Headers are set again because
                    // request properties do not carry over to a new connection object.
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(location).openConnection();
                    conn.setRequestMethod(args[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // In the post branch, lines are joined without separators. The get branch adds
                // "\n" after each line. The regexes in onPostExecute work within single attribute
                // values either way.
                if (args[1].toLowerCase().equals("post")) {
                    try {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(args[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while (true) {
                            String line = rd.readLine();
                            if (line == null) {
                                break;
                            }
                            stringBuilder.append(line);
                        }
                        rd.close();
                    } catch (Exception e) {
                        conn.disconnect();
                        return "";
                    } catch (Throwable th) {
                        conn.disconnect();
                        throw th;
                    }
                } else {
                    try {
                        BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while (true) {
                            String line2 = rd2.readLine();
                            if (line2 == null) {
                                break;
                            }
                            stringBuilder.append(line2);
                            stringBuilder.append("\n");
                        }
                        rd2.close();
                    } catch (Exception e2) {
                        conn.disconnect();
                        return "";
                    } catch (Throwable th2) {
                        conn.disconnect();
                        throw th2;
                    }
                }
                conn.disconnect();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            return stringBuilder.toString();
        }

        /**
         * Runs on the main thread. It fills the lists from meta tags whose property attribute
         * comes directly before content, and the caption from the first "caption": "..." pair. It
         * then either handles the results at once or defers them to onResume.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pageHtml = result;
            videoUrls = AppUtils.findAllMatches(pageHtml, "property=\"og:video\" content=\"([^\"]+)\"");
            imageUrls = AppUtils.findAllMatches(pageHtml, "property=\"og:image\" content=\"([^\"]+)\"");
            caption = AppUtils.findFirstMatch(pageHtml, "\"caption\": \"([^\"]+)\"");
            // Handling the results opens the preview, so it waits until the activity is started.
            // onResume picks up a deferred result through pendingLoad.
            if (isStarted) {
                if (reloadCount != 5) {
                    reloadCount++;
                }
                processResults();

            } else {
                pendingLoad = true;
            }
        }
    }


    /**
     * The player is released when the screen loses focus, so playback and decoders don't keep
     * running in the background.
     */
    public void onPause() {
        super.onPause();
        releasePlayer();
    }


    /**
     * On return, it rebuilds a released preview, handles any shared-link extra still present, and
     * runs results that arrived while the activity was stopped.
     */
    public void onResume() {
        super.onResume();
        // The preview player released on pause is built again, unless a fetch is still loading.
        if (player != null && videoCard.getVisibility() == View.VISIBLE && !progressDialog.isShowing()) {
            playVideo();
            progressDialog.dismiss();
        }
        try {
            if (getIntent().hasExtra("sharedurl")) {
                urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                inputUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                fetchPage();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // onStart runs before onResume, so isStarted is true here, and a parked result is
        // processed exactly once because pendingLoad is cleared first.
        if (isStarted & pendingLoad) {
            pendingLoad = false;
            processResults();
        }
    }


    /**
     * Marks the activity as able to show results. onPostExecute checks this flag.
     */
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    /**
     * After this, onPostExecute parks results instead of showing them. The player is released
     * again in case it was rebuilt after the pause.
     */
    protected void onStop() {
        super.onStop();
        isStarted = false;
        releasePlayer();
    }
}
