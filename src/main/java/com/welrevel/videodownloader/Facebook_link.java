/*
 * Takes a page link from the clipboard or from a share intent, downloads that page on a background
 * task, and collects every quoted http address containing .mp4 from it into videoList. fetchLinks
 * checks the input and starts FetchPageTask. Its onPostExecute fills videoList and, when the
 * screen is started, calls filterAndPlay, which cleans the three lists and previews the first
 * video through startPlayer. showResults does the same cleaning but hands the lists to a
 * VideoDownloadDialog instead of playing. The player is released in onPause and onStop, and
 * isStarted with pendingResume hold back results that arrive while the screen is stopped.
 */
package com.welrevel.videodownloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.ui.PlayerView;

import utils.AppUtils;
import utils.UrlUtils;
import ads.AdBannerLoader;
import ads.AdUnitIds;
import ads.AdConstants;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Facebook_link extends AppCompatActivity {

    ProgressDialog loadingDialog;
    private Toolbar toolbar;
    RelativeLayout relativeLayout;
    TextView exampleText;
    EditText urlInput;
    Button downloadButton, resultsButton;
    /**
     * Raw body returned by the last FetchPageTask; it is empty when the request or the read
     * failed.
     */
    String pageSource = "";
    String description = "";
    /**
     * Set by fetchLinks to the first http or https address found in the text box before the
     * request is sent.
     */
    String inputUrl = "";
    /**
     * showResults and filterAndPlay replace each of these lists with a new filtered list, and
     * onPostExecute replaces videoList outright, so code must not keep a reference to an older
     * list.
     */
    ArrayList<String> videoList = new ArrayList<>();
    ArrayList<String> imageList = new ArrayList<>();
    ArrayList<String> m3u8List = new ArrayList<>();
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * elapsedRealtime of the last accepted download tap, used to drop taps that come within 2000
     * ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Starts true and is cleared by the player listener the first time playback reaches
     * STATE_ENDED.
     */
    private boolean autoPlay = true;
    private String adState = "false";
    private int unusedCounter;
    private LinearLayout linearLayout;
    boolean unusedFlag = false;
    private NestedScrollView scrollView;
    private LayoutAnimationController layoutAnimation;
    private RecyclerView recyclerView;
    private int mode = 1;
    private ProgressBar progressBar;
    private FrameLayout adFrame;
    CardView detailCard, ttCard;
    private View placeholderView;
    private Boolean fetched = false;
    /**
     * Static, so it is shared by every instance of this screen; onPostExecute adds one to it
     * whenever it is not 5, and this class never lowers it.
     */
    static int retryCount = 5;
    private int attempts = 0;
    /**
     * Address played by startPlayer; filterAndPlay sets it to the first video, and showResults
     * sets it to the fourth video when more than three exist.
     */
    String videoUrl;
    /**
     * isStarted is true between onStart and onStop; pendingResume marks a page result that arrived
     * while the screen was not started.
     */
    boolean isStarted, pendingResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_link);


        playerView = findViewById(R.id.player_view);
        detailCard = findViewById(R.id.detail);
        ttCard = findViewById(R.id.tt);
        resultsButton = findViewById(R.id.dn);
        // The results button is forced visible here, whatever the layout declares.
        resultsButton.setVisibility(View.VISIBLE);
        downloadButton = findViewById(R.id.btndl);
        urlInput = findViewById(R.id.webobo);
        exampleText = findViewById(R.id.example);

        // The action bar gets an up arrow, the title string and the face color; this is skipped
        // when the theme provides no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_faceapi));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.face)));
        }

        // ads
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // With ads set to 1, a random draw picks either a plain banner or, when admobNative is
            // on and the screen is wide enough, a native ad.
            try {

                Random random = new Random();
                // nextInt(2) returns 0 or 1, so each branch is taken about half the time.
                int val = random.nextInt(2);

                switch (val) {
                    case 0:
                        AdBannerLoader.loadBanner(this,
                                (LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;

                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The width goes through AppUtils.pxToDp and is reduced by 70; the
                            // result must reach 280, the width of the native ad asked for, so 360
                            // gives 290 and loads the native ad while 320 gives 250 and falls back
                            // to a banner.
                            screenWidth = (int) AppUtils.pxToDp(screenWidth, this);
                            screenWidth = screenWidth - 70;

                            if (screenWidth >= 280) {
                                AdBannerLoader.loadNativeAd(this,
                                        (LinearLayout) findViewById(R.id.unitads),
                                        new com.google.android.gms.ads.AdSize(280, 150));

                            } else {
                                AdBannerLoader.loadBanner(this,
                                        (LinearLayout) findViewById(R.id.unitads));
                            }

                        } else {
                            AdBannerLoader.loadBanner(this,
                                    (LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }

            } catch (Exception ex) {
                // Any exception in the choice above falls back to a plain banner; if that also
                // throws, the error is dropped.
                try {
                    AdBannerLoader.loadBanner(this,
                            (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {

            try {
                // Mode 2 starts the StartApp SDK with AdConstants.appId before adding its banner
                // view to the same container.
                com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);

                LinearLayout adLinear = findViewById(R.id.unitads);
                adLinear.addView(new com.startapp.android.publish.ads.banner.Banner(this));

            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                // Mode 3 places a banner of height 50 built from AdUnitIds.facebookBannerId and
                // starts loading it at once.
                AdView adView = new AdView(this, AdUnitIds.facebookBannerId, AdSize.BANNER_HEIGHT_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        // The two-argument fromHtml with a mode flag exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.facebook.com/XXXX.videos/XXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://www.facebook.com/XXXX.videos/XXXX"));
        }


        // One non-cancelable dialog is reused for every load; it closes on an invalid link or once
        // the results have been filtered.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps closer than 2000 ms to the last accepted one are ignored: a tap at 10500
                // after one at 9000 is dropped, and a tap at 11000 goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The link comes from the clipboard, not from typed text: the cleaned clipboard
                // text overwrites the field before fetchLinks reads it again.
                urlInput.setText(UrlUtils.cleanUrl(AppUtils.getClipboardText(Facebook_link.this)));
                inputUrl = urlInput.getText().toString();
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();
                fetchLinks();
            }
        });

        resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResults();
            }
        });


        //Interstitial Ad
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // Interstitial count shared through MainActivity statics. Each visit below
            // actionsBeforeAd adds one. At the threshold, an ad that is loaded is shown and the
            // count reset to 0; otherwise a load is requested and the count stays, so the next
            // visit tries again. Modes 2 and 3 follow the same scheme with their own SDKs.
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.adMobInterstitialAd.isLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adMobInterstitialAd.show();
                } else {
                    MainActivity.loadInterstitialAd();
                }
            } else {
                MainActivity.pageLoadsBeforeAd = MainActivity.pageLoadsBeforeAd + 1;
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
                MainActivity.pageLoadsBeforeAd = MainActivity.pageLoadsBeforeAd + 1;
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
                MainActivity.pageLoadsBeforeAd = MainActivity.pageLoadsBeforeAd + 1;
            }

        }

        // A link shared into the app is loaded at once. The extra is removed afterwards, so
        // onResume, which checks the same extra, does not fetch it a second time.
        if (getIntent().hasExtra("sharedurl")) {

            // extracting text from shared url
            // Retrieve the URL from message
            urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
            inputUrl = urlInput.getText().toString();
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            fetchLinks();
            getIntent().removeExtra("sharedurl");
        }
    }


    void fetchLinks() {

        // Old results and description are cleared before each request so nothing from an earlier
        // link can be shown.
        videoList.clear();
        imageList.clear();
        m3u8List.clear();
        description = "";

        // The keyboard is hidden from whichever view has focus; with no focused view this step is
        // skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        inputUrl = urlInput.getText().toString();
        String regex = "(http(s)?:\\/\\/[^\\s\"']+)";

        // An empty result from findFirstMatch counts as no address: the dialog is closed and a
        // toast shown, and no request is made.
        if (AppUtils.findFirstMatch(inputUrl, regex).isEmpty()) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            inputUrl = AppUtils.findFirstMatch(inputUrl, regex);
            // The task's three arguments are url, method and body; a GET sends an empty body.
            new FetchPageTask().execute(inputUrl, "get", "");
        }

    }


    private void showResults() {
        // Nulls and empty strings are removed first so the toLowerCase calls below never meet
        // null.
        imageList.removeAll(Arrays.asList(null, ""));
        videoList.removeAll(Arrays.asList(null, ""));
        m3u8List.removeAll(Arrays.asList(null, ""));

        ArrayList<String> newImgList = new ArrayList<>();

        if (imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {

                // Only entries starting with http in any case are kept; image addresses also pass
                // through AppUtils.unescape, while video and m3u8 entries are kept as they are.
                if (imageList.get(i).toLowerCase().startsWith("http")) {
                    newImgList.add(AppUtils.unescape(imageList.get(i)));
                }
            }
        }

        // The field now points at the new list; the older list is no longer touched.
        imageList = newImgList;

        ArrayList<String> newVidList = new ArrayList<>();

        for (int i = 0; i < videoList.size(); i++) {

            if (videoList.get(i).toLowerCase().startsWith("http")) {
                newVidList.add(videoList.get(i));
            }
        }

        videoList = newVidList;

        ArrayList<String> newm3u8List = new ArrayList<>();

        for (int i = 0; i < m3u8List.size(); i++) {

            if (m3u8List.get(i).toLowerCase().startsWith("http")) {
                newm3u8List.add(m3u8List.get(i));
            }
        }

        m3u8List = newm3u8List;

        // The loading dialog closes here whether or not anything was found.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        Log.i("videos", "download: " + videoList);
        if (videoList.size() > 0 || imageList.size() > 0 || m3u8List.size() > 0) {

            FragmentManager fm = getSupportFragmentManager();
            VideoDownloadDialog newFragment = new VideoDownloadDialog();

            Bundle data = new Bundle();
            data.putStringArrayList("imagelist", imageList);
            data.putStringArrayList("videolist", videoList);
            data.putStringArrayList("m3u8list", m3u8List);
            // The fourth video becomes videoUrl only when at least four exist; otherwise videoUrl
            // keeps its earlier value.
            if (videoList.size() > 3) {
                videoUrl = videoList.get(3);
            }

            // The description is cut to its first 200 characters before it is passed as desc.
            if (description.length() > 200) {
                description = description.substring(0, 200);
            }

            // The dialog reads its data from these argument keys: imagelist, videolist, m3u8list
            // and desc.
            data.putString("desc", description);
            newFragment.setArguments(data);

            try {
                newFragment.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    // If showing the dialog throws, an empty transaction is committed and the show
                    // is tried once more; a second failure ends in a toast.
                    fm.beginTransaction().commit();
                    newFragment.show(fm, "fragment_info");
                } catch (Exception ex) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }


    private void startPlayer() {
        playerView.setVisibility(View.VISIBLE);
        // The player of an earlier link is released before the new one is built.
        stopPlayer();
        // A new player is built on every call; the progressive source loads videoUrl as one file
        // over HTTP, with the app name in the user agent.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this)).build();
        playerView.setPlayer(player);
        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getResources().getString(R.string.app_name)))).createMediaSource(Uri.parse(videoUrl));
        // Preparing and then setting playWhenReady starts playback as soon as enough is buffered.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        // The detail card is shown with a fall-down animation; onResume checks its visibility to
        // decide whether to rebuild the player.
        detailCard.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_down);
        detailCard.startAnimation(animation);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When playback ends while autoPlay is still set, autoPlay is cleared so this runs
                // only once.
                if (playbackState == Player.STATE_ENDED && autoPlay) {
                    autoPlay = false;
                }
                // After its own check the listener calls the interface's default method.
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });

    }

    /**
     * Pauses, stops and releases the current player. The field is not cleared, so player stays
     * non-null after a release, and onResume checks that to rebuild.
     */
    private void stopPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }

    /**
     * Cleans the lists the same way showResults does, but previews the first video here instead of
     * opening the download dialog.
     */
    void filterAndPlay() {
        imageList.removeAll(Arrays.asList(null, ""));
        videoList.removeAll(Arrays.asList(null, ""));
        m3u8List.removeAll(Arrays.asList(null, ""));

        ArrayList<String> newImgList = new ArrayList<>();

        if (imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {

                if (imageList.get(i).toLowerCase().startsWith("http")) {
                    newImgList.add(AppUtils.unescape(imageList.get(i)));
                }
            }
        }

        imageList = newImgList;

        ArrayList<String> newVidList = new ArrayList<>();

        for (int i = 0; i < videoList.size(); i++) {

            if (videoList.get(i).toLowerCase().startsWith("http")) {
                newVidList.add(videoList.get(i));
            }
        }

        videoList = newVidList;

        ArrayList<String> newm3u8List = new ArrayList<>();

        for (int i = 0; i < m3u8List.size(); i++) {

            if (m3u8List.get(i).toLowerCase().startsWith("http")) {
                newm3u8List.add(m3u8List.get(i));
            }
        }

        m3u8List = newm3u8List;

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        if (videoList.size() > 0 || imageList.size() > 0 || m3u8List.size() > 0) {

            // The first remaining video becomes the preview source.
            videoUrl = videoList.get(0);

            // The preview starts only while the text field holds something; otherwise a toast asks
            // for a link.
            if (!urlInput.getText().toString().equals("")) {
                startPlayer();
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } else {
                Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
            }

            // The description is cut to 200 characters, as in showResults.
            if (description.length() > 200) {
                description = description.substring(0, 200);
            }


        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Background HTTP fetch. Its parameters are url, method ("get" or "post" in any case) and a
     * body that is sent only for post. It returns the response text, or an empty string when the
     * request or read fails.
     */
    private class FetchPageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The worker thread's StrictMode policy is set to permitAll before any network call.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder response = new StringBuilder("");

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod(strings[1].toUpperCase());
                httpConn.setReadTimeout(5500);
                httpConn.setConnectTimeout(5500);
                // Sends a desktop browser User-Agent on the first request.
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpConn.setUseCaches(false);

                httpConn.setInstanceFollowRedirects(true);
                // setFollowRedirects is static, so it changes the default for every
                // HttpURLConnection in the process, not just this one.
                httpConn.setFollowRedirects(true);

                // getResponseCode sends the request and blocks until the status line arrives or a
                // timeout fires.
                int status = httpConn.getResponseCode();
                // Despite its name, redirect is true when the first response is 200 OK. Only a
                // 301, 302 or 303 is followed here, and only one hop. Both connections get 5500 ms
                // read and connect timeouts.
                boolean redirect = (status == HttpURLConnection.HTTP_OK);

                if (!redirect) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        // get redirect url from "location" header field
                        String newUrl = httpConn.getHeaderField("Location");
                        // The first connection is closed before the request is sent again to the
                        // Location target.
                        httpConn.disconnect();

                        // open the new connections again
                        httpConn = (HttpURLConnection) new URL(newUrl).openConnection();
                        httpConn.setRequestMethod(strings[1].toUpperCase());
                        httpConn.setReadTimeout(5500);
                        httpConn.setConnectTimeout(5500);
                        httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        httpConn.setUseCaches(false);

                        httpConn.setInstanceFollowRedirects(true);
                        httpConn.setFollowRedirects(true);
                    }
                }
                // For post, the body is written with writeBytes, which keeps only the low byte of
                // each char, and response lines are joined with no separator; get keeps a newline
                // after each line.
                if (strings[1].toLowerCase().equals("post")) {

                    try {

                        httpConn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                        wr.writeBytes(strings[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                    } catch (Exception e) {
                        // Any failure while writing or reading returns an empty string rather than
                        // a partial body, and the connection is still closed by finally.
                        return "";
                    } finally {
                        httpConn.disconnect();
                    }

                } else {
                    try {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                            response.append("\n");
                        }
                        reader.close();

                    } catch (Exception e) {
                        return "";
                    } finally {
                        httpConn.disconnect();
                    }
                }

            } catch (IOException e) {

                // An IOException from opening the connection or reading the status is only logged,
                // and the task returns the still-empty response.
                e.printStackTrace();
            }

            return response.toString();
        }


        @Override
        protected void onPostExecute(String result) {


            super.onPostExecute(result);
            // Runs on the main thread, so views and the lists can be changed here.
            pageSource = result;

            // FOR VIDEOS
            // The whole video list is replaced with every quoted string that starts with http and
            // contains .mp4, taken from the unescaped page. The surrounding quotes are not part of
            // the capture.
            videoList = AppUtils.findAllMatches(AppUtils.unescape(pageSource), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");

            // The page can finish loading while this screen is stopped. In that case the result is
            // only flagged through pendingResume, and onResume replays filterAndPlay once the
            // screen is started again. Both flags belong to this instance of the activity.
            if (isStarted) {
                // The static retryCount goes up by one for each result that arrives while it is
                // not 5.
                if (retryCount != 5) {
                    retryCount = retryCount + 1;
                }
                filterAndPlay();
            } else {
                pendingResume = true;
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.facebook_link_menu, menu);
        // Returning true shows the menu.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Home hides the keyboard and closes the screen; the go item asks AppUtils.openApp to open
        // the app with the given package id.
        switch (id) {
            case android.R.id.home:

                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;

            case R.id.go:

                AppUtils.openApp("com.facebook.katana", getApplicationContext());
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The player is released whenever the screen leaves the foreground.
        stopPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview player released on pause is built again.
        if (player != null && detailCard.getVisibility() == View.VISIBLE) {
            startPlayer();
        }
        try {


            // The same shared-link handling as onCreate. Because onCreate removes the extra, a
            // link is loaded here only when the extra is still present.
            if (getIntent().hasExtra("sharedurl")) {

                // extracting text from shared url
                // Retrieve the URL from message
                urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                inputUrl = urlInput.getText().toString();
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();
                fetchLinks();
                getIntent().removeExtra("sharedurl");
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

        // The non-short-circuit & still needs both flags true. It replays a result that arrived
        // while the screen was stopped and clears the flag first, so the result is replayed once.
        if (isStarted & pendingResume) {
            pendingResume = false;
            filterAndPlay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before onResume runs, so a result that arrives after this is handled at once.
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, incoming page results are deferred through pendingResume, and the player
        // is released.
        isStarted = false;
        stopPlayer();
    }

}
