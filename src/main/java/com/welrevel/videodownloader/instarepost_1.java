/*
 * Turns a copied or typed post link into a downloadable preview, then saves the media or hands it
 * to the Instagram app for reposting. AutoProcess narrows the link and starts FetchPage, whose
 * onPostExecute pulls the video, image, caption and optional username out of the page HTML into
 * shared fields. showResult then wires the save and repost buttons, which go through a storage
 * permission request to downloadLink. downloadLink either queues a system download or runs
 * SaveDownloadTask or RepostDownloadTask, which can stamp the captured profile strip onto images.
 * isForeground and the pending flags let background results wait for onResume when the activity is
 * not visible.
 */
package com.welrevel.videodownloader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Picasso;

import utils.AppUtils;
import utils.DownloadTaskFactory;
import utils.PermissionRequest;
import utils.UrlUtils;
import ads.AdBannerLoader;
import ads.AdUnitIds;
import ads.AdConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

/**
 * The fields below are shared state between the UI callbacks and the AsyncTasks; each new fetch
 * overwrites them, so any button pressed later acts on the most recent post.
 */
public class instarepost_1 extends AppCompatActivity {

  /**
   * save, repost and copycaption only get listeners inside showResult, so they do nothing until a
   * page with a video or image link has been shown; paste is wired in onCreate.
   */
  Button save, repost, paste, copycaption;
  EditText edittext;
  TextView textview, userprofilename;
  /**
   * guide is hidden once a result appears, and playericon is shown only when the fetched page had
   * a video link.
   */
  ImageView mainimage, guide, playericon, userprofileimage;
  /**
   * lnframe holds the result preview; screenframe is the profile name and picture strip that is
   * captured and drawn onto downloaded images when the username option is on.
   */
  LinearLayout lnframe, screenframe;
  CardView cardviewtextview;
  /**
   * Shared by the page fetch and both download tasks; it is not cancelable, so every path that
   * shows it must reach a dismiss call.
   */
  ProgressDialog progressDialog;

  ClipboardManager clipboard;

  /**
   * Replaced on each save or repost click; onRequestPermissionsResult calls whichever instance was
   * set last, so it must be set before a permission result arrives.
   */
  PermissionRequest pr;
  /**
   * Target page URL for the next fetch. AutoProcess sets it from the clipboard or the edit text,
   * then narrows it to the first http(s) match before starting FetchPage.
   */
  String Page_URL = "";
  /**
   * caption, imagelink, profileimageurl and username are filled by FetchPage.onPostExecute; the
   * last two only when the username option is on.
   */
  String caption = "";
  String imagelink = "";
  String profileimageurl = "";
  String username = "";

  /**
   * Destination of SaveDownloadTask, assigned by downloadLink just before that task starts.
   */
  File saveFile;
  /**
   * Temporary file for reposting; its name starts with "tempfile@", so deletetmp removes it at the
   * start of the next download.
   */
  File imagefile;
  Uri linkUri;

  /**
   * Request code passed to PermissionRequest; onRequestPermissionsResult only acts on results
   * carrying this value.
   */
  final int MY_PERMISSIONS_EXTERNAL_MEMORY = 1988;
  /**
   * Time of the last accepted paste click; with a click accepted at 10000 ms, a second one at
   * 11500 ms is ignored because 1500 is below 2000.
   */
  long mLastClickTime = 0;

  /**
   * Set when a repost download finishes while stopped; onResume shares the file. Because onResume
   * checks this before notifySaveComplete with else-if, a pending save toast waits one more resume
   * if both are set.
   */
  boolean pendingShare = false;
  boolean notifySaveComplete = false;

