/*
 * Lets the user paste or share a video page link, fetches the host's embed player page off the UI
 * thread, pulls the video file URLs, poster image and description out of it, previews the first
 * video in an ExoPlayer view, and hands the results to a bottom-sheet dialog. The download button,
 * or a "sharedurl" intent extra, fills urlInput and calls startFetch, which turns the link into an
 * embed URL and runs PageFetchTask. The task's onPostExecute fills imageList, videoList and
 * description, then calls playIfReady, or defers that call through fetchPendingResume to onResume
 * if the activity is stopped. showResults filters the same lists again and opens the dialog. The
 * player is released in onPause and onStop and rebuilt in onResume, while onCreate also loads a
 * banner and steps the interstitial counter kept in MainActivity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.AdBannerLoader;
import ads.AdConstants;
import ads.AdUnitIds;
import utils.AppUtils;
import utils.UrlUtils;

public class vimeo extends AppCompatActivity {

    //Player
    private SimpleExoPlayer player;
    /**
     * player stays null until the first startPlayer; releasePlayer releases it but keeps the
     * reference, which onResume tests to decide whether to rebuild the preview.
     */
    private PlayerView playerView;

    //Layouts
    CardView detailCard;
    CardView infoCard;

    //Views
    Button downloadButton;
    Button showResultsButton;

    EditText urlInput;

    ProgressDialog progressDialog;
    TextView exampleText;

    //ads
    static com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Starts at 10; onPostExecute adds one only when it is not already 10, so from its starting
     * value it stays at 10.
     */
    static int adCounter = 10;

    public static ArrayList<Long> idList = new ArrayList<>();

    //Variables
    String videoUrl;
    /**
     * Holds the last response body from PageFetchTask, which is "" when the read fails.
     */
    String pageHtml = "";
    String description = "";
    String inputUrl = "";
    /**
     * The three result lists are reassigned to new filtered lists by showResults, playIfReady and
     * the mp4 fallback, so code must read these fields and never keep an older list reference.
     */
    ArrayList<String> videoList = new ArrayList<>();
    ArrayList<String> imageList = new ArrayList<>();
    ArrayList<String> m3u8List = new ArrayList<>();
    /**
     * Time of the last accepted download-button click, in elapsedRealtime milliseconds, used for
     * the two-second repeat guard.
     */
    private long lastClickTime = 0;

    /**
     * True until the first player instance reaches STATE_ENDED; nothing sets it back to true.
     */
    private boolean firstPlayPending = true;

    //lifecycle tracking
    boolean inForeground = false;
    /**
     * Set when a fetch finishes while the activity is stopped; onResume clears it and runs
     * playIfReady.
     */
    boolean fetchPendingResume = false;

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vimeo);

        playerView = findViewById(R.id.player_view);
        detailCard = findViewById(R.id.detail);
        infoCard = (CardView) findViewById(R.id.tt);

        showResultsButton = (Button) findViewById(R.id.dn);
        showResultsButton.setVisibility(View.VISIBLE);

        downloadButton = (Button) findViewById(R.id.btndl);
        urlInput = findViewById(R.id.webobo);
        exampleText = findViewById(R.id.example);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_vimeo));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            ActionBar actionBar = getSupportActionBar();
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.vim));
            actionBar.setBackgroundDrawable(colorDrawable);
        }
        // The "ads" string resource selects the banner SDK: "1", "2" and "3" each take their own
        // branch, and any other value loads no banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random random = new Random();
                // nextInt(2) returns 0 or 1 with equal odds, so half the launches take the plain
                // banner and half may try a native ad.
                int randomNumber = random.nextInt(2);
                switch (randomNumber) {
                    case 0:
                        AdBannerLoader.loadBanner(this,
                                (LinearLayout) findViewById(R.id.unitads));
                        break;

                    case 1:
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // A native ad needs pxToDp(width) minus 70 to be at least 280, so the
                            // pxToDp result must be 350 or more; a result of 360 gives 290 and the
                            // native ad loads, while 340 gives 270 and falls back to the banner.
                            if (AppUtils.pxToDp(width, this) - 70 >= 280) {
                                AdBannerLoader.loadNativeAd(this,
                                        (LinearLayout) findViewById(R.id.unitads), new AdSize(280, 150)
                                );
                            } else {
                                AdBannerLoader.loadBanner(this,
                                        (LinearLayout) findViewById(R.id.unitads)
                                );
                            }
                        } else {
                            AdBannerLoader.loadBanner(this,
                                    (LinearLayout) findViewById(R.id.unitads)
                            );
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception in the random branch falls back to a plain banner, and a failure
                // there is swallowed.
                try {
                    AdBannerLoader.loadBanner(this,
                            (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {


                // The SDK is initialised with the app id before the banner view is created and
                // added to the ad container.
                com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);
                LinearLayout adContainer = findViewById(R.id.unitads);
                com.startapp.android.publish.ads.banner.Banner banner = new com.startapp.android.publish.ads.banner.Banner(this);
                adContainer.addView(banner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                // This SDK's banner is added to the container first and then loads its ad itself.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        // FROM_HTML_MODE_LEGACY exists from API 24 (N) on, so older devices use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://vimeo.com/xxxxx", Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> https://vimeo.com/xxxxx"));
        }
        //ProgressDialog

        progressDialog = new ProgressDialog(this);

        // Not cancelable, so the dialog stays up until code dismisses it: on an invalid URL, in
        // playIfReady, or in showResults.
        progressDialog.setCancelable(false);


        //Button onClick Listener

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks less than 2000 ms after the last accepted one are ignored, and only
                // accepted clicks move lastClickTime. With one accepted at 10.0 s, a click at 11.5
                // s is dropped and one at 12.1 s goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                // The field is overwritten with the cleaned clipboard text, so text typed by hand
                // is replaced before startFetch reads the field.
                urlInput.setText(UrlUtils.cleanUrl(AppUtils.getClipboardText(vimeo.this)));
                inputUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startFetch();
            }
        });

        // Opens the results dialog from whatever the last fetch left in the lists, without
        // fetching again.
        showResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResults();
            }
        });
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {


            // Each visit increments the shared counter until it equals actionsBeforeAd; then a
            // loaded ad is shown and the counter reset to 0, otherwise a load is requested and the
            // counter stays put so the next visit tries again. With actionsBeforeAd 3, visits
            // raise it 0 to 1, 2, 3 and the fourth visit shows the ad.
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
            // Same counting as above, using the second ad SDK's ad manager.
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
            // Same counting as above, using the third ad SDK's interstitial.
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

        // The extra is removed after the fetch starts because onResume, which runs right after
        // onCreate, checks the same extra and would otherwise fetch the link a second time.
        if (getIntent().hasExtra("sharedurl")) {
            urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
            inputUrl = urlInput.getText().toString();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            startFetch();
            getIntent().removeExtra("sharedurl");
        }
    }

    /**
     * Filters the result lists and opens VideoDownloadDialog with them, or shows a toast when all
     * three lists end up empty.
     */
    private void showResults() {
        // Removes every null and every empty string, so the startsWith calls below never see a
        // null element.
        imageList.removeAll(Arrays.asList(null, ""));
        videoList.removeAll(Arrays.asList(null, ""));
        m3u8List.removeAll(Arrays.asList(null, ""));

        ArrayList<String> temp = new ArrayList<>();
        if (imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).toLowerCase().startsWith("http")) {
                    // Only entries starting with "http", in any letter case, are kept, and image
                    // URLs are also unescaped; video and stream URLs are kept as they are.
                    temp.add(AppUtils.unescape(imageList.get(i)));
                }
            }
        }
        imageList = temp;

        temp = new ArrayList<String>();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).toLowerCase().startsWith("http")) {
                temp.add(videoList.get(i));
            }
        }
        videoList = temp;

        temp = new ArrayList<String>();
        for (int i = 0; i < m3u8List.size(); i++) {
            if (m3u8List.get(i).toLowerCase().startsWith("http")) {
                temp.add(m3u8List.get(i));
            }
        }
        m3u8List = temp;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Log.i("size", "download: " + videoList.size());
        // The toast appears only when all three filtered lists are empty, so a lone poster image
        // is still enough to open the dialog.
        if (videoList.size() <= 0 && imageList.size() <= 0 && m3u8List.size() <= 0) {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        } else {

            FragmentManager fm = getSupportFragmentManager();
            VideoDownloadDialog bottomSheetDialog = new VideoDownloadDialog();
            Bundle bundle = new Bundle();
            // The dialog reads the lists under the keys "imagelist", "videolist" and "m3u8list",
            // and the description under "desc".
            bundle.putStringArrayList("imagelist", imageList);
            bundle.putStringArrayList("videolist", videoList);
            bundle.putStringArrayList("m3u8list", m3u8List);
            if (videoList.size() > 0) {
                videoUrl = videoList.get(0);
            }

            // The description is cut to its first 200 characters, so a 250-character text is
            // stored and sent as 200.
            if (description.length() > 200) {
                description = description.substring(0, 200);
            }
            bundle.putString("desc", description);
            bottomSheetDialog.setArguments(bundle);
            // If show throws, an empty transaction is committed and show is tried once more; a
            // second failure only shows a toast.
            try {
                bottomSheetDialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commit();
                    bottomSheetDialog.show(fm, "fragment_info");
                } catch (Exception e1) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * Builds a new player for videoUrl, starts playback right away, and reveals the detail card
     * with a fall-down animation; videoUrl must already hold a URL.
     */
    private void startPlayer() {
        progressDialog.show();
        playerView.setVisibility(View.VISIBLE);
        // The player of an earlier fetch is released before the new one is built.
        releasePlayer();
        //initialize the player
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();

        playerView.setPlayer(player);

        // The data source sends a user agent built from the app_name string resource.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));

        // A progressive source plays a single file such as an mp4 and is not used for segmented
        // streams.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        player.prepare(mediaSource);


        player.setPlayWhenReady(true);
        detailCard.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.item_animation_fall_down);
        detailCard.startAnimation(animation);
        // Each new player gets its own listener; the listener clears firstPlayPending the first
        // time any player ends, and also passes the event to the interface's default method.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    if (firstPlayPending) {
                        firstPlayPending = false;
                    }
                }
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }

    /**
     * Called from onPause, onStop and startPlayer. It stops and releases the player, which
     * afterwards cannot play again until startPlayer builds a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }

    /**
     * Resets the video and image results and the description, checks that the field holds an http
     * or https link, rewrites it into an embed player URL, and starts PageFetchTask. m3u8List is
     * not cleared here.
     */
    void startFetch() {

        videoList.clear();
        imageList.clear();
        description = "";

        // Hides the soft keyboard if a view has focus, so it does not cover the preview.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        inputUrl = urlInput.getText().toString();
        if (AppUtils.findFirstMatch(inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
            return;
        }

        // keep only the last path segment, which is the video id
        inputUrl = AppUtils.findFirstMatch(inputUrl, "(((?!/).)+)$");
        // Drops the query string, so a link ending in /12345?x=1 first gives "12345?x=1" and then
        // "12345".
        if (inputUrl.contains("?")) {
            inputUrl = inputUrl.split("\\?")[0];
        }
        // The id is inserted into the embed player URL along with three query parameters.
        inputUrl = "https://player.vimeo.com/video/" + inputUrl + "?title=0&byline=0&portrait=0";

        // The task parameters are URL, method and body; "get" with an empty body takes the GET
        // read path.
        new PageFetchTask().execute(inputUrl, "get", "");
    }


    /**
     * Downloads one page in the background and hands the body to onPostExecute, which pulls the
     * results out of it and runs on the UI thread.
     */
    class PageFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Clears the StrictMode thread policy for the thread that runs this network work.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder finalhtml = new StringBuilder("");
            URL url;
            try {
                url = new URL(strings[0]);
                HttpURLConnection con;
                con = (HttpURLConnection) url.openConnection();
                // The method name arrives lower case and is upper-cased here, as setRequestMethod
                // needs.
                con.setRequestMethod(strings[1].toUpperCase());
                con.setReadTimeout(5500);
                con.setConnectTimeout(5500);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // getResponseCode sends the request, so the status is known before the redirect
                // check.
                int status = con.getResponseCode();
                boolean redirect = false;
                // Only 301, 302 and 303 are followed by hand, and only for one hop. Both
                // connections get 5.5 s connect and read timeouts.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    // The new request goes to the Location header of the first reply, with the
                    // same method, timeouts, user agent and caching settings.
                    String newUrl = con.getHeaderField("Location");
                    con.disconnect();
                    url = new URL(newUrl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod(strings[1].toUpperCase());
                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // A POST writes strings[2] as the body and joins response lines without
                // separators, while a GET keeps a newline after each line.
                if (strings[1].toLowerCase().equals("post")) {
                    try {
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(strings[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            finalhtml.append(line);
                        }
                        in.close();
                    } catch (Exception e) {
                        // Any failure while sending or reading returns "", and the connection is
                        // still closed by the finally block.
                        return "";
                    } finally {
                        con.disconnect();
                    }
                } else {
                    try {

                        BufferedReader in = new BufferedReader(new InputStreamReader((con.getInputStream())));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            finalhtml.append(inputLine);
                            // Newlines are kept so that line-based content survives in pageHtml.
                            finalhtml.append("\n");
                        }
                        in.close();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        con.disconnect();
                    }
                }
            } catch (IOException e) {
                // An IOException while connecting is logged, and the method then returns what was
                // built so far, which is "".
                e.printStackTrace();
            }

            return finalhtml.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pageHtml = s;

            // Adds the content of the og:image meta tag; an empty or non-http result is dropped
            // later by the filtering in playIfReady or showResults.
            imageList.add(AppUtils.findFirstMatch(pageHtml, "property=\"og:image\" content=\"([^\"]+)\""));
            description = AppUtils.findFirstMatch(pageHtml, "property=\"og:description\" content=\"([^\"]+)\"");

            // Captures the text after "var t=" inside the first "function(e,a){" in the page, up
            // to just before ";if"; this is taken to be the player config JSON.
            String match = AppUtils.findFirstMatch(pageHtml, "function\\(e,a\\)\\{var t=(((?!;if).)+)");
            try {
                // The config must hold request.files.progressive as an array. Any missing key, bad
                // JSON or absent match throws and is silently caught, leaving videoList empty.
                JSONObject obj = new JSONObject(AppUtils.unescape(match));
                int progressiveCount = obj.getJSONObject("request")
                        .getJSONObject("files")
                        .getJSONArray("progressive")
                        .length();
                JSONArray progressiveFiles = obj.getJSONObject("request")
                        .getJSONObject("files")
                        .getJSONArray("progressive");

                if (progressiveCount > 0) {
                    for (int i = 0; i < progressiveFiles.length(); i++) {
                        JSONObject jsonObject = progressiveFiles.getJSONObject(i);
                        String url = jsonObject.getString("url");
                        // Each progressive entry adds its "url", so a config with three renditions
                        // adds three URLs in array order.
                        videoList.add(url);
                    }
                }
            } catch (Exception e) {
            }
            // fall back to scanning the page for .mp4 links
            if (videoList.size() == 0) {
                // Matches quoted strings that start with http and contain ".mp4" in the unescaped
                // page; this replaces videoList with the list of matches.
                videoList = AppUtils.findAllMatches(AppUtils.unescape(pageHtml), "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
                for (int i = 0; i < videoList.size(); i++) {
                    videoList.set(i, videoList.get(i).replace("\\", ""));
                }
            }
            // While the activity is stopped the preview is not started; onResume later sees
            // fetchPendingResume and runs playIfReady.
            if (inForeground) {

                if (adCounter != 10) {
                    adCounter++;
                }
                playIfReady();
            } else {
                fetchPendingResume = true;
            }
        }
    }

    /**
     * Applies the same filtering as showResults, then previews the first video if there is one,
     * without opening the dialog.
     */
    void playIfReady() {
        imageList.removeAll(Arrays.asList(null, ""));
        videoList.removeAll(Arrays.asList(null, ""));
        m3u8List.removeAll(Arrays.asList(null, ""));

        ArrayList<String> temp = new ArrayList<>();
        if (imageList.size() > 0) {
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).toLowerCase().startsWith("http")) {
                    temp.add(AppUtils.unescape(imageList.get(i)));
                }
            }
        }
        imageList = temp;

        temp = new ArrayList<String>();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).toLowerCase().startsWith("http")) {
                temp.add(videoList.get(i));
            }
        }
        videoList = temp;

        temp = new ArrayList<String>();
        for (int i = 0; i < m3u8List.size(); i++) {
            if (m3u8List.get(i).toLowerCase().startsWith("http")) {
                temp.add(m3u8List.get(i));
            }
        }
        m3u8List = temp;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // With no results a toast is shown; with only images, nothing more happens here.
        if (videoList.size() <= 0 && imageList.size() <= 0 && m3u8List.size() <= 0) {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        } else if (videoList.size() > 0) {
            // Only a video is previewed; an image-only result is listed by the results button.
            videoUrl = videoList.get(0);
            // The preview starts only when the URL field is not empty, so a field cleared during
            // the fetch gives a toast instead.
            if (!urlInput.getText().toString().equals("")) {
                startPlayer();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } else {
                Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
            }
            // Cuts the description to 200 characters, the same limit showResults applies before
            // sending it to the dialog.
            if (description.length() > 200) {
                description = description.substring(0, 200);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vimeo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow hides the keyboard before finishing, so it does not stay open over the
            // previous screen.
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                return true;
            case R.id.go:
                // Passes the video app's package name to AppUtils.openApp.
                AppUtils.openApp("com.vimeo.android.videoapp", getApplicationContext());
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause, so a backgrounded preview stops playing and frees
        // its decoder.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview player released on pause is built again, unless a fetch is still loading.
        if (player != null && detailCard.getVisibility() == View.VISIBLE && !progressDialog.isShowing()) {
            // startPlayer shows the progress dialog itself, so it is dismissed straight after the
            // rebuild.
            startPlayer();
            progressDialog.dismiss();
        }
        try {
            // Handles a shared link that arrives while the activity is already alive, and removes
            // the extra so it is fetched only once.
            if (getIntent().hasExtra("sharedurl")) {
                urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                inputUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                startFetch();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // onStart has already set inForeground by now, so a result deferred while stopped is
        // played once the activity is back.
        if (inForeground & fetchPendingResume) {
            fetchPendingResume = false;
            playIfReady();
        }
    }

    // Just to keep track of whether activity is in foreground:
    @Override
    protected void onStart() {
        super.onStart();
        // Lets onPostExecute play results straight away instead of deferring them.
        inForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        inForeground = false;
        // onPause has normally released the player already; this call also covers a stop that did
        // not pass through onPause.
        releasePlayer();
    }

}
