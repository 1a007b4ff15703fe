/*
 * Takes a tweet link, either from the clipboard through the download button or from a "sharedurl"
 * intent extra, and resolves downloadable media for it through a chain of AsyncTasks. startFetch
 * resets the shared state and runs CachedInfoTask; when that yields no videos, retryFetch runs
 * OgMetaFetchTask on the page, which either finishes from the page markup or chains
 * ConfigFetchTask, VideoPageFetchTask, LinkFetchTask and PlaylistFetchTask. Each stage fills the
 * shared imageUrls, videoUrls and m3u8Urls lists and overwrites pageContent. Each stage that ends
 * the chain calls processResults while the activity is started, and otherwise sets resumePending
 * so onResume finishes the job. processResults previews the first video or image, and the download
 * buttons pass the filtered lists to VideoDownloadDialog.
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
import androidx.fragment.app.FragmentManager;

import ads.AdBannerLoader;
import ads.AdConstants;
import ads.AdUnitIds;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.UrlUtils;

/**
 * The activity holds all fetch state in plain fields, and the inner AsyncTask classes write to
 * them through tweetapi.this, so a new fetch must start from startFetch, which clears the lists
 * and strings the chain depends on.
 */
public class tweetapi extends AppCompatActivity {
    /**
     * Static, so one counter is shared by every instance of this activity. It starts at 5, and
     * each completion path increments it only when it is not 5; no code in this class lowers it.
     */
    static int attempts = 5;
    TextView exampleView;
    /**
     * Set by ConfigFetchTask from a config video_url that is not an mp4, and later fetched as a
     * playlist by VideoPageFetchTask. startFetch sets it back to null.
     */
    String pageUrl;
    /**
     * Protocol-and-host prefix that PlaylistFetchTask puts in front of playlist entries that do
     * not start with "http".
     */
    String baseUrl;
    Button actionButton;
    CardView imageCard;
    CardView videoCard;
    CardView tweetCard;
    private PlayerView playerView;
    private ImageView imageView;
    private SimpleExoPlayer player;
    /**
     * The URL the preview plays or shows; processResults and onDownloadClick set it from the first
     * video, or the first image when there is no video.
     */
    String mediaUrl;
    Button downloadButton;
    Button downloadImageButton;
    Button downloadVideoButton;
    EditText urlInput;
    /**
     * Created in onCreate and made non-cancelable, so the user cannot dismiss it while a fetch
     * runs; processResults and onDownloadClick dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * The body of the most recent response; each task's onPostExecute overwrites it before
     * parsing, and parseVineJson reads whatever ConfigFetchTask stored.
     */
    private String pageContent = "";
    private String description = "";
    /**
     * Candidate image that processResults adds to imageUrls if it is not there yet; an empty value
     * added this way is removed again by the null-and-empty filter.
     */
    private String thumbnailUrl = "";
    /**
     * The link being resolved, after startFetch has rewritten mobile hosts and cut it down to the
     * first http(s) URL in the text.
     */
    private String inputUrl = "";
    /**
     * The URL the next stage fetches. ConfigFetchTask checks whether it contains "vine.co" to
     * decide whether to parse the response with parseVineJson.
     */
    private String resolvedUrl = "";
    /**
     * True between onStart and onStop; a completion path that finds it false leaves the results
     * for onResume rather than touching the UI.
     */
    boolean started = false;
    /**
     * Set when results arrive while the activity is stopped; onResume clears it and runs
     * processResults once.
     */
    boolean resumePending = false;
    /**
     * Non-empty only after ConfigFetchTask saw a vmap_url; it steers VideoPageFetchTask toward
     * LinkFetchTask when the page gave no mp4 links.
     */
    String vmapUrl = "";
    /**
     * Replaced wholesale by several stages, not only appended to, so a later stage can drop videos
     * an earlier stage found.
     */
    ArrayList<String> videoUrls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Playlist entry URLs gathered by PlaylistFetchTask; they are handed to the download dialog
     * but never previewed.
     */
    ArrayList<String> m3u8Urls = new ArrayList<>();
    /**
     * Holds the parsed entries from CachedInfoTask; only the last entry's lists and description
     * are copied into the other fields.
     */
    ArrayList<TweetInfo> results = new ArrayList<>();
    /**
     * First https line found by LinkFetchTask, and also a working slot in parseVineJson, which
     * clears it after adding it to videoUrls.
     */
    String videoUrl = "";