  /**
   * Raw body of the last fetch; it is an empty string when the request failed.
   */
  String pagehtml = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.instarepost_1);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(getResources().getString(R.string.mn_instarepost));
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(instarepost_1.this, R.color.insta)));
    }

    // The ads string picks the ad network: "1" uses the Google ads loader, "2" the StartApp SDK,
    // "3" the Facebook banner; any other value shows no banner.
    if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
      try {
        // nextInt(2) yields 0 or 1, so the Google branch picks a plain banner or a native-ad
        // attempt with equal odds.
        int adChoice = new Random().nextInt(2);
        if (adChoice == 0) {
          AdBannerLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.unitads)));
        } else if (adChoice == 1) {
          DisplayMetrics outMetrics = new DisplayMetrics();
          WindowManager wm = getWindowManager();
          wm.getDefaultDisplay().getMetrics(outMetrics);
          int screenwidth = outMetrics.widthPixels;
          if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
            // Screen width in dp less a 70 dp margin; a 360 dp screen gives 290, which fits the
            // 280-wide native ad, while a 320 dp screen gives 250 and falls back to a banner.
            int widthDp = (int)(AppUtils.pxToDp(screenwidth, this) - 70);
            if (widthDp >= 280){
              AdBannerLoader.loadNativeAd(this, (LinearLayout) findViewById(R.id.unitads), new AdSize(280, 150));
            }else {
              AdBannerLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.unitads)));
            }
          } else {
            AdBannerLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.unitads)));
          }
        }
      } catch (Exception e) {
        // If the chosen ad fails to load, a plain banner is tried once more and any second failure
        // is ignored.
        try {
          AdBannerLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.unitads)));
        } catch (Exception e2) {
          e2.getStackTrace();
        }
      }
    }else if (getResources().getString(R.string.ads).toLowerCase().equals("2")){
      try {
        // The StartApp SDK is initialised before its banner view is created and added to the ad
        // container.
        com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
        adContainer.addView(new com.startapp.android.publish.ads.banner.Banner(this));
      } catch (Exception e) {
        e.getStackTrace();
      }
    }else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
      try {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
        // The Facebook banner is added to the container before loadAd so it has a place to render
        // when the ad arrives.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
      } catch (Exception e) {
        e.getStackTrace();
      }
    }

    // init views
    guide = (ImageView) findViewById(R.id.guide);
    mainimage = (ImageView) findViewById(R.id.imageshow);
    playericon = (ImageView) findViewById(R.id.playericon);
    userprofileimage = (ImageView) findViewById(R.id.userprofilei);
    save = (Button) findViewById(R.id.save);
    repost = (Button) findViewById(R.id.repost);
    copycaption = (Button) findViewById(R.id.copycaption);
    paste = (Button) findViewById(R.id.paste);
    edittext = (EditText) findViewById(R.id.edittext);
    textview = (TextView) findViewById(R.id.textview);
    userprofilename = (TextView) findViewById(R.id.userprofilen);
    cardviewtextview = (CardView) findViewById(R.id.cardviewtextview);
    lnframe = (LinearLayout)findViewById(R.id.framelayout);
    screenframe = (LinearLayout)findViewById(R.id.screenframe);
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    // Opening the screen with text on the clipboard starts a fetch at once; the clipboard text is
    // passed to cleanUrl only when it contains "instagram.com", otherwise an empty string is
    // passed and AutoProcess reports a bad URL.
    if (!AppUtils.getClipboardText(this).isEmpty()){
      progressDialog.setMessage("Loading ...");
      progressDialog.show();
      instarepost_1.this.Page_URL = UrlUtils.cleanUrl(AppUtils.getClipboardText(this).contains("instagram.com")?AppUtils.getClipboardText(this):"");
      AutoProcess();
    }

    paste.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // mis-clicking prevention, using threshold 2000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
          return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        String httpcheck = "";
        // The clipboard is used only when the edit text is empty, so a link the user typed is
        // never overwritten.
        if (edittext.getText().toString().isEmpty()) {
          edittext.setText(AppUtils.getClipboardText(instarepost_1.this).contains("instagram.com")?AppUtils.getClipboardText(instarepost_1.this):"");
        }
        if (!edittext.getText().toString().isEmpty()) {
          // When cleanUrl yields nothing usable, no fetch starts and no dialog is shown.
          httpcheck = UrlUtils.cleanUrl(edittext.getText().toString());
          if (!httpcheck.isEmpty()) {
            progressDialog.setMessage("Loading ...");
            progressDialog.show();
            instarepost_1.this.Page_URL = UrlUtils.cleanUrl(edittext.getText().toString());
            AutoProcess();
          } else {
            Toast.makeText(instarepost_1.this, "Incorrect URL. please try to type Correct URL", Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(getApplicationContext(), "Sorry, try to copy share post from instagram and back.", Toast.LENGTH_LONG).show();
        }
      }
    });

    // Any editor action, such as pressing done or enter on the keyboard, triggers the same check
    // and fetch as the paste button.
    edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String httpcheck = "";
        if (!v.getText().toString().isEmpty()) {
          httpcheck = UrlUtils.cleanUrl(v.getText().toString());
          if (!httpcheck.isEmpty()) {
            progressDialog.setMessage("Loading ...");
            progressDialog.show();
            instarepost_1.this.Page_URL = UrlUtils.cleanUrl(v.getText().toString());
            AutoProcess();
          } else {
            Toast.makeText(instarepost_1.this, "Incorrect URL. please try to type Correct URL", Toast.LENGTH_SHORT).show();
          }
        }
        // Returning false leaves the event unconsumed, so the keyboard's default action still
        // runs.
        return false;
      }

    });

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.instagram_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.go) {
      // Opens the app by package name through AppUtils.openApp.
      AppUtils.openApp("com.instagram.android", getApplicationContext()); // open instagram
      return true;
    }else if (id ==android.R.id.home){
      // The soft keyboard is hidden before finishing so it does not stay open over the previous
      // screen.
      View view = this.getCurrentFocus();
      if (view != null) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case MY_PERMISSIONS_EXTERNAL_MEMORY: {
        // An empty grantResults array, as when the request is interrupted, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Both outcomes are forwarded to pr after a 500 ms delay rather than inside this
          // callback.
          new Handler().postDelayed(new Runnable() {
            public void run() {
              pr.onPermissionGranted(instarepost_1.this);
            }
          }, 500);
        } else {
          new Handler().postDelayed(new Runnable() {
            public void run() {
              pr.onPermissionDenied(instarepost_1.this);
            }
          }, 500);
        }
        return;
      }
    }
  }

  /**
   * Takes params as url, method and body; it returns the response text joined into one string, or
   * an empty string on any failure.
   */
  private class FetchPage extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      HttpURLConnection conn = null;
      DataOutputStream os = null;
      BufferedReader reader = null;
      StringBuilder stringBuilder = new StringBuilder("");
      try {
        URL url = new URL(params[0]);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(params[1].toUpperCase());
        // Connect and read timeouts are each 5500 ms, so an unresponsive server fails the fetch
        // instead of leaving the dialog up indefinitely.
        conn.setReadTimeout(5500);
        conn.setConnectTimeout(5500);
        // A desktop browser User-Agent is sent so the server returns its normal HTML page with the
        // meta tags parsed later.
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        HttpURLConnection.setFollowRedirects(true);
        // getResponseCode sends the request; a 301, 302 or 303 reply is followed by hand for
        // exactly one hop, which covers redirects HttpURLConnection does not follow itself, such
        // as a switch between http and https.
        int responseCode = conn.getResponseCode();
        boolean redirect = false;
        if (responseCode != HttpURLConnection.HTTP_OK) {
          if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) redirect = true;
        }
        if (redirect) {
          String location = conn.getHeaderField("Location");
          conn.disconnect();
          // The new connection gets the same 5500 ms connect and read timeouts.
          conn = (HttpURLConnection) new URL(location).openConnection();
          conn.setRequestMethod(params[1].toUpperCase());
          conn.setReadTimeout(5500);
          conn.setConnectTimeout(5500);
          conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
          conn.setUseCaches(false);
          conn.setInstanceFollowRedirects(true);
          HttpURLConnection.setFollowRedirects(true);
        }
        // For POST, params[2] is written as the body and the response lines are concatenated
        // without separators; GET keeps a newline after each line.
        if (params[1].toLowerCase().equals("post")) {
          try {
            conn.setDoOutput(true);
            os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(params[2]);
            os.flush();
            os.close();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
              stringBuilder.append(line);
            }
            reader.close();
          } catch (Exception e) {
            // A failure while writing or reading returns an empty string instead of a partial
            // body, and finally still disconnects.
            return "";
          } finally {
            conn.disconnect();
          }
        }else {
          try {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
              stringBuilder.append(line).append("\n");
            }
            reader.close();
          } catch (Exception e) {
            return "";
          } finally {
            conn.disconnect();
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      return stringBuilder.toString();
    }
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // The links are cleared before matching, so a failed fetch leaves both empty and showResult
      // reports a retry.
      instarepost_1.this.pagehtml = result;
      instarepost_1.this.videolink = "";
      instarepost_1.this.imagelink = "";
      // og:video and og:image are read from the page's Open Graph meta tags; findFirstMatch
      // returns the content value.
      instarepost_1.this.videolink = AppUtils.findFirstMatch(instarepost_1.this.pagehtml, "property=\"og:video\" content=\"([^\"]+)\"");
      instarepost_1.this.imagelink  = AppUtils.findFirstMatch(instarepost_1.this.pagehtml, "property=\"og:image\" content=\"([^\"]+)\"");
      if (MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)){
        try {
          // The username is taken from the parentheses in og:description; a description containing
          // "(@alice)" gives "@alice", and substring(1) then searches for the quoted value just
          // before "username": "alice".
          instarepost_1.this.username = AppUtils.findFirstMatch(instarepost_1.this.pagehtml, "property=\"og:description\" content=\".+?\\(([^\"]+)\\).+?\"");
          if (instarepost_1.this.username.length() < 1){instarepost_1.this.username = "";}
          instarepost_1.this.profileimageurl = AppUtils.findFirstMatch(instarepost_1.this.pagehtml, "\"([^\"]+)\", \"username\": \""+instarepost_1.this.username.substring(1)+"\"");
        } catch (Exception e){
          // An empty username makes substring(1) throw, which lands here and clears both profile
          // fields.
          username = "";
          profileimageurl = "";
        }
      }
      // The caption is the first "text" JSON value in the page, with its escape sequences decoded
      // by AppUtils.unescape.
      instarepost_1.this.caption = AppUtils.unescape(AppUtils.findFirstMatch(instarepost_1.this.pagehtml, "\"text\": \"([^\"]+)\""));

      // Spaces are ignored, so a video link made only of spaces still hides the play icon.
      if (videolink.replaceAll(" ", "").isEmpty()) {
        playericon.setVisibility(View.GONE);
      } else {
        playericon.setVisibility(View.VISIBLE);
      }

      // Results that arrive while the activity is stopped are not shown. pendingResult defers
      // showResult to the next onResume.
      if (isForeground){
        // Interstitial pacing: pageLoadsBeforeAd counts shown results; with actionsBeforeAd at 3
        // the counter climbs 0 to 3 over three loads, and the fourth shows an ad and resets it to
        // 0. If the ad is not ready it is loaded and the counter stays, so the next load tries
        // again.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
          if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
            if (MainActivity.adMobInterstitialAd.isLoaded()) {
              MainActivity.pageLoadsBeforeAd = 0;
              MainActivity.adMobInterstitialAd.show();
            } else {
              MainActivity.loadInterstitialAd();
            }
          } else {
            MainActivity.pageLoadsBeforeAd += 1;
          }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
          if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
            if (MainActivity.adManager.isReady()) {
              MainActivity.pageLoadsBeforeAd = 0;
              MainActivity.adManager.showAd();
            } else {
              MainActivity.adManager.loadAd(com.startapp.android.publish.adsCommon.StartAppAd.AdMode.AUTOMATIC);
            }
          } else {
            MainActivity.pageLoadsBeforeAd += 1;
          }
        }else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
          if (MainActivity.pageLoadsBeforeAd == MainActivity.actionsBeforeAd) {
            if (MainActivity.facebookInterstitialAd.isAdLoaded()) {
              MainActivity.pageLoadsBeforeAd = 0;
              MainActivity.facebookInterstitialAd.show();
            } else {
              MainActivity.facebookInterstitialAd.loadAd();
            }
          } else {
            MainActivity.pageLoadsBeforeAd += 1;
          }
        }
        showResult();
      } else {pendingResult = true;}
    }
  }

  /**
   * Set when a page finishes loading while this instance of the activity is stopped.
   */
  boolean pendingResult = false;

  /**
   * Downloads for reposting into imagefile. If it finishes while in the foreground it opens the
   * share sheet; otherwise it sets pendingShare.
   */
  private class RepostDownloadTask extends AsyncTask<String, String, String> {

    /**
     * Copy of the profile strip taken on the UI thread in onPreExecute, since the view's drawing
     * cache must not be read from the background thread.
     */
    Bitmap frame;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.setMessage("Loading...");
      // The profile strip is copied here, on the UI thread, for the background step to draw.
      Bitmap strip = captureView(screenframe);
      // The copy detaches the pixels from the view's drawing cache, which captureView rebuilds on
      // every call.
      frame = strip == null ? null : strip.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected String doInBackground(String... f_url) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      int count;
      // The data comes from openStream's own connection; the second URLConnection below is opened
      // only to read Content-Length for the progress percentage.
      try (InputStream input = new BufferedInputStream(new URL(f_url[0]).openStream())) {
        URL url = new URL(f_url[0]);
        URLConnection conection = url.openConnection();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        conection.connect();
        // this will be useful so that you can show a tipical 0-100% progress bar
        int lenghtOfFile = conection.getContentLength();
        long total = 0;
        byte data[] = new byte[1024];
        // The whole file is collected in memory in 1024-byte chunks and written to disk only after
        // the stream ends.
        while ((count = input.read(data)) != -1) {
          if (isCancelled()) {
            break;
          }
          total += count;
          output.write(data, 0, count);
          // publishing the progress.... (only when the server gave the length)
          if (lenghtOfFile > 0) publishProgress(""+(int)((double) total / lenghtOfFile * 100.0));
        }
        output.close();
        input.close();
        byte response[] = output.toByteArray();
        try (FileOutputStream fos = new FileOutputStream(imagefile)) {
          fos.write(response);
        }
        // Only image files get the overlay; writetobase re-encodes the file in place as JPEG with
        // the profile strip at the bottom.
        if (AppUtils.isImageFile(imagefile.getPath())){
          if (MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            Bitmap baseMap = BitmapFactory.decodeFile(imagefile.getAbsolutePath(), opts);
            writetobase(frame,baseMap,imagefile);
          }
        }
      } catch (IOException e) {
        // Only IOException is turned into an empty result, which makes onPostExecute neither share
        // nor set pendingShare.
        return "";
      }
      return "done";
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      super.onProgressUpdate(progress);
      // Runs on the UI thread, so the dialog text can be updated with the percentage.
      progressDialog.setMessage("Loading ... "+progress[0]+"%");
    }


    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // The dialog is dismissed whatever the result, so a failed download just closes it silently.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (result.equals("done")){
        if (isForeground){
          try {
            // shareMedia targets one package directly, so the activity start fails when that app
            // is missing, which lands in this catch.
            shareMedia(Uri.fromFile(imagefile));
          } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "please make sure you have instagram in your phone.", Toast.LENGTH_LONG).show();
          }
        } else {
          pendingShare = true;
        }
      }
    }
  }


  /**
   * Same as RepostDownloadTask, but writes to saveFile and reports "Saved successful." instead of
   * sharing. It is used only for "stored" saves with the username option on.
   */
  private class SaveDownloadTask extends AsyncTask<String, String, String> {

    /**
     * Same role as in RepostDownloadTask: a detached copy of the profile strip made before the
     * background step.
     */
    Bitmap frame;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.setMessage("Loading...");
      // The profile strip is copied here, on the UI thread, for the background step to draw.
      Bitmap strip = captureView(screenframe);
      frame = strip == null ? null : strip.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected String doInBackground(String... f_url) {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      int count;
      try (InputStream input = new BufferedInputStream(new URL(f_url[0]).openStream())) {
        URL url = new URL(f_url[0]);
        URLConnection conection = url.openConnection();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        conection.connect();
        // this will be useful so that you can show a tipical 0-100% progress bar
        int lenghtOfFile = conection.getContentLength();
        long total = 0;
        byte data[] = new byte[1024];
        while ((count = input.read(data)) != -1) {
          if (isCancelled()) {
            break;
          }
          total += count;
          output.write(data, 0, count);
          // publishing the progress.... (only when the server gave the length)
          if (lenghtOfFile > 0) publishProgress(""+(int)((double) total / lenghtOfFile * 100.0));
        }
        output.close();
        input.close();
        byte response[] = output.toByteArray();
        // Writes to saveFile in the chosen save directory, so the result is kept instead of being
        // deleted by the next deletetmp.
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
          fos.write(response);
        }
        if (AppUtils.isImageFile(saveFile.getPath())){
          if (MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            Bitmap baseMap = BitmapFactory.decodeFile(saveFile.getAbsolutePath(), opts);
            writetobase(frame,baseMap,saveFile);
          }
        }
      } catch (IOException e) {
        return "";
      }
      return "done";
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      super.onProgressUpdate(progress);
      progressDialog.setMessage("Loading ... "+progress[0]+"%");
    }


    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (result.equals("done")){
        // While stopped, the success toast is deferred through notifySaveComplete to onResume.
        if (isForeground){
          try {
            Toast.makeText(getApplicationContext(), "Saved successful.", Toast.LENGTH_LONG).show();
          } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
          }
        }else {
          notifySaveComplete = true;
        }
      }
    }
  }

  //================= READY ===========================//
  void showResult()
  {
    // Closes the dialog opened by whichever caller started the fetch.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // The clipboard is emptied once the result is handled, so onResume does not fetch the same
    // copied link again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      android.content.ClipData clip = android.content.ClipData.newPlainText("", "");
      clipboard.setPrimaryClip(clip);
    } else {
      android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText("");
    }
    // At least one of the two links must have been found; otherwise the preview is left as it was
    // and the user is asked to retry.
    if (!videolink.isEmpty() || !imagelink.isEmpty()) {

      guide.setVisibility(View.GONE);
      lnframe.setVisibility(View.VISIBLE);
      // The preview always loads imagelink, which for a video post is its cover image.
      Picasso.get().load(imagelink).into(mainimage);
      cardviewtextview.setVisibility(View.VISIBLE);
      textview.setText(caption);

      if (MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_usernamesaved), false)) {
        // The prefix check skips loading when no profile picture URL was found.
        if (profileimageurl.startsWith("http")){
          try {
            Picasso.get().load(profileimageurl).into(userprofileimage);
          } catch (Exception e) {
            e.getStackTrace();
          }
        }
        userprofilename.setText(username);
      } else {
        screenframe.setVisibility(View.GONE);
      }

      // The runnables read videolink and imagelink when they run, not when the listener is set, so
      // they use the latest fetch; a video link takes priority over the image.
      save.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Runnable myRunnable = new Runnable(){
            @Override
            public void run() {
              if (!videolink.isEmpty()){
                downloadLink(videolink, "stored");
              } else {
                downloadLink(imagelink, "stored");
              }
            }
          };
          // The download is deferred to PermissionRequest together with the request code that
          // onRequestPermissionsResult matches.
          pr = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, myRunnable, MY_PERMISSIONS_EXTERNAL_MEMORY);
          pr.request(instarepost_1.this); // Permission Check
        }
      });

      repost.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Runnable myRunnable = new Runnable(){
            @Override
            public void run() {
              if (!videolink.isEmpty()){
                downloadLink(videolink, "temporary");
              } else {
                downloadLink(imagelink, "temporary");
              }
            }
          };
          pr = new PermissionRequest(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, myRunnable, MY_PERMISSIONS_EXTERNAL_MEMORY);
          pr.request(instarepost_1.this); // Permission Check
        }
      });

      copycaption.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Copies the caption from the last fetch, which may be empty when the page had no "text"
          // field.
          AppUtils.copyToClipboard(instarepost_1.this, caption);
          Toast.makeText(getApplicationContext(), "Text Copied!", Toast.LENGTH_LONG).show();
        }
      });

    }else {
      // Reached when the page had neither a video nor an image link, including when the fetch
      // returned an empty body.
      Toast.makeText(getApplicationContext(), "please try again!", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Link from og:video for the current post, an empty string when the post has none; it decides
   * between video and image in showResult and the button runnables.
   */
  String videolink = "";

  // "stored" keeps the file in the save directory, "temporary" downloads it for reposting
  void downloadLink(String link, String sharetype){
    try {
      // Leftover repost files are removed before every download, stored or temporary, so at most
      // one recent temporary file stays in the save directory.
      deletetmp(getSaveDirectory());
    } catch (Exception e) {
      e.getStackTrace();
    }
    linkUri = Uri.parse(link);
    if (sharetype.contains("stored")) {
      // The stored file name is a date string followed by the file name taken from the link.
      String fileName = AppUtils.getDateString() + UrlUtils.getFileName(link);
      String filePath = getSaveDirectory() + File.separator + fileName;
      boolean drawUsername = MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_usernamesaved), false);
      // With the username option on, the download runs in-app because the overlay has to be drawn;
      // otherwise DownloadTaskFactory queues a download whose ID is added to
      // MainActivity.queuedDownloadIds.
      if (drawUsername) {
        saveFile = new File(filePath);
        new SaveDownloadTask().execute(link);
      } else {
        Boolean showNotification = MainActivity.prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
        long downloadID = DownloadTaskFactory.create(instarepost_1.this,link,filePath, showNotification);
        MainActivity.queuedDownloadIds.add(downloadID);
      }
      // The toast appears as soon as either stored path starts, before anything has been written.
      Toast.makeText(this, "Download started ...", Toast.LENGTH_LONG).show();
    } else if (sharetype.equals("temporary")){
      // The "tempfile@" prefix in this name is what deletetmp matches on.
      imagefile = new File(getSaveDirectory() + File.separator + "tempfile"+"@"+AppUtils.getDateString() + UrlUtils.getFileName(link));
      new RepostDownloadTask().execute(link);
    }
  }

  //================= AutoProcess URl ===========================//
  void AutoProcess() {
    // Clearing the previous result first means a failed fetch cannot show the last post's links.
    videolink = "";
    imagelink = "";
    caption = "";
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    if (!Page_URL.isEmpty()) {
      // The edit text shows the cleaned text before it is narrowed to a single link.
      edittext.setText(Page_URL);
      Page_URL = AppUtils.findFirstMatch(Page_URL, "(http(s)?:\\/\\/[^\\s\"']+)");
      new FetchPage().execute(new String[]{Page_URL,"get",""});
    } else {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      Toast.makeText(this, "PLease Check URL is Correct.", Toast.LENGTH_SHORT).show();
    }
  }

  //================= Get Save Directory ===========================//
  String getSaveDirectory() {
    // A stored directory preference wins; the folder is created if missing, but mkdir makes only
    // the last level, so a missing parent leaves it uncreated.
    if (!MainActivity.prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
      String dir = MainActivity.prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
      if(!(new File(dir)).exists()){
        (new File(dir)).mkdir();
      }
      return dir;
    } else {
      // The default folder under external storage is saved as the preference, so later calls take
      // the first branch.
      String dir = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
      if(!(new File(dir)).exists()){
        (new File(dir)).mkdir();
      }
      SharedPreferences.Editor editor = MainActivity.prefs.edit();
      editor.putString(getResources().getString(R.string.pref_dir), dir);
      editor.apply();
      return dir;
    }
  }

  void deletetmp(String directory){
    // listFiles returns null when the path is missing or not a directory, in which case nothing is
    // deleted.
    File[] files = new File(directory).listFiles();
    if (files != null) {
      for(File f: files) {
        if(f.isFile() && f.getName().startsWith("tempfile@")) {
          f.delete();
        }
      }
    }
  }

  void shareMedia(Uri fullfile) {
    // The intent's data is replaced later by setDataAndType, so only the URI built below reaches
    // the receiving app.
    final Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse(String.valueOf(fullfile)));
    final File sharefile = new File(fullfile.getPath());
    Uri photoURI;
    // From API 24 a content URI from FileProvider is used, whose authority is the package name
    // plus ".provider"; older versions share the file URI directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", sharefile);
    } else {
      photoURI = Uri.fromFile(sharefile);
    }
    // The type is chosen from the file path with video checked first; a file that is neither video
    // nor image starts nothing.
    if (AppUtils.isVideoFile(fullfile.getPath())){
      shareIntent.setDataAndType(photoURI, "video/*");
      shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
      shareIntent.setPackage("com.instagram.android");

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI; it is added
        // only where a content URI is used.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      startActivity(shareIntent);
      return;
    }

    if (AppUtils.isImageFile(fullfile.getPath())){
      shareIntent.setDataAndType(photoURI, "image/*");
      shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
      shareIntent.setPackage("com.instagram.android");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      startActivity(shareIntent);
    }
  }

  /**
   * Set in onStart/onStop of this instance. Background tasks check it to defer UI work until the
   * activity is visible again.
   */
  boolean isForeground = false;

  @Override
  protected void onStart() {
    super.onStart();
    isForeground = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    isForeground = false;
  }

  /**
   * Skips the clipboard check on the first onResume after onCreate, which already checked it;
   * later resumes fetch whatever link is on the clipboard.
   */
  boolean pageLoadedOnce = false;

  @Override
  public void onResume() {
    super.onResume();
    if (pageLoadedOnce) {
      if (!AppUtils.getClipboardText(instarepost_1.this).isEmpty()) {
        progressDialog.setMessage("Loading ...");
        progressDialog.show();
        instarepost_1.this.Page_URL = UrlUtils.cleanUrl(AppUtils.getClipboardText(this).contains("instagram.com")?AppUtils.getClipboardText(this):"");
        AutoProcess();
      }
    } else {
      pageLoadedOnce = true;
    }
    // onStart runs before onResume, so this is normally true here and the deferred work below runs
    // on the first resume after it was queued.
    if (isForeground) {
      if (pendingShare) {
        pendingShare = false;
        try {
          shareMedia(Uri.fromFile(imagefile));
        } catch (Exception e) {
          Toast.makeText(getApplicationContext(), "please make sure you have instagram in your phone.", Toast.LENGTH_LONG).show();
        }
      } else if (notifySaveComplete){
        notifySaveComplete = false;
        try {
          Toast.makeText(getApplicationContext(), "Saved successful.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
          Toast.makeText(getApplicationContext(), "Something going wrong.", Toast.LENGTH_LONG).show();
        }
      }
      // A deferred page result is shown after any pending share or save toast has been handled.
      if (pendingResult){
        pendingResult = false;
        showResult();
      }
    }
  }

  /**
   * Turning the drawing cache off and on discards the old cache, so getDrawingCache builds a fresh
   * bitmap of the view's current contents; it can return null.
   */
  public Bitmap captureView(View v) {
    v.setDrawingCacheEnabled(false);
    v.setDrawingCacheEnabled(true);
    return v.getDrawingCache();
  }

  /**
   * Draws overlay onto target at its left edge, aligned to the bottom, then overwrites destFile
   * with the result as JPEG.
   */
  public void writetobase(Bitmap overlay, Bitmap target,File destFile) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // A null target, as when the downloaded file could not be decoded, leaves the file as it was
    // downloaded.
    if (target == null) {
      return;
    }

    // Create canvas on the target bitmap
    Canvas canvas = new Canvas(target);

    // Draw overlay at the bottom
    canvas.drawBitmap(overlay, 0, canvas.getHeight() - overlay.getHeight(), null);

    // Compress quality
    target.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
    // The image is compressed to JPEG at quality 40 before this block, whatever its original
    // format; with a 1080 px tall image and a 150 px overlay, the overlay starts at y = 930.
    try {
      // Create new file on storage
      destFile.createNewFile();

      // Open output stream
      FileOutputStream fo = new FileOutputStream(destFile);

      // Write bytes and close writer
      fo.write(bytes.toByteArray());
      // Write errors are only printed, so the download task still reports success with the file as
      // left on disk.
      fo.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
