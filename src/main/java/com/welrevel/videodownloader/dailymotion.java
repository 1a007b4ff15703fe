/*
 * Takes a video page link from the clipboard or a share intent, pulls out the page's preview
 * image, description and .mp4 addresses, previews the first video in an ExoPlayer view, and opens
 * a download dialog listing the results. loadUrl clears the shared result lists and starts
 * PageFetchTask. Its onPostExecute fills those lists on the UI thread and calls playVideo, or, if
 * the screen is stopped, sets pendingResults so that onResume calls it. playVideo and showResults
 * filter the same fields before use, and startPlayback needs videoUrl set first. onCreate also
 * places a banner ad and paces full-screen ads.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.ui.PlayerView;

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

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.UrlUtils;
import ads.AdBannerLoader;
import ads.AdUnitIds;
import ads.AdConstants;

public class dailymotion extends AppCompatActivity
{
    CardView detailCard;
	CardView tipCard;
	Button resultButton;
    Button downloadButton;
    /**
     * Raw text of the last fetched page, replaced on each fetch; it is an empty string when the
     * fetch failed.
     */
    String pageHtml ="";
    String description ="";
    EditText urlInput;

    TextView exampleText;
    /**
     * The page address actually requested, derived from the input text by loadUrl.
     */
    String currentUrl ="";
    /**
     * These three lists are cleared by loadUrl, filled by onPostExecute, and replaced by filtered
     * copies in playVideo and showResults.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> m3u8Urls = new ArrayList<>();
    ProgressDialog progressDialog;

    /**
     * Static, so one value is shared by every instance of this screen.
     */
    static  int adCounter = 5;
    /**
     * Set when a fetch finishes while the screen is stopped, and cleared by onResume when it plays
     * the held results.
     */
    boolean pendingResults;
    /**
     * Set in onStart and cleared in onStop, for this instance of the screen only.
     */
    boolean isInForeground;
    /**
     * SystemClock.elapsedRealtime() of the last accepted download click, used for the 2000 ms
     * double-tap guard.
     */
    private long lastClickTime = 0;

    /**
     * autoPlay is cleared the first time playback ends, and videoUrl holds the first filtered .mp4
     * address that startPlayback plays.
     */
    private PlayerView playerView; private SimpleExoPlayer player; private boolean autoPlay = true; String videoUrl;

    /**
     * params[0] is the address, params[1] the method ("get" or "post" in any case) and params[2]
     * the POST body. It returns the page text, or an empty string when reading fails.
     */
    private class PageFetchTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            // Lifts StrictMode limits on the worker thread, where the network calls below run.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Stays empty if the connection step throws, so the task then returns an empty string.
            StringBuilder htmlCode = new StringBuilder("");
            URL url = null;

            try {

                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // HttpURLConnection accepts only upper-case method names, so "get" becomes "GET".
                conn.setRequestMethod(params[1].toUpperCase());
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                // This static setter changes the default for every HttpURLConnection in the
                // process, not just this one.
                HttpURLConnection.setFollowRedirects(true);


                // Reading the response code sends the request. Only a 301, 302 or 303 is followed
                // by hand, for one hop, and the new connection's status is not checked before
                // reading.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    boolean redirect = false;

                    // normally, 3xx is redirect

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                            || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                            || conn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;

                    if (redirect) {

                        // get redirect url from "location" header field
                        String newUrl = conn.getHeaderField("Location");
                        // The first connection is closed before the address from its Location
                        // header is opened.
                        conn.disconnect();

                        // open the new connnection again
                        conn = (HttpURLConnection) new URL(newUrl).openConnection();
                        conn.setRequestMethod(params[1].toUpperCase());
                        // The redirected connection gets the same 5500 ms timeouts.
                        conn.setReadTimeout(5500);
                        conn.setConnectTimeout(5500);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        conn.setUseCaches(false);
                        conn.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }


                }

                // POST writes params[2] as the body and joins the response lines with no
                // separator. GET keeps a "\n" after each line, so "a" and "b" come back as
                // "a\nb\n".
                if (params[1].toLowerCase().equals("post")) {  // POST
                    BufferedReader br;
                    String line;

                    try {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            htmlCode.append(line);
                        }
                        br.close();


                    }
                    catch (Exception e2) {
                        // Any failure while writing or reading yields an empty page, which the
                        // parsing in onPostExecute treats as no results.
                        return "";
                    }
                    finally {
                        // The finally block closes the connection on both success and failure.
                        conn.disconnect();
                    }

                }
                else { // GET
                    BufferedReader br;
                    String line2;
                    try {
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line2 = br.readLine()) != null) {
                            htmlCode.append(line2);
                            htmlCode.append("\n");
                        }
                        br.close();
                    }
                    catch (Exception e3) {
                        return "";
                    }
                    finally {
                        conn.disconnect();
                    }

                }

            } catch (IOException e) {
                // Errors from building the address or opening the connection are only printed, and
                // the empty builder is returned.
                e.printStackTrace();
            }
            return htmlCode.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the result fields are only written from the
            // main thread.
            pageHtml = result;

            // The og:image match is added even when nothing is found, and the later removeAll of
            // null and "" drops it.
            imageUrls.add(AppUtils.findFirstMatch(pageHtml, "property=\"og:image\" content=\"([^\"]+)\""));
            description = AppUtils.findFirstMatch(pageHtml,"property=\"og:description\" content=\"([^\"]+)\"");
            // The lazy match stops at the first "}]}", which it consumes, so those braces are
            // added back. For example,
            // "qualities":{"auto":[{"url":"a.m3u8"}],"380":[{"url":"b.mp4"}]} yields
            // {"auto":[{"url":"a.m3u8"}],"380":[{"url":"b.mp4" and then valid JSON once "}]}" is
            // appended.
            String extractedJson = AppUtils.findFirstMatch(pageHtml,"\"qualities\":((.+?))\\}\\]\\}");
            // With no match the text stays empty, so the JSONObject constructor throws and the
            // regex fallback below runs.
            if (!extractedJson.isEmpty())
                extractedJson = extractedJson + "}]}";
            JSONObject json = null;


			try {
				json = new JSONObject(extractedJson);


                // Walks every quality key and each entry in its array, keeping only "url" values
                // that contain ".mp4". In the example above, b.mp4 is kept and a.m3u8 is skipped.
                // An entry without "url" throws, which ends the walk but keeps the URLs already
                // added.
                for (int i = 0; i < json.length(); i++){
                    for (int j = 0; j < json.getJSONArray(json.names().get(i).toString()).length(); j++){
                        String videoInJson = json.getJSONArray(json.names().get(i).toString()).getJSONObject(j).getString("url");
                        if(videoInJson.contains(".mp4")) {
                            videoUrls.add(videoInJson);
                        }
                    }
                }


			} catch (JSONException e) {
                // Parse errors are dropped on purpose; an empty videoUrls list sends control to
                // the regex fallback.
                e.getStackTrace();
			}




		    //If video not found in json object then find video in simple regex
            if (videoUrls.size() == 0) {

                String jsString = AppUtils.unescape(pageHtml);
                // This replaces the list object rather than adding to it.
                videoUrls = AppUtils.findAllMatches(jsString, "\"(http([^\\s\"]+)?\\.mp4([^\\s\"]+)?)\"");
                for(int m=0; m<videoUrls.size(); m++){
                    videoUrls.set(m,videoUrls.get(m).replace("\\",""));
                }
            }



            // Plays only while the screen is started; otherwise it records that results are
            // waiting, and onResume plays them.
            if (isInForeground)
            {
                if (adCounter != 5) {
                    adCounter ++;
                }

                playVideo();
            }else{
                pendingResults = true;
            }


        }
    }


    /**
     * Filters the result lists the same way playVideo does, then passes them to
     * VideoDownloadDialog under the keys "imagelist", "videolist", "m3u8list" and "desc". If a
     * fetch has not run, the lists are empty and only the toast appears.
     */
    private void showResults() {


        // Arrays.asList(null, "") makes removeAll drop every null and every empty string.
        imageUrls.removeAll(Arrays.asList(null,""));
        videoUrls.removeAll(Arrays.asList(null,""));
        m3u8Urls.removeAll(Arrays.asList(null,""));

        ArrayList<String> al = new ArrayList<>();
        if (imageUrls.size()>0) {
            for (int i=0; i<imageUrls.size(); i++) {
                if (imageUrls.get(i).toLowerCase().startsWith("http"))
                    al.add(AppUtils.unescape(imageUrls.get(i)));
            }
        }
        imageUrls = al;

        ArrayList<String> al2 = new ArrayList<>();
        for (int i=0; i<videoUrls.size(); i++) {
            if (videoUrls.get(i).toLowerCase().startsWith("http"))
                al2.add(videoUrls.get(i));
        }
        videoUrls = al2;

        ArrayList<String> al3 = new ArrayList<>();
        for (int i=0; i<m3u8Urls.size(); i++) {
            if (m3u8Urls.get(i).toLowerCase().startsWith("http"))
                al3.add(m3u8Urls.get(i));
        }
        m3u8Urls = al3;



        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (videoUrls.size() <= 0 && imageUrls.size() <= 0 && m3u8Urls.size() <= 0) {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
        else {
            final FragmentManager fm = getSupportFragmentManager();
            VideoDownloadDialog frag;
            frag = new VideoDownloadDialog();

            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", imageUrls);
            args.putStringArrayList("videolist", videoUrls);
            args.putStringArrayList("m3u8list", m3u8Urls);
            // Records the first video so that a later startPlayback uses it.
            if (videoUrls.size() > 0)
                videoUrl = videoUrls.get(0);
            // This cuts the field itself to 200 characters, so later calls see the shortened text.
            if (description.length()>200)
                description = description.substring(0, 200);
            args.putString("desc", description);
            frag.setArguments(args);

            try {
                // If showing the dialog throws, it is retried once after an empty commit, and a toast
                // is shown if that fails too.
                frag.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    // An empty transaction is committed before the second attempt to show the
                    // dialog.
                    fm.beginTransaction().commit();
                    frag.show(fm, "fragment_info");
                }catch (Exception e2){
                    Toast.makeText(this,"something going wrong. please try again!",Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Builds a new player for videoUrl each time, starts it as soon as it is ready, and reveals
     * the detail card with a fall-down animation. videoUrl must already be set by playVideo or
     * showResults.
     */
    private void startPlayback() {
        playerView.setVisibility(View.VISIBLE);
        // The player of an earlier lookup is released before the new one is built.
        releasePlayer();

        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this)).build();

        //binding the player to the playerView
        playerView.setPlayer(player);

        //we have to create a DataSourceFactory
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));

        //with dataSourceFactory we can create a MediaSource from our Uri
        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));

        //now we simply have to add the MediaSource to our player
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        detailCard.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_down);
        detailCard.startAnimation(animation);


        // The listener clears autoPlay the first time playback reaches STATE_ENDED, then defers to
        // the interface's default handling.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (playbackState == Player.STATE_ENDED) {
                    if (autoPlay) {
                        autoPlay = false;
                    }
                }
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });


    }

    /**
     * Called from onPause and onStop, so it can run twice per pause, and before each new player.
     */
    private void releasePlayer() {

        // The player field keeps pointing to the released player. onResume depends on that
        // non-null value to rebuild playback after a pause.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }


    /**
     * Resets the results, hides the keyboard, derives currentUrl from the input text and starts
     * the fetch. The progress dialog is dismissed here only when no address is found.
     */
    void loadUrl() {
        videoUrls.clear();
        imageUrls.clear();
        m3u8Urls.clear();
        description = "";
        // getCurrentFocus returns null when no view has focus, and then the keyboard step is
        // skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        if (urlInput.getText().toString().contains("embed")){

            currentUrl = UrlUtils.cleanUrl(urlInput.getText().toString());

        }else{

            // turn the video page url into its embed url, inserting "/embed" after the host
            StringBuilder embedUrl = new StringBuilder(urlInput.getText().toString());
            if (embedUrl.indexOf("/video/") >= 0)
                embedUrl.insert(embedUrl.indexOf("/video/"), "/embed");
            currentUrl = UrlUtils.cleanUrl(embedUrl.toString());

            Log.i("urll","onClick: "+currentUrl);
        }

        // Search for links in input URL
        if (AppUtils.findFirstMatch(currentUrl, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();

        } else {
            currentUrl = AppUtils.findFirstMatch(currentUrl, "(http(s)?:\\/\\/[^\\s\"']+)");
            // The array follows PageFetchTask's parameter order; the empty body is not used for
            // GET.
            new PageFetchTask().execute(new String[]{currentUrl, "get",""});
        }
    }


    /**
     * Applies the same null, empty and "http" filtering as showResults to all three lists, then
     * previews the first video. A result with images but no video leaves the preview hidden and
     * shows no toast.
     */
    void playVideo() {


        imageUrls.removeAll(Arrays.asList(null,""));
        videoUrls.removeAll(Arrays.asList(null,""));
        m3u8Urls.removeAll(Arrays.asList(null,""));

        ArrayList<String> al = new ArrayList<>();
        if (imageUrls.size()>0) {
            for (int i=0; i<imageUrls.size(); i++) {
                if (imageUrls.get(i).toLowerCase().startsWith("http"))
                    al.add(AppUtils.unescape(imageUrls.get(i)));
            }
        }
        imageUrls = al;

        ArrayList<String> al2 = new ArrayList<>();
        for (int i=0; i<videoUrls.size(); i++) {
            if (videoUrls.get(i).toLowerCase().startsWith("http"))
                al2.add(videoUrls.get(i));
        }
        videoUrls = al2;

        ArrayList<String> al3 = new ArrayList<>();
        for (int i=0; i<m3u8Urls.size(); i++) {
            if (m3u8Urls.get(i).toLowerCase().startsWith("http"))
                al3.add(m3u8Urls.get(i));
        }
        m3u8Urls = al3;



        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (videoUrls.size() <= 0 && imageUrls.size() <= 0 && m3u8Urls.size() <= 0) {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
        // Only a video is previewed; an image-only result is listed by the result button.
        else if (videoUrls.size() > 0) {

            videoUrl = videoUrls.get(0);

            // If the input box is empty, a toast asks for a link instead of playing, even though
            // the fetch has already run.
            if (!urlInput.getText().toString().equals("")) {
                startPlayback();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
            }

            // Like showResults, this shortens the description field itself to 200 characters.
            if (description.length()>200)
                description = description.substring(0, 200);


        }
    }



    /**
     * Sets up the action bar, one banner ad chosen by the R.string.ads value, the views, the
     * progress dialog and the two buttons. It then paces full-screen ads and, if the launching
     * intent carries "sharedurl", starts a lookup straight away.
     */
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.dailymotion);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_dailymotion));
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.daily)));
        }

        // In mode "1", random.nextInt(2) picks a banner (0) or tries a native ad (1). The native
        // ad is used only if admobNative is "on" and the width in dp minus 70 is at least 280. For
        // example, 411 dp gives 341 and a 280x150 native ad, while 320 dp gives 250 and a banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                // Use the random number generator to decide which ad to show.
                Random random = new Random();
                switch (random.nextInt(2)) {
                    case 0:
                        AdBannerLoader.loadBanner(this,(LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int screenWidth  = displayMetrics.widthPixels;

                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {

                            if (AppUtils.pxToDp(screenWidth, this) - 70f >= 280) {

                                AdBannerLoader.loadNativeAd(this, (LinearLayout) findViewById(R.id.unitads),new com.google.android.gms.ads.AdSize(280, 150));

                                break;
                            } else {
                                AdBannerLoader.loadBanner(this,(LinearLayout) findViewById(R.id.unitads));
                            }




                        }else{
                            AdBannerLoader.loadBanner(this,(LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }
            } catch (Exception e) {
                // Any failure in the chosen path falls back to a plain banner; if that fails too,
                // the error is ignored.
                try {
                    AdBannerLoader.loadBanner(this,(LinearLayout) findViewById(R.id.unitads));
                }catch (Exception e2){
                    e2.getStackTrace();
                }
            }


        }

        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // Mode "2" starts the ad SDK with AdConstants.appId before adding its banner view
                // to the same container.
                com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);
                ((LinearLayout) findViewById(R.id.unitads)).addView(new com.startapp.android.publish.ads.banner.Banner(this));

            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {


                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                // Mode "3" adds a 50-dp-high banner using AdUnitIds.facebookBannerId and then
                // requests its content.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            }catch (Exception e){
                e.getStackTrace();
            }
        }

        detailCard = findViewById(R.id.detail);
		tipCard = findViewById(R.id.tt);
		resultButton = findViewById(R.id.dn);
        downloadButton = findViewById(R.id.btndl);
        urlInput = (EditText) findViewById(R.id.webobo);

        exampleText = findViewById(R.id.example);

		playerView = findViewById(R.id.player_view);


		// API 24 and above need the flag argument; older versions only have the one-argument
		// Html.fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> http://www.dailymotion.com/video/XXXX",Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> http://www.dailymotion.com/video/XXXX"));
        }


        progressDialog = new ProgressDialog(this);
        // A non-cancelable dialog stays up until loadUrl, playVideo or showResults dismisses it.
        progressDialog.setCancelable(false);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click within 2000 ms of the last accepted one is ignored. For example, with
                // the last click at 10000 ms, a click at 11500 ms gives 1500 < 2000 and returns.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Clipboard text replaces whatever is in the input box before the lookup starts.
                urlInput.setText(AppUtils.getClipboardText(dailymotion.this));
                if (urlInput.getText().toString().contains("embed")){

                    currentUrl = UrlUtils.cleanUrl(urlInput.getText().toString());

                }else{

                    StringBuilder embedUrl = new StringBuilder(urlInput.getText().toString());
                    if (embedUrl.indexOf("/video/") >= 0)
                        embedUrl.insert(embedUrl.indexOf("/video/"), "/embed");
                    currentUrl = UrlUtils.cleanUrl(embedUrl.toString());
                }

                progressDialog.setMessage("Loading...");
                progressDialog.show();
                loadUrl();
            }
        });

        // Full-screen ad pacing uses MainActivity's static counter. When it equals
        // actionsBeforeAd, a loaded ad is shown and the counter reset to 0; otherwise a load is
        // requested and the counter is left, so the next visit tries again. For example, with
        // actionsBeforeAd 3 and a counter of 0, the fourth visit shows the ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd){
                if (MainActivity.adMobInterstitialAd.isLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adMobInterstitialAd.show();
                } else {
                    MainActivity.loadInterstitialAd();
                }
            }else{
                MainActivity.pageLoadsBeforeAd++;
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {

            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd){
                if (MainActivity.adManager.isReady()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adManager.showAd();
                } else {
                    MainActivity.adManager.loadAd(com.startapp.android.publish.adsCommon.StartAppAd.AdMode.AUTOMATIC);
                }
            }else {
                MainActivity.pageLoadsBeforeAd++;
            }
        }

        else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd){
                if (MainActivity.facebookInterstitialAd.isAdLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.facebookInterstitialAd.show();
                } else {
                    MainActivity.facebookInterstitialAd.loadAd();
                }
            }else{
                MainActivity.pageLoadsBeforeAd++;
            }
        }


        // Opens the download dialog with whatever the lists hold now.
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showResults();
            }
        });


        // A shared link is cleaned, put in the input box and loaded at once. The extra is then
        // removed from this activity's intent.
        if (getIntent().hasExtra("sharedurl")) {

            urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
            currentUrl = urlInput.getText().toString();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            loadUrl();
            getIntent().removeExtra("sharedurl");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dailymotion_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The keyboard is hidden before the screen closes.
            case android.R.id.home:

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                finish();
                return true;


            case R.id.go:
                // Opens the app with the given package name through AppUtils.openApp.
                AppUtils.openApp("com.dailymotion.dailymotion",this.getApplicationContext());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen loses focus; onResume rebuilds the player if the
        // preview card is showing.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview player released on pause is built again.
        if (player != null && detailCard.getVisibility() == View.VISIBLE) {
            startPlayback();
        }
        // Results held while the screen was stopped are played here. Because onStart sets
        // isInForeground before onResume runs, the flag check passes on a normal return.
        if (isInForeground & pendingResults) {
            pendingResults = false;
            playVideo();
        }
    }

    @Override
    protected void onStart() {
        // The flag is set before super.onStart, so a fetch that finishes from here on plays at
        // once.
        isInForeground = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The flag is cleared first, so a fetch that finishes after this point is held in
        // pendingResults instead of playing.
        isInForeground = false;
        super.onStop();
        releasePlayer();
    }

	
}