    /**
     * Cuts any text after the first "jpg:" and restores the extension, so "a.jpg:large" becomes
     * "a.jpg". The list is changed in place, and the same list object is returned.
     */
    private ArrayList<String> trimJpgSuffixes(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).contains("jpg:")) {
                list.set(i, list.get(i).split("jpg:")[0] + "jpg");
            }
        }
        return list;
    }

    /**
     * Both branches below run the same steps, so the button pressed does not change what the
     * dialog receives: the filtered image, video and playlist lists plus a description of at most
     * 200 characters.
     */
    private void onDownloadClick(View clickedView) {
        // Nulls and empty strings are removed first because the filters below call toLowerCase on
        // every entry, which would throw on a null.
        String[] emptyEntries = {null, ""};
        this.imageUrls.removeAll(Arrays.asList(emptyEntries));
        this.videoUrls.removeAll(Arrays.asList(emptyEntries));
        this.m3u8Urls.removeAll(Arrays.asList(emptyEntries));
        // download_image takes this branch, and any other view, such as download_video, takes the
        // else branch.
        if (clickedView.getId() == R.id.download_image) {
            ArrayList<String> httpImageUrls = new ArrayList<>();
            // Only entries starting with "http" in any case are kept, which also admits https;
            // images alone go through unescape, while video and playlist entries are copied as
            // they are.
            if (this.imageUrls.size() > 0) {
                for (int i = 0; i < this.imageUrls.size(); i++) {
                    if (this.imageUrls.get(i).toLowerCase().startsWith("http")) {
                        httpImageUrls.add(AppUtils.unescape(this.imageUrls.get(i)));
                    }
                }
            }
            // Replacing the fields with the new lists means the filtering also holds for later
            // previews and clicks, not just for this dialog.
            this.imageUrls = httpImageUrls;
            ArrayList<String> httpVideoUrls = new ArrayList<>();
            for (int i = 0; i < this.videoUrls.size(); i++) {
                if (this.videoUrls.get(i).toLowerCase().startsWith("http")) {
                    httpVideoUrls.add(this.videoUrls.get(i));
                }
            }
            this.videoUrls = httpVideoUrls;
            ArrayList<String> httpM3u8Urls = new ArrayList<>();
            for (int i = 0; i < this.m3u8Urls.size(); i++) {
                if (this.m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                    httpM3u8Urls.add(this.m3u8Urls.get(i));
                }
            }
            this.m3u8Urls = httpM3u8Urls;
            // The progress dialog is closed before the download dialog opens, so the two do not
            // stack.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Any one non-empty list is enough to open the dialog; a result with only playlist
            // entries still opens it.
            if (this.videoUrls.size() > 0 || this.imageUrls.size() > 0 || this.m3u8Urls.size() > 0) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                VideoDownloadDialog videoDownloadDialog = new VideoDownloadDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imagelist", this.imageUrls);
                bundle.putStringArrayList("videolist", this.videoUrls);
                bundle.putStringArrayList("m3u8list", this.m3u8Urls);
                // mediaUrl is set to the first video, or to the first image when there are no
                // videos. With playlist entries only, it keeps its value.
                if (this.videoUrls.size() > 0 || this.imageUrls.size() > 0) {
                    this.mediaUrl = this.videoUrls.size() > 0 ? this.videoUrls.get(0) : this.imageUrls.get(0);
                }
                // Example: a 250-character description keeps its first 200 characters; shorter
                // text passes through unchanged.
                if (this.description.length() > 200) {
                    this.description = this.description.substring(0, 200);
                }
                bundle.putString("desc", this.description);
                videoDownloadDialog.setArguments(bundle);
                // If show throws, an empty transaction is committed and show is tried once more; a
                // second failure ends in a toast rather than a crash.
                try {
                    videoDownloadDialog.show(supportFragmentManager, "fragment_info");
                    return;
                } catch (Exception e) {
                    try {
                        supportFragmentManager.beginTransaction().commit();
                        videoDownloadDialog.show(supportFragmentManager, "fragment_info");
                        return;
                    } catch (Exception unused) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // Same filtering as the image branch: nulls and empties are already gone, non-http
            // entries are dropped, and images are unescaped.
            ArrayList<String> httpImageUrls = new ArrayList<>();
            if (this.imageUrls.size() > 0) {
                for (int i = 0; i < this.imageUrls.size(); i++) {
                    if (this.imageUrls.get(i).toLowerCase().startsWith("http")) {
                        httpImageUrls.add(AppUtils.unescape(this.imageUrls.get(i)));
                    }
                }
            }
            this.imageUrls = httpImageUrls;
            ArrayList<String> httpVideoUrls = new ArrayList<>();
            for (int i = 0; i < this.videoUrls.size(); i++) {
                if (this.videoUrls.get(i).toLowerCase().startsWith("http")) {
                    httpVideoUrls.add(this.videoUrls.get(i));
                }
            }
            this.videoUrls = httpVideoUrls;
            ArrayList<String> httpM3u8Urls = new ArrayList<>();
            for (int i = 0; i < this.m3u8Urls.size(); i++) {
                if (this.m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                    httpM3u8Urls.add(this.m3u8Urls.get(i));
                }
            }
            this.m3u8Urls = httpM3u8Urls;
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // From here on this branch matches the image branch step for step, including the
            // 200-character cap and the single retry of show.
            if (this.videoUrls.size() > 0 || this.imageUrls.size() > 0 || this.m3u8Urls.size() > 0) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                VideoDownloadDialog videoDownloadDialog = new VideoDownloadDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imagelist", this.imageUrls);
                bundle.putStringArrayList("videolist", this.videoUrls);
                bundle.putStringArrayList("m3u8list", this.m3u8Urls);
                if (this.videoUrls.size() > 0 || this.imageUrls.size() > 0) {
                    this.mediaUrl = this.videoUrls.size() > 0 ? this.videoUrls.get(0) : this.imageUrls.get(0);
                }
                if (this.description.length() > 200) {
                    this.description = this.description.substring(0, 200);
                }
                bundle.putString("desc", this.description);
                videoDownloadDialog.setArguments(bundle);
                try {
                    videoDownloadDialog.show(supportFragmentManager, "fragment_info");
                    return;
                } catch (Exception e2) {
                    try {
                        supportFragmentManager.beginTransaction().commit();
                        videoDownloadDialog.show(supportFragmentManager, "fragment_info");
                        return;
                    } catch (Exception unused2) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * processResults calls this with mediaUrl set to the first video. It swaps in a fresh player,
     * prepares a progressive source for that URL, and makes the video card visible in place of the
     * image card.
     */
    private void playVideo() {
        this.playerView.setVisibility(View.VISIBLE);
        // The dialog is shown here, and the callers, processResults and onResume, dismiss it right
        // after this returns.
        this.progressDialog.show();
        // A new player is built on every preview, so the last one is released first, as on pause
        // and stop.
        releasePlayer();
        // The player field now points at a new instance, and onResume relies on that field being
        // non-null as its sign that a video preview was shown.
        this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this)).build();
        this.playerView.setPlayer(this.player);
        // Requests carry a user agent built from the app name resource.
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
        // A progressive source plays a single file URL such as an mp4; playlist entries in
        // m3u8Urls are not passed here.
        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(this.mediaUrl));
        this.player.prepare(mediaSource);
        // Playback begins on its own as soon as the source is prepared.
        this.player.setPlayWhenReady(true);
        this.videoCard.setVisibility(View.VISIBLE);
        this.imageCard.setVisibility(View.GONE);
        this.videoCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_down));
        // When playback reaches its end the shared ready flag is cleared, if it was still set.
        this.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED && tweetapi.this.ready) {
                    tweetapi.this.ready = false;
                }
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }

    /**
     * The player is stopped and released, but the field keeps the released instance, which is what
     * lets onResume tell that a preview existed.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
            this.player.stop();
            this.player.release();
        }
    }

    /**
     * Shows the image card in place of the video card; Picasso loads mediaUrl into imageView in
     * the background.
     */
    private void showImagePreview() {
        this.progressDialog.show();
        this.imageCard.setVisibility(View.VISIBLE);
        this.videoCard.setVisibility(View.GONE);
        this.imageCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_down));
        com.squareup.picasso.Picasso.get().load(this.mediaUrl).into(this.imageView);
    }

    /**
     * This shows the first usable result. The thumbnail is added as an image candidate only once.
     * All three lists are then filtered to non-empty http entries, and images also go through
     * unescape.
     */
    void processResults() {
        // The contains check keeps a thumbnail already in the list from being added a second time.
        if (!this.imageUrls.contains(this.thumbnailUrl)) {
            this.imageUrls.add(this.thumbnailUrl);
        }
        // Nulls and empty strings must go before the toLowerCase calls below.
        String[] emptyEntries = {null, ""};
        this.imageUrls.removeAll(Arrays.asList(emptyEntries));
        this.videoUrls.removeAll(Arrays.asList(emptyEntries));
        this.m3u8Urls.removeAll(Arrays.asList(emptyEntries));
        ArrayList<String> httpImageUrls = new ArrayList<>();
        if (this.imageUrls.size() > 0) {
            for (int i = 0; i < this.imageUrls.size(); i++) {
                if (this.imageUrls.get(i).toLowerCase().startsWith("http")) {
                    httpImageUrls.add(AppUtils.unescape(this.imageUrls.get(i)));
                }
            }
        }
        this.imageUrls = httpImageUrls;
        ArrayList<String> httpVideoUrls = new ArrayList<>();
        for (int i = 0; i < this.videoUrls.size(); i++) {
            if (this.videoUrls.get(i).toLowerCase().startsWith("http")) {
                httpVideoUrls.add(this.videoUrls.get(i));
            }
        }
        this.videoUrls = httpVideoUrls;
        ArrayList<String> httpM3u8Urls = new ArrayList<>();
        for (int i = 0; i < this.m3u8Urls.size(); i++) {
            if (this.m3u8Urls.get(i).toLowerCase().startsWith("http")) {
                httpM3u8Urls.add(this.m3u8Urls.get(i));
            }
        }
        this.m3u8Urls = httpM3u8Urls;
        // The fetch is over at this point, so the loading dialog is closed whether or not anything
        // was found.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.videoUrls.size() > 0 || this.imageUrls.size() > 0 || this.m3u8Urls.size() > 0) {
            // Video takes priority: an image is previewed only when no video URL survived
            // filtering.
            if (this.videoUrls.size() > 0) {
                this.mediaUrl = this.videoUrls.get(0);
                // An empty input box gives a toast instead of a preview, even though results
                // exist.
                if (this.urlInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
                } else {
                    playVideo();
                    // playVideo shows the dialog again, so it is dismissed a second time here.
                    if (this.progressDialog != null && this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                }
            } else if (this.imageUrls.size() > 0) {
                // Playlist entries alone get no preview; the download buttons list them.
                this.mediaUrl = this.imageUrls.get(0);
                if (this.urlInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Plz provide A Url", Toast.LENGTH_SHORT).show();
                } else {
                    showImagePreview();
                    if (this.progressDialog != null && this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                }
            }
            // Both exits return; the cap only shortens what the download dialog will later
            // receive.
            if (this.description.length() > 200) {
                this.description = this.description.substring(0, 200);
                return;
            }
            return;
        }
        // Reached only when all three filtered lists are empty.
        Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
    }

    /**
     * Fallback path: a plain GET of the tweet link, with an empty body, whose markup
     * OgMetaFetchTask then parses.
     */
    void retryFetch() {
        new OgMetaFetchTask().execute(this.inputUrl, "get", "");
    }

    /**
     * First attempt: reads inputUrl from the field, not from the task arguments, and fetches and
     * parses the info through TweetInfoParser. It reports "show" only when videos were found, and
     * anything else falls back to retryFetch.
     */
    private class CachedInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // An empty result, whether the fetch returned nothing or failed, skips parsing and
            // goes straight to the fallback.
            String json = TweetInfoParser.fetchInfo(tweetapi.this.inputUrl);
            if (json.isEmpty()) {
                return "";
            }
            try {
                ArrayList<TweetInfo> parsed = new TweetInfoParser().parse(json);
                tweetapi.this.results = parsed;
                // Each pass overwrites the three fields, so with three entries only the third
                // entry's images, videos and description remain.
                for (int i = 0; i < tweetapi.this.results.size(); i++) {
                    tweetapi.this.imageUrls = tweetapi.this.results.get(i).getImages();
                    tweetapi.this.videoUrls = tweetapi.this.results.get(i).getVideos();
                    tweetapi.this.description = tweetapi.this.results.get(i).getDescription();
                }
                // Images alone do not count as success here; with no videos the page fetch still
                // runs and may find more.
                if (tweetapi.this.videoUrls.size() > 0) {
                    return "show";
                }
            } catch (Exception unused) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Only the exact (case-insensitive) result "show" is accepted as success; the empty
            // string takes the fallback.
            if (str.toLowerCase().equals("show")) {
                // While started, results go to processResults now; otherwise resumePending hands
                // them to onResume.
                if (tweetapi.this.started) {
                    if (tweetapi.attempts != 5) {
                        tweetapi.attempts++;
                    }
                    tweetapi.this.processResults();
                    return;
                }
                tweetapi.this.resumePending = true;
                return;
            }
            tweetapi.this.retryFetch();
        }
    }

    /**
     * Entry point for every fetch. It clears the thumbnail, description, vmap and page URLs and
     * the three media lists, hides the keyboard, validates the link, and starts CachedInfoTask.
     */
    public void startFetch() {
        this.thumbnailUrl = "";
        this.description = "";
        this.vmapUrl = "";
        this.pageUrl = null;
        this.imageUrls.clear();
        this.videoUrls.clear();
        this.m3u8Urls.clear();
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // The pattern takes the first http or https run up to whitespace or a quote; no such run
        // means the text holds no link, so a toast is shown and the dialog is closed.
        if (AppUtils.findFirstMatch(this.inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct ?.", Toast.LENGTH_LONG).show();
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                return;
            }
            return;
        }
        try {
            // Mobile hosts are rewritten to the main host before the link is used; the longer host
            // is replaced first.
            if (this.inputUrl.contains("mobile.twitter.com") || this.inputUrl.contains("m.twitter.com")) {
                this.inputUrl = this.inputUrl.replace("mobile.twitter.com", "twitter.com").replace("m.twitter.com", "twitter.com");
            }
            // Text around the link, such as a caption after a space, is dropped, so later stages
            // see only the URL.
            this.inputUrl = AppUtils.findFirstMatch(this.inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)");
            // No arguments are needed because CachedInfoTask reads inputUrl directly.
            new CachedInfoTask().execute(new String[0]);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Fetches a page and parses its og: meta tags. Arguments are the URL, the method name and, for
     * POST, a body. The parsed tags decide whether the chain goes on to ConfigFetchTask or ends in
     * processResults.
     */
    private class OgMetaFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // The permit-all policy is set on this task's worker thread before any network calls.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder();
            try {
                // Each connection gets 5.5 s connect and read timeouts, a desktop browser user
                // agent, no caching, and automatic redirects.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // Reading the status code sends the request, so a redirect can be inspected before
                // any body is read.
                int responseCode = httpURLConnection.getResponseCode();
                // Only one 301, 302 or 303 hop is followed by hand, to catch a Location change the
                // automatic redirect following does not cover. Both connections get the 5.5 s
                // timeouts.
                if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    String headerField = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // The method name is compared without regard to case, so "post" and "POST" both
                // send strArr[2] as the body.
                if (strArr[1].toLowerCase().equals("post")) {
                    try {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            // Lines of a POST response are joined with no separator, unlike the
                            // GET branch.
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } catch (Exception unused) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th) {
                        httpURLConnection.disconnect();
                        throw th;
                    }
                } else {
                    try {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine2 = bufferedReader2.readLine();
                            if (readLine2 == null) {
                                break;
                            }
                            sb.append(readLine2);
                            // The GET branch ends every line with a newline; LinkFetchTask's
                            // pattern depends on these newlines to find the end of a URL line.
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    } catch (Exception unused2) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th2) {
                        httpURLConnection.disconnect();
                        throw th2;
                    }
                }
                httpURLConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            tweetapi.this.pageContent = str;
            String ogType = AppUtils.findFirstMatch(tweetapi.this.pageContent, "property=\"og:type\" content=\"([^\"]+)\"");
            String vineId = AppUtils.findFirstMatch(tweetapi.this.pageContent, "data-expanded-url=\".+?://vine.co/v/([^\"\\?]+)\"");
            // An absent tag gives an empty description, which is what the 200-character cap and
            // the dialog then see.
            tweetapi.this.description = AppUtils.findFirstMatch(tweetapi.this.pageContent, "property=\"og:description\" content=\"([^\"]+)\"");
            // This replaces any image list CachedInfoTask left, with every og:image value in page
            // order.
            tweetapi.this.imageUrls = AppUtils.findAllMatches(tweetapi.this.pageContent, "property=\"og:image\" content=\"([^\"]+)\"");
            // The og:video:url route is used only while no video has been found yet.
            if (ogType.equals("video") && tweetapi.this.videoUrls.size() == 0) {
                tweetapi.this.resolvedUrl = AppUtils.findFirstMatch(tweetapi.this.pageContent, "property=\"og:video:url\" content=\"([^\"]+)\"");
                if (tweetapi.this.started) {
                    tweetapi.this.progressDialog.setMessage("in Progress ...");
                }
                // The thumbnail is set just after the task starts; that is early enough, because
                // the task's onPostExecute cannot run until this method has returned on the main
                // thread.
                new ConfigFetchTask().execute(new String[]{tweetapi.this.resolvedUrl, "get", ""});
                tweetapi.this.thumbnailUrl = AppUtils.unescape(AppUtils.findFirstMatch(tweetapi.this.pageContent, "property=\"og:image\" content=\"([^\"]+)\""));
            } else if (!vineId.isEmpty() && tweetapi.this.thumbnailUrl.contains("profile_images")) {
                if (tweetapi.this.started) {
                    tweetapi.this.progressDialog.setMessage("in Progress ...");
                }
                // Vine embed URL assembled from pieces around the video id
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add("htt");
                arrayList.add("ps:");
                arrayList.add("//");
                arrayList.add("vin");
                arrayList.add("e");
                arrayList.add(".co");
                arrayList.add("/v/");
                arrayList.add("/");
                arrayList.add("em");
                arrayList.add("bed");
                arrayList.add("/");
                arrayList.add("sim");
                arrayList.add("ple");
                // The id goes between the seventh and eighth pieces, so the resulting URL carries
                // the id in its path followed by the embed segments.
                tweetapi.this.resolvedUrl = arrayList.get(0) + arrayList.get(1) + arrayList.get(2) + arrayList.get(3) + arrayList.get(4) + arrayList.get(5) + arrayList.get(6) + vineId + arrayList.get(7) + arrayList.get(8) + arrayList.get(9) + arrayList.get(10) + arrayList.get(11) + arrayList.get(12);
                new ConfigFetchTask().execute(new String[]{tweetapi.this.resolvedUrl, "get", ""});
            } else {
                // Both patterns take the first match only; a thumbnail URL ends at a double or
                // single quote, while a media URL ends at a double quote.
                String mediaImage = AppUtils.findFirstMatch(tweetapi.this.pageContent, "(https://pbs.twimg.com/media/[^\"]+)");
                String videoThumb = AppUtils.findFirstMatch(tweetapi.this.pageContent, "(https://pbs.twimg.com/tweet_video_thumb/[^\"']+)");
                if (!videoThumb.isEmpty()) {
                    // The id is the text after "tweet_video_thumb/" up to the first dot, so a
                    // thumbnail path tweet_video_thumb/ABC.jpg yields tweet_video/ABC.mp4 on the
                    // same host.
                    tweetapi.this.videoUrls.add("https://pbs.twimg.com/tweet_video/" + AppUtils.findFirstMatch(videoThumb, "tweet_video_thumb/(.+?)\\.") + ".mp4");
                    tweetapi.this.thumbnailUrl = videoThumb;
                } else if (!mediaImage.isEmpty()) {
                    tweetapi.this.thumbnailUrl = mediaImage;
                }
                // This route ends the chain, so results are processed now if started, or else
                // deferred to onResume.
                if (tweetapi.this.started) {
                    if (tweetapi.attempts != 5) {
                        tweetapi.attempts++;
                    }
                    tweetapi.this.processResults();
                    return;
                }
                tweetapi.this.resumePending = true;
            }
        }
    }

    /**
     * Fetches the URL chosen by OgMetaFetchTask and reads the page's data-config attribute. It
     * then picks Vine parsing, a direct mp4, a page fetch with a playlist fallback, a vmap
     * follow-up, or a plain page fetch.
     */
    private class ConfigFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strArr) {
            // The request code below matches OgMetaFetchTask: the same timeouts and headers, a
            // single manual redirect hop, and an empty result on read failure.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder();
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    String headerField = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                if (strArr[1].toLowerCase().equals("post")) {
                    try {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } catch (Exception unused) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th) {
                        httpURLConnection.disconnect();
                        throw th;
                    }
                } else {
                    try {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine2 = bufferedReader2.readLine();
                            if (readLine2 == null) {
                                break;
                            }
                            sb.append(readLine2);
                            // A newline is appended after each GET line here as well.
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    } catch (Exception unused2) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th2) {
                        httpURLConnection.disconnect();
                        throw th2;
                    }
                }
                httpURLConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            tweetapi.this.pageContent = str;
            // The lazy capture stops at the first double quote, so the config value is the
            // attribute content up to that quote, still in escaped form.
            String config = AppUtils.findFirstMatch(tweetapi.this.pageContent, "data-config=\"(.+?)\"");
            // A Vine URL skips the config checks entirely; parseVineJson reads pageContent and
            // finishes the chain on its own.
            if (tweetapi.this.resolvedUrl.contains("vine.co")) {
                tweetapi.this.parseVineJson();
            } else if (!AppUtils.extractJsonValue(config, "video_url").isEmpty()) {
                // Only a video_url containing ".mp4" is taken as a direct file and ends the chain
                // here.
                if (AppUtils.extractJsonValue(config, "video_url").contains(".mp4")) {
                    tweetapi.this.videoUrls.add(AppUtils.extractJsonValue(config, "video_url"));
                    if (tweetapi.this.started) {
                        if (tweetapi.attempts != 5) {
                            tweetapi.attempts++;
                        }
                        tweetapi.this.processResults();
                    } else {
                        tweetapi.this.resumePending = true;
                    }
                } else {
                    // A non-mp4 video_url is kept in pageUrl; VideoPageFetchTask turns to it as a
                    // playlist source if the resolved page has no mp4 links.
                    tweetapi.this.pageUrl = AppUtils.extractJsonValue(config, "video_url");
                    tweetapi.this.resolvedUrl = TweetUrlResolver.resolve(tweetapi.this.inputUrl);
                    new VideoPageFetchTask().execute(new String[]{tweetapi.this.resolvedUrl, "get", ""});
                }
            } else if (!AppUtils.extractJsonValue(config, "vmap_url").isEmpty()) {
                try {
                    tweetapi.this.resolvedUrl = AppUtils.extractJsonValue(config, "vmap_url");
                    if (!tweetapi.this.resolvedUrl.isEmpty()) {
                        // Storing vmapUrl is what later makes VideoPageFetchTask choose
                        // LinkFetchTask rather than PlaylistFetchTask.
                        tweetapi.this.vmapUrl = tweetapi.this.resolvedUrl;
                        tweetapi.this.resolvedUrl = TweetUrlResolver.resolve(tweetapi.this.inputUrl);
                        new VideoPageFetchTask().execute(new String[]{tweetapi.this.resolvedUrl, "get", ""});
                        return;
                    }
                    if (tweetapi.this.started) {
                        if (tweetapi.attempts != 5) {
                            tweetapi.attempts++;
                        }
                        tweetapi.this.processResults();
                        return;
                    }
                    tweetapi.this.resumePending = true;
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                // With neither key present, the resolved page is fetched; with pageUrl and vmapUrl
                // both unset, its mp4 links are the last chance.
                tweetapi.this.resolvedUrl = TweetUrlResolver.resolve(tweetapi.this.inputUrl);
                new VideoPageFetchTask().execute(new String[]{tweetapi.this.resolvedUrl, "get", ""});
            }
        }
    }

    /**
     * Fetches the page returned by TweetUrlResolver, collects every quoted mp4 link, and otherwise
     * falls back to pageUrl as a playlist or to vmapUrl through LinkFetchTask.
     */
    private class VideoPageFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strArr) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder();
            // URLs containing this one host string are fetched with Jsoup and a 10 s timeout;
            // since HTTP errors are not ignored, a failing status is caught as an IOException and
            // gives an empty result.
            if (strArr[0].contains("savedeo.com")) {
                try {
                    sb.append(org.jsoup.Jsoup.connect(strArr[0]).ignoreHttpErrors(false).timeout(10000).get().outerHtml());
                } catch (IOException unused) {
                    return "";
                }
            } else {
                try {
                    // Any other host uses the same HttpURLConnection routine as the other tasks.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                        String headerField = httpURLConnection.getHeaderField("Location");
                        httpURLConnection.disconnect();
                        httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                        httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                        httpURLConnection.setReadTimeout(5500);
                        httpURLConnection.setConnectTimeout(5500);
                        httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setInstanceFollowRedirects(true);
                        HttpURLConnection.setFollowRedirects(true);
                    }
                    if (strArr[1].toLowerCase().equals("post")) {
                        try {
                            httpURLConnection.setDoOutput(true);
                            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                            dataOutputStream.writeBytes(strArr[2]);
                            dataOutputStream.flush();
                            dataOutputStream.close();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                sb.append(readLine);
                            }
                            bufferedReader.close();
                        } catch (Exception unused) {
                            httpURLConnection.disconnect();
                            return "";
                        } catch (Throwable th) {
                            httpURLConnection.disconnect();
                            throw th;
                        }
                    } else {
                        try {
                            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            while (true) {
                                String readLine2 = bufferedReader2.readLine();
                                if (readLine2 == null) {
                                    break;
                                }
                                sb.append(readLine2);
                                sb.append("\n");
                            }
                            bufferedReader2.close();
                        } catch (Exception unused2) {
                            httpURLConnection.disconnect();
                            return "";
                        } catch (Throwable th2) {
                            httpURLConnection.disconnect();
                            throw th2;
                        }
                    }
                    httpURLConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            tweetapi.this.pageContent = str;
            // Each match is a quoted http URL ending in ".mp4", with an optional query, such as a
            // value like a.mp4?tag=12 inside quotes; the list replaces videoUrls entirely.
            tweetapi.this.videoUrls = AppUtils.findAllMatches(tweetapi.this.pageContent, "\"(http[^\"]+?\\.mp4(\\?[^\"]+)?)\"");
            if (tweetapi.this.videoUrls.size() > 0) {
                if (tweetapi.this.started) {
                    if (tweetapi.attempts != 5) {
                        tweetapi.attempts++;
                    }
                    tweetapi.this.processResults();
                    return;
                }
                tweetapi.this.resumePending = true;
            } else if (tweetapi.this.vmapUrl.isEmpty()) {
                try {
                    // baseUrl is taken from pageUrl's own protocol and host, so relative playlist
                    // entries are joined to that host.
                    tweetapi.this.baseUrl = UrlUtils.buildBaseUrl(new URL(tweetapi.this.pageUrl).getProtocol(), new URL(tweetapi.this.pageUrl).getHost());
                    new PlaylistFetchTask().execute(new String[]{tweetapi.this.pageUrl, "get", ""});
                } catch (MalformedURLException unused) {
                    if (tweetapi.this.started) {
                        if (tweetapi.attempts != 5) {
                            tweetapi.attempts++;
                        }
                        tweetapi.this.processResults();
                        return;
                    }
                    tweetapi.this.resumePending = true;
                }
            } else {
                // A vmap URL goes to LinkFetchTask, which looks in it for the actual playlist
                // link.
                new LinkFetchTask().execute(new String[]{tweetapi.this.vmapUrl, "get", ""});
            }
        }
    }

    /**
     * Fetches the vmap document, takes its first https line as a playlist URL, and passes it to
     * PlaylistFetchTask; without such a line the chain ends.
     */
    private class LinkFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // The request code below is the same as in the other fetch tasks, so a GET body keeps
            // one newline after each line.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder();
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    String headerField = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                if (strArr[1].toLowerCase().equals("post")) {
                    try {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } catch (Exception unused) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th) {
                        httpURLConnection.disconnect();
                        throw th;
                    }
                } else {
                    try {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine2 = bufferedReader2.readLine();
                            if (readLine2 == null) {
                                break;
                            }
                            sb.append(readLine2);
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    } catch (Exception unused2) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th2) {
                        httpURLConnection.disconnect();
                        throw th2;
                    }
                }
                httpURLConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            tweetapi.this.pageContent = str;
            // "." does not cross a line break, so the lazy match runs from the first "https" to
            // the end of that line, and the captured text includes the newline.
            tweetapi.this.videoUrl = AppUtils.findFirstMatch(tweetapi.this.pageContent, "(https.+?\\n)");
            if (!tweetapi.this.videoUrl.isEmpty()) {
                try {
                    // Relative playlist entries are resolved against the playlist's own host.
                    tweetapi.this.baseUrl = UrlUtils.buildBaseUrl(new URL(tweetapi.this.videoUrl).getProtocol(), new URL(tweetapi.this.videoUrl).getHost());
                } catch (MalformedURLException unused) {
                    // The playlist fetch fails the same way and adds no entries.
                }
                // The playlist fetch runs even if baseUrl could not be built, and in that case
                // baseUrl keeps any earlier value.
                new PlaylistFetchTask().execute(new String[]{tweetapi.this.videoUrl, "get", ""});
                return;
            }
            // No https line means no playlist, so the chain ends with what earlier stages
            // collected.
            if (tweetapi.this.started) {
                if (tweetapi.attempts != 5) {
                    tweetapi.attempts++;
                }
                tweetapi.this.processResults();
                return;
            }
            tweetapi.this.resumePending = true;
        }
    }

    /**
     * Fetches a playlist and adds every entry UrlUtils extracts to m3u8Urls. It is the last stage
     * of the chain, so it always ends in processResults or a pending resume.
     */
    private class PlaylistFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // The request code below is the same as in the other fetch tasks.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            StringBuilder sb = new StringBuilder();
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                httpURLConnection.setReadTimeout(5500);
                httpURLConnection.setConnectTimeout(5500);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                    String headerField = httpURLConnection.getHeaderField("Location");
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                    httpURLConnection.setRequestMethod(strArr[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                if (strArr[1].toLowerCase().equals("post")) {
                    try {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                        dataOutputStream.writeBytes(strArr[2]);
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                        }
                        bufferedReader.close();
                    } catch (Exception unused) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th) {
                        httpURLConnection.disconnect();
                        throw th;
                    }
                } else {
                    try {
                        BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while (true) {
                            String readLine2 = bufferedReader2.readLine();
                            if (readLine2 == null) {
                                break;
                            }
                            sb.append(readLine2);
                            sb.append("\n");
                        }
                        bufferedReader2.close();
                    } catch (Exception unused2) {
                        httpURLConnection.disconnect();
                        return "";
                    } catch (Throwable th2) {
                        httpURLConnection.disconnect();
                        throw th2;
                    }
                }
                httpURLConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            tweetapi.this.pageContent = str;
            // Entries already starting with "http" are kept as they are; other entries are joined
            // to baseUrl without an added separator, so baseUrl's form decides the join.
            for (String next : UrlUtils.extractSegmentUrls(tweetapi.this.pageContent)) {
                if (next.startsWith("http")) {
                    tweetapi.this.m3u8Urls.add(next);
                } else {
                    // relative playlist entries are resolved against the page host
                    tweetapi.this.m3u8Urls.add(tweetapi.this.baseUrl + next);
                }
            }
            // This stage always ends the chain, whether or not any entries were added.
            if (tweetapi.this.started) {
                if (tweetapi.attempts != 5) {
                    tweetapi.attempts++;
                }
                tweetapi.this.processResults();
                return;
            }
            tweetapi.this.resumePending = true;
        }
    }

    /**
     * Reads the Vine page in pageContent. The thumbnailUrl and videoUrl captures are put into a
     * small JSON text so that JSONObject decodes their escapes, such as \/, into plain characters.
     * The video goes into videoUrls and the thumbnail and description into their fields, and then
     * the chain ends.
     */
    public void parseVineJson() {
        try {
            // Missing captures become empty strings, which give an empty videoUrl and thumbnail
            // rather than an error; a capture that breaks the JSON text throws, is caught, and
            // leaves the fields unchanged.
            JSONObject jSONObject = new JSONObject("{\"thumbnailUrl\":\"" + AppUtils.findFirstMatch(this.pageContent, "\"thumbnailUrl\":\"([^\"]+)\"") + "\",\"videoUrl\":\"" + AppUtils.findFirstMatch(this.pageContent, "\"videoUrl\":\"([^\"]+)\"") + "\"}");
            this.videoUrl = jSONObject.getString("videoUrl");
            // An empty video value is not added, so no empty entry reaches the lists from here.
            if (!this.videoUrl.isEmpty()) {
                this.videoUrls.add(this.videoUrl);
                this.videoUrl = "";
            }
            this.thumbnailUrl = jSONObject.getString("thumbnailUrl");
            // The description is taken raw from pageContent, without the JSON decoding applied to
            // the two URLs.
            this.description = AppUtils.findFirstMatch(this.pageContent, "\"description\":\"([^\"]+)\"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chain ends here whether or not parsing succeeded.
        if (this.started) {
            if (attempts != 5) {
                attempts++;
            }
            processResults();
            return;
        }
        this.resumePending = true;
    }

    /**
     * Time of the last accepted download click, on the elapsedRealtime clock; used for the
     * 2-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * Starts true; the player listener clears it when playback ends.
     */
    private boolean ready = true;

    /**
     * Sets up the action bar, picks an ad layout from the "ads" resource value ("1", "2" or "3"),
     * binds the views, starts a fetch for any shared link, wires the buttons, and then steps or
     * shows the shared interstitial counter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tweetapi);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_tweetapi));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tweet)));
        }
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random random = new Random();
                // nextInt(2) gives 0 or 1: 0 loads a banner, and 1 tries the native ad when screen
                // width allows.
                int adChoice = random.nextInt(2);
                if (adChoice == 0) {
                    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                } else if (adChoice == 1) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;
                    if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                        // 70 dp of margin is subtracted before comparing with the 280 dp ad width:
                        // a 360 dp screen leaves 290 and gets the 280x150 native ad, while a 320
                        // dp screen leaves 250 and gets a banner.
                        if (AppUtils.pxToDp(screenWidth, this) - 70.0f >= 280.0f) {
                            AdBannerLoader.loadNativeAd(this, (LinearLayout) findViewById(R.id.unitads), new com.google.android.gms.ads.AdSize(280, 150));
                        } else {
                            AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                        }
                    } else {
                        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                    }
                }
            } catch (Exception e) {
                // Any failure in the choice above falls back to a plain banner, and a failure
                // there is swallowed.
                try {
                    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception e2) {
                    e2.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);
                ((LinearLayout) findViewById(R.id.unitads)).addView(new com.startapp.android.publish.ads.banner.Banner(this));
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        this.imageView = (ImageView) findViewById(R.id.player_view_image);
        this.playerView = (PlayerView) findViewById(R.id.player_view_video);
        this.tweetCard = (CardView) findViewById(R.id.tt);
        this.imageCard = (CardView) findViewById(R.id.detail_image);
        this.videoCard = (CardView) findViewById(R.id.detail_video);
        this.downloadImageButton = (Button) findViewById(R.id.download_image);
        this.downloadVideoButton = (Button) findViewById(R.id.download_video);
        this.downloadButton = (Button) findViewById(R.id.btndl);
        this.urlInput = (EditText) findViewById(R.id.webobo);
        this.exampleView = (TextView) findViewById(R.id.example);
        // From API 24 on, fromHtml needs a mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.exampleView.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.exampleView.setText(Html.fromHtml("<b><font>Example:</font></b> https://twitter.com/XXX/status/XXXXXXX"));
        }
        this.progressDialog = new ProgressDialog(this);
        // Non-cancelable, so a running fetch cannot be dismissed by a back press.
        this.progressDialog.setCancelable(false);
        try {
            // The extra is removed after use, so the same check in onResume, which runs right
            // after onCreate, does not start a second fetch.
            if (getIntent().hasExtra("sharedurl")) {
                this.urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                this.inputUrl = this.urlInput.getText().toString();
                this.progressDialog.setMessage("Loading...");
                this.progressDialog.show();
                startFetch();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e2) {
            e2.getStackTrace();
        }
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks less than 2000 ms after the last accepted one are ignored: a click at
                // 10.0 s is accepted, and one at 11.5 s is dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The link is always read from the clipboard, cleaned, and put in the input box,
                // replacing whatever the user typed there.
                tweetapi.this.urlInput.setText(UrlUtils.cleanUrl(AppUtils.getClipboardText(tweetapi.this)));
                tweetapi.this.inputUrl = tweetapi.this.urlInput.getText().toString();
                tweetapi.this.progressDialog.setMessage("Loading...");
                tweetapi.this.progressDialog.show();
                tweetapi.this.startFetch();
            }
        });
        // Both download buttons go to onDownloadClick, which tells them apart by view id.
        this.downloadVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tweetapi.this.onDownloadClick(view);
            }
        });
        this.downloadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tweetapi.this.onDownloadClick(view);
            }
        });
        // Interstitial pacing through MainActivity's shared counter: when it equals
        // actionsBeforeAd, a loaded ad is shown and the counter reset to 0; if none is loaded, a
        // load starts and the counter stays put, so the next open tries again. Otherwise the
        // counter goes up by one.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.adMobInterstitialAd.isLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adMobInterstitialAd.show();
                    return;
                }
                MainActivity.loadInterstitialAd();
                return;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.adManager.isReady()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.adManager.showAd();
                    return;
                }
                MainActivity.adManager.loadAd(com.startapp.android.publish.adsCommon.StartAppAd.AdMode.AUTOMATIC);
                return;
            }
        } else {
            // Any other "ads" value returns here, so the counter at the end is not changed.
            if (!getResources().getString(R.string.ads).toLowerCase().equals("3")) {
                return;
            }
            if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
                if (MainActivity.facebookInterstitialAd.isAdLoaded()) {
                    MainActivity.pageLoadsBeforeAd = 0;
                    MainActivity.facebookInterstitialAd.show();
                    return;
                }
                MainActivity.facebookInterstitialAd.loadAd();
                return;
            }
        }
        // Example: with actionsBeforeAd at 3, the first three opens raise the counter from 0 to 3,
        // and the fourth shows the ad.
        MainActivity.pageLoadsBeforeAd++;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.twitter_menu, menu);
        return true;
    }

    /**
     * Home hides the keyboard and closes the activity; the "go" item opens the Twitter app by
     * package name; anything else goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId != R.id.go) {
                return super.onOptionsItemSelected(menuItem);
            }
            AppUtils.openApp("com.twitter.android", getApplicationContext());
            return true;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        finish();
        return true;
    }

    /**
     * The player is released whenever the activity leaves the foreground; onResume builds a new
     * one.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Rebuilds a released preview, starts a fetch for a shared link not yet consumed, and delivers
     * results that arrived while the activity was stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The preview player released on pause is built again, unless a fetch is still loading.
        if (this.player != null && this.videoCard.getVisibility() == View.VISIBLE && !this.progressDialog.isShowing()) {
            // playVideo replaces the released player and starts the same mediaUrl from the
            // beginning.
            playVideo();
            this.progressDialog.dismiss();
        }
        try {
            if (getIntent().hasExtra("sharedurl")) {
                this.urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                this.inputUrl = this.urlInput.getText().toString();
                this.progressDialog.setMessage("Loading...");
                this.progressDialog.show();
                startFetch();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Both flags must be set; resumePending is cleared before processResults, so the results
        // are processed once.
        if (this.started & this.resumePending) {
            this.resumePending = false;
            processResults();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Completion paths that run after this point process results directly instead of deferring
        // them.
        this.started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Results that arrive after this point are held for onResume through resumePending.
        this.started = false;
        releasePlayer();
    }
}
