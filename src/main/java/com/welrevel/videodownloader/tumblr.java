/*
 * Takes a page link, typed, copied to the clipboard or shared to the activity, and downloads the
 * page's HTML off the main thread to collect video, image and stream URLs plus a short
 * description. PageParseTask fetches the first page and reads its meta tags; when it finds a
 * tumblr, Vine, Instagram, Vimeo or Dailymotion reference, it starts ResourceFetchTask on a second
 * URL, whose onPostExecute hands that HTML to the matching parse method. Every parse ends in
 * finishParsing when the activity is started, or sets pendingResume so that onResume runs it
 * later. The three URL lists, pageHtml, description and currentUrl are shared fields that fetchUrl
 * resets before each run and the tasks and parsers write in turn. showResults, run from the
 * results button, filters the lists and passes them to VideoDownloadDialog, while onCreate also
 * loads banner and interstitial ads according to a string resource.
 */
package com.welrevel.videodownloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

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
import org.json.JSONException;
import org.json.JSONObject;

import ads.AdBannerLoader;
import ads.AdConstants;
import ads.AdUnitIds;
import utils.AppUtils;
import utils.UrlUtils;

public class tumblr extends AppCompatActivity {
    Button downloadButton,resultsButton;
    EditText urlInput;
    ProgressDialog progressDialog;
    /**
     * Static, so every instance of the activity shares it; each parse path adds one only while it
     * differs from 5, and no shown code lowers it.
     */
    static int attemptCount=5;
    boolean isStarted;
    /**
     * Set by a parse path that finishes while the activity is stopped; onResume clears it and runs
     * the deferred finishParsing once.
     */
    boolean pendingResume;
    /**
     * Body of the latest response, written by whichever task's onPostExecute ran last; a failed
     * request leaves it as an empty string.
     */
    private String pageHtml="";
    /**
     * Cut to its first 200 characters before it is shown or passed to the dialog.
     */
    private String description = "";
    /**
     * Filled only in the non-video branch of PageParseTask.onPostExecute, after the og:image list;
     * fetchUrl empties it before each run.
     */
    private String thumbnailCandidate ="";
    private  String inputUrl = "";
    private String ogVideoUrl="";
    /**
     * Second-stage URL; ResourceFetchTask.onPostExecute tests substrings of it to choose the
     * parser, and it stays null until a second-stage request is made.
     */
    private String currentUrl;
    /**
     * Time of the last accepted download tap, on the elapsedRealtime clock, used for the 2000 ms
     * tap filter.
     */
    private long lastClickTime = 0;
    /**
     * fetchUrl clears these lists, the parsers and tasks fill or replace them, and finishParsing
     * or showResults swaps each one for a filtered copy.
     */
    ArrayList<String> videoUrls= new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> m3u8Urls = new ArrayList<>();

    ImageView previewImage;
    /**
     * First filtered image URL, or null when the image list is empty.
     */
    String previewUrl;


    TextView exampleText;
    private boolean isActive=true;

    CardView detailCard,secondaryCard;

    /**
     * Filters the collected lists and opens the download dialog. Each list keeps only entries that
     * start with "http" in any letter case, and image entries are passed through
     * AppUtils.unescape. Each filtered list replaces the field that held it, so the dialog
     * receives the filtered lists.
     */
    private void showResults(){
        //clean arraylist from empty values
        imageUrls.removeAll(Arrays.asList(null ,""));
        // Removes every null and every empty string, so the toLowerCase calls in the loops below
        // never meet a null entry.
        videoUrls.removeAll(Arrays.asList(null ,""));
        m3u8Urls.removeAll(Arrays.asList(null ,""));

        ArrayList<String> tempImageList = new ArrayList<>();
        if(imageUrls.size()>0){
            for(int x=0;x<imageUrls.size();x++){
                if(imageUrls.get(x).toLowerCase().startsWith("http")){
                    tempImageList.add(AppUtils.unescape(imageUrls.get(x)));
                }
            }
        }
        // Because the field now points to a new list, the bundle below carries the filtered list
        // and not the unfiltered one.
        imageUrls = tempImageList;

        ArrayList<String> tempVideoList = new ArrayList<>();
        for(int y=0;y<videoUrls.size();y++){
            if(videoUrls.get(y).toLowerCase().startsWith("http")){
                tempVideoList.add(videoUrls.get(y));
            }
        }
        videoUrls = tempVideoList;

        ArrayList<String> tempM3u8List = new ArrayList<>();
        for(int z=0;z<m3u8Urls.size();z++){
            if(m3u8Urls.get(z).toLowerCase().startsWith("http")){
                tempM3u8List.add(m3u8Urls.get(z));
            }
        }
        m3u8Urls = tempM3u8List;


        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // The dialog opens only if at least one list still has an entry after filtering; otherwise
        // a toast reports that there is nothing to show.
        if(videoUrls.size()>0||imageUrls.size()>0||m3u8Urls.size()>0){

            FragmentManager fm = getSupportFragmentManager();
            VideoDownloadDialog dialog = new VideoDownloadDialog();
            Bundle args= new Bundle();
            args.putStringArrayList("imagelist",imageUrls);
            args.putStringArrayList("videolist",videoUrls);
            args.putStringArrayList("m3u8list",m3u8Urls);
            // For example, a 350-character caption is cut to its first 200 characters before it
            // goes into the arguments.
            if(description.length()>200){
                description = description.substring(0, 200);
            }
            args.putString("desc", description);
            dialog.setArguments(args);
            try {
                // If show throws, an empty transaction is committed and show is tried once more; a
                // second failure only shows a toast.
                dialog.show(fm, "fragment_info");

            }catch (Exception c){
                try {
                    fm.beginTransaction().commit();
                    dialog.show(fm, "fragment_info");
                }catch (Exception v){
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }

        }else{
            Toast.makeText(getApplicationContext(),"There is No result to show. please try Other Link!",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the progress dialog, reveals the detail card with a fall-down animation and has
     * Picasso load previewUrl into the image view; finishParsing dismisses the dialog right after
     * calling this.
     */
    private void showPreview(){
        progressDialog.show();

        detailCard.setVisibility(View.VISIBLE);
        Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_animation_fall_down);
        detailCard.startAnimation(animFadein);

        com.squareup.picasso.Picasso
                .get()
                .load(previewUrl)
                .into(previewImage);
    }



    /**
     * Binds the views, styles the action bar, loads ads, wires the two buttons and starts a fetch
     * at once when the launch intent carries a shared URL.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblr);
        detailCard = findViewById(R.id.detail);
        secondaryCard = findViewById(R.id.tt);
        previewImage = findViewById(R.id.player_view);
        resultsButton = findViewById(R.id.dn);
        resultsButton.setVisibility(View.VISIBLE);
        downloadButton = findViewById(R.id.btndl);
        urlInput=findViewById(R.id.webobo);
        exampleText = findViewById(R.id.example);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_tumblr));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.tumb)));
        }

        // The ads string resource selects the network: "1" uses AdBannerLoader, "2" a StartApp
        // banner and "3" a Facebook banner; any other value loads no banner.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try{
                // nextInt(2) returns 0 or 1, so each choice is taken about half the time: 0 loads
                // a banner, and 1 tries a native ad when there is room.
                int randomNumber = new Random().nextInt(2);
                switch (randomNumber) {
                    case 0:
                        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        //get device width
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width  = displayMetrics.widthPixels;
                        if(getResources().getString(R.string.admobNative).toLowerCase().equals("on")){
                            //check if we have enough space for admob native ad. else load banner if admobNative is activate
                            float widthDp =  AppUtils.pxToDp(width, this);
                            // 70 dp of the screen width is set aside, and a native ad needs 280 dp
                            // of what remains: a 360 dp screen leaves 290, so the 280x150 native
                            // ad loads, while a 320 dp screen leaves 250, so a banner loads
                            // instead.
                            float remainingSpace = widthDp -  70.0f;
                            if(remainingSpace >= 280.0f){
                                AdBannerLoader.loadNativeAd(this, (LinearLayout) findViewById(R.id.unitads), new AdSize(280, 150));
                            }else{
                                AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        }else{
                            AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }

            }catch (Exception e){
                // Any failure in the choice above falls back to a plain banner, and a failure of
                // that is caught too, so ad errors never stop onCreate.
                try{
                    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.unitads));
                }catch (Exception a){
                    a.getStackTrace();
                }
            }

        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try {
                com.startapp.android.publish.adsCommon.StartAppSDK.init(this, AdConstants.appId, true);
                ((LinearLayout)findViewById(R.id.unitads)).addView(new com.startapp.android.publish.ads.banner.Banner(this));

            }catch (Exception throwable){
                throwable.getStackTrace();
            }

        }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try{

                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, AdUnitIds.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            }catch (Exception ax){
                ax.getStackTrace();
            }
        }




        exampleText = findViewById(R.id.example);
        // API 24 and later take the legacy-mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX", Html.FROM_HTML_MODE_LEGACY));
        } else {
            exampleText.setText(Html.fromHtml("<b><font>Example:</font></b> http://XXXX.tumblr.com/XXXX"));
        }

        // Not cancelable, so the dialog stays until code dismisses it: finishParsing, showResults,
        // or fetchUrl when the input has no URL.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted tap are ignored: after a tap at 10000
                // ms, a tap at 11500 is dropped and one at 12100 is accepted.
                if(SystemClock.elapsedRealtime() - lastClickTime<2000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The button fills the field from the clipboard, so whatever was typed in it is
                // replaced before the fetch starts.
                urlInput.setText(UrlUtils.cleanUrl(AppUtils.getClipboardText(tumblr.this)));
                //now we get url


                //start the action
                inputUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");

                progressDialog.show();
                fetchUrl();
            }
        });

        //show the ads
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            // pageLoadsBeforeAd counts opens of this screen; when it reaches actionsBeforeAd and
            // an interstitial is ready, the counter resets to 0 and the ad shows, and if none is
            // ready one is requested while the counter stays equal, so the next open tries again.
            if(MainActivity.pageLoadsBeforeAd==MainActivity.actionsBeforeAd){
                if(MainActivity.adMobInterstitialAd.isLoaded()){
                    MainActivity.pageLoadsBeforeAd=0;
                    MainActivity.adMobInterstitialAd.show();

                }else{
                    MainActivity.loadInterstitialAd();
                }
            }else{
                MainActivity.pageLoadsBeforeAd++;
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){

            // Same counting rule as above, for the StartApp interstitial.
            if(MainActivity.pageLoadsBeforeAd==MainActivity.actionsBeforeAd){
                if(MainActivity.adManager.isReady()){
                    MainActivity.pageLoadsBeforeAd=0;
                    MainActivity.adManager.showAd();

                }else{
                    MainActivity.adManager.loadAd(com.startapp.android.publish.adsCommon.StartAppAd.AdMode.AUTOMATIC);
                }
            }else{
                MainActivity.pageLoadsBeforeAd++;
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){

            // Same counting rule, for the Facebook interstitial.
            if(MainActivity.pageLoadsBeforeAd==MainActivity.actionsBeforeAd){
                if(MainActivity.facebookInterstitialAd.isAdLoaded()){
                    MainActivity.pageLoadsBeforeAd=0;
                    MainActivity.facebookInterstitialAd.show();

                }else{
                    MainActivity.facebookInterstitialAd.loadAd();
                }
            }else{
                MainActivity.pageLoadsBeforeAd++;
            }

        }

        resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResults();
            }
        });

        // The extra is removed after the fetch starts, because onResume, which runs after
        // onCreate, checks the same extra and would otherwise start a second fetch.
        if(getIntent().hasExtra("sharedurl")){
            urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
            //start the action
            inputUrl = urlInput.getText().toString();
            progressDialog.setMessage("Loading...");

            progressDialog.show();
            fetchUrl();
            getIntent().removeExtra("sharedurl");
        }

    }
    @Override
    public boolean onCreateOptionsMenu( Menu mMenu ) {

        getMenuInflater().inflate(R.menu.tumblr_menu, mMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Opens the app with the given package name through AppUtils.openApp.
            case R.id.go:
                AppUtils.openApp("com.tumblr",getApplicationContext());
                return true;
            case android.R.id.home:

                // Hides the soft keyboard of the focused view before the activity finishes.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        try{
            // Repeats the shared-URL check from onCreate; once onCreate has removed the extra,
            // this finds nothing.
            if(getIntent().hasExtra("sharedurl")){
                urlInput.setText(UrlUtils.cleanUrl(getIntent().getStringExtra("sharedurl")));
                //start the action
                inputUrl = urlInput.getText().toString();
                progressDialog.setMessage("Loading...");

                progressDialog.show();
                fetchUrl();
                getIntent().removeExtra("sharedurl");
            }
        }catch (Exception e){
            e.getStackTrace();
        }

        // A parse finished while the activity was stopped, so its deferred finishParsing runs now,
        // once, because the flag is cleared first.
        if(isStarted&pendingResume){
            pendingResume=false;

            finishParsing();


        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // isStarted belongs to this instance of the activity. The parsers read it to decide
        // whether they can touch the UI now or must defer to onResume.
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isStarted = false;
    }
    void finishParsing(){
        //clean arraylist from empty values
        imageUrls.removeAll(Arrays.asList(null ,""));
        videoUrls.removeAll(Arrays.asList(null ,""));
        m3u8Urls.removeAll(Arrays.asList(null ,""));

        ArrayList<String> tempImageList = new ArrayList<>();
        if(imageUrls.size()>0){
            for(int x=0;x<imageUrls.size();x++){
                if(imageUrls.get(x).toLowerCase().startsWith("http")){
                    tempImageList.add(AppUtils.unescape(imageUrls.get(x)));
                }
            }
        }
        imageUrls = tempImageList;

        ArrayList<String> tempVideoList = new ArrayList<>();
        for(int y=0;y<videoUrls.size();y++){
            if(videoUrls.get(y).toLowerCase().startsWith("http")){
                tempVideoList.add(videoUrls.get(y));
            }
        }
        videoUrls = tempVideoList;

        ArrayList<String> tempM3u8List = new ArrayList<>();
        for(int z=0;z<m3u8Urls.size();z++){
            if(m3u8Urls.get(z).toLowerCase().startsWith("http")){
                tempM3u8List.add(m3u8Urls.get(z));
            }
        }
        m3u8Urls = tempM3u8List;


        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(videoUrls.size()>0||imageUrls.size()>0||m3u8Urls.size()>0){

            // The preview uses the first filtered image, so image order set by the parsers decides
            // which picture is shown.
            previewUrl = imageUrls.size()>0 ? imageUrls.get(0) : null;

            //show preview here
            if(!urlInput.getText().toString().equals("")){
                showPreview();

                // showPreview shows the progress dialog again, so it is dismissed once more here.
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }else{
                Toast.makeText(this,"Plz provide A Url",Toast.LENGTH_SHORT).show();
            }
            if(description.length()>200){
                description = description.substring(0, 200);
            }
        }else{
            Toast.makeText(getApplicationContext(),"There is No result to show. please try Other Link!",Toast.LENGTH_LONG).show();
        }
    }

    void parseTumblr(){
        String videoId=AppUtils.findFirstMatch(pageHtml, "tumblr.com/video_file/.+?/tumblr_([^'\"/]+)");
        videoUrls.add("https://vt.tumblr.com/tumblr_"+ videoId+".mp4");
        // Common tail of every parse path: finish now if the activity is started, otherwise set
        // pendingResume so that onResume finishes later.
        if(isStarted){
            if(tumblr.attemptCount!=5){
                tumblr.attemptCount++;
            }
            finishParsing();
        }else{
            pendingResume=true;
        }
    }
    /**
     * Reads the og:video and og:image meta tags and a "caption" JSON field; any empty capture is
     * removed later by finishParsing.
     */
    public void parseInstagram(){
        videoUrls.add(AppUtils.findFirstMatch(pageHtml,"property=\"og:video\" content=\"([^\"]+)\""));
        imageUrls.add(AppUtils.findFirstMatch(pageHtml,"property=\"og:image\" content=\"([^\"]+)\""));
        description = AppUtils.findFirstMatch(pageHtml,"\"caption\": \"([^\"]+)\"");
        if(isStarted){
            if(tumblr.attemptCount!=5){
                tumblr.attemptCount++;
            }
            finishParsing();
        }else{
            pendingResume=true;
        }
    }
    public void parseVine(){
        JSONObject paramsJsonObject = null;
        try {
            // The two captured strings are wrapped in JSON object text and read back, so
            // JSONObject decodes any JSON escapes in them; a JSONException leaves both lists
            // unchanged.
            paramsJsonObject = new JSONObject(
                    "{" +
                            "\"thumbnailUrl\":"+"\"" + AppUtils.findFirstMatch(pageHtml,"\"thumbnailUrl\":\"([^\"]+)\"") + "\"," +
                            "\"videoUrl\":"+"\"" + AppUtils.findFirstMatch(pageHtml,"\"videoUrl\":\"([^\"]+)\"") + "\""+
                            "}"

            );
            videoUrls.add(paramsJsonObject.getString("videoUrl"));
            imageUrls.add(paramsJsonObject.getString("thumbnailUrl"));

        }catch (JSONException j){
            j.printStackTrace();
        }
        // Read after the try, so the description is set even when the JSON step fails.
        description = AppUtils.findFirstMatch(pageHtml,"\"description\":\"([^\"]+)\"");
        if(isStarted){
            if(tumblr.attemptCount!=5){
                tumblr.attemptCount++;
            }
            finishParsing();
        }else{
            pendingResume=true;
        }
    }

    public void parseVimeo(){
        //extract image url & description easly from meta
        imageUrls.add(AppUtils.findFirstMatch(pageHtml,"property=\"og:image\" content=\"([^\"]+)\""));
        description = AppUtils.findFirstMatch(pageHtml,"property=\"og:description\" content=\"([^\"]+)\"");


        //start parsing
        String jsVar = AppUtils.findFirstMatch(pageHtml,"function\\(e,a\\)\\{var t=(((?!;if).)+)");

        try {
            // The capture is unescaped and parsed as JSON, and the "url" of each entry in
            // request.files.progressive is added; a missing key or a parse failure is caught and
            // adds nothing.
            JSONObject vimeoConfig = new JSONObject(AppUtils.unescape(jsVar));
            int progressives = vimeoConfig.getJSONObject("request").getJSONObject("files").getJSONArray("progressive").length();
            JSONArray arr = vimeoConfig.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            if(progressives>0){
                for(int j=0;j<arr.length();j++){
                    videoUrls.add(arr.getJSONObject(j).getString("url"));
                }
            }

        }catch (Exception o){
            o.getStackTrace();
        }

        if(videoUrls.size()==0){
            // With no progressive URLs, every http URL that contains ".mp4" in the page is taken,
            // and the list object is replaced by the result of findAllMatches.
            videoUrls = AppUtils.findAllMatches(pageHtml,"(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if(isStarted){
            if(tumblr.attemptCount!=5){
                tumblr.attemptCount++;
            }
            finishParsing();
        }else{
            pendingResume=true;
        }

    }

    public void parseDailymotion(){

        //extract image url & description easly from meta
        imageUrls.add(AppUtils.findFirstMatch(pageHtml,"property=\"og:image\" content=\"([^\"]+)\""));
        description = AppUtils.findFirstMatch(pageHtml,"property=\"og:description\" content=\"([^\"]+)\"");

        //start parsing for video extraction
        String jsVar = AppUtils.findFirstMatch(pageHtml,"\"qualities\":((.+?))\\}\\]\\}");
        if(!jsVar.isEmpty()){
            jsVar = jsVar + "}]}";
        }

        try {
            // An empty capture makes this constructor throw JSONException, which is caught, so the
            // regex fallback below takes over.
            JSONObject dailymotionObject = new JSONObject(jsVar);
            // Walks each quality key's array and keeps only the "url" values that contain ".mp4".
            for(int j=0;j<dailymotionObject.length();j++){

                for(int d=0;d<dailymotionObject.getJSONArray(dailymotionObject.names().get(j).toString()).length();d++){

                    String videoPart = dailymotionObject.getJSONArray(dailymotionObject.names().get(j).toString()).getJSONObject(d).getString("url");
                    if(videoPart.contains(".mp4")){
                        videoUrls.add(videoPart);
                    }
                }


            }

        }catch (JSONException j){
            j.getStackTrace();
        }

        if(videoUrls.size()==0){
            videoUrls = AppUtils.findAllMatches(pageHtml,"(http[^\\s\"]+\\.mp4([^\\s\"]+)?)");
        }

        if(isStarted){
            if(tumblr.attemptCount!=5){
                tumblr.attemptCount++;
            }
            finishParsing();
        }else{
            pendingResume=true;
        }
    }



    /**
     * Second-stage request: fetches currentUrl and routes the HTML to a site parser. Its
     * doInBackground works the same way as PageParseTask's, with params holding the URL, the HTTP
     * method and a request body.
     */
    class ResourceFetchTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            // Lifts StrictMode thread-policy checks for the worker thread that runs this request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String url = params[0];
            String method = params[1];
            String parameter = params[2];
            int status = 0;

            // Stays empty when an IOException occurs before reading, so any failure hands an empty
            // page to onPostExecute.
            StringBuilder resultBuilder = new StringBuilder("");
            try{
                URL requestUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
                con.setRequestMethod(method.toUpperCase());
                con.setReadTimeout(5500);//read wainting time
                con.setConnectTimeout(5500);//connection wainting time
                con.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);


                // getResponseCode sends the request; its status decides whether one manual
                // redirect is made.
                status = con.getResponseCode();
                boolean redirect = false;
                // Only 301, 302 and 303 are followed, and only for one hop. Both connections get
                // timeouts of 5500 ms.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect){

                    // get redirect url from "location" header field
                    String newUrl = con.getHeaderField("Location");
                    con.disconnect();

                    // open the new connection again
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(method.toUpperCase());
                    con.setReadTimeout(5500);//read wainting time
                    con.setConnectTimeout(5500);//connection wainting time
                    con.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);

                }
                //check if the request is POST
                if(method.toLowerCase().equals("post")){
                    try {
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(parameter);
                        wr.flush();
                        wr.close();
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String lineRead;

                        while ((lineRead = bufReader.readLine()) != null) {
                            resultBuilder.append(lineRead);
                        }
                        bufReader.close();

                    }catch (Exception e){
                        // Any read failure returns an empty string, and the finally block
                        // disconnects in every case.
                        con.disconnect();
                        //give up
                        return "";
                    }finally {
                        con.disconnect();
                    }

                }else{

                    try {
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String lineRead;

                        while ((lineRead = bufReader.readLine()) != null) {
                            resultBuilder.append(lineRead);
                            resultBuilder.append("\n");
                        }

                        bufReader.close();

                    }catch (Exception u){
                        con.disconnect();
                        //give up
                        return "";
                    }finally {
                        con.disconnect();
                    }
                }



            }catch (IOException e){
                e.printStackTrace();

            }

            return resultBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pageHtml = s;

            //send the page to the parser of its site
            if(currentUrl.contains("instagram.com")){
                parseInstagram();
            }else if(currentUrl.contains("tumblr")){
                parseTumblr();
            }else if(currentUrl.contains("vine.co")){
                parseVine();
            }else if(currentUrl.contains("vimeo.com")){
                parseVimeo();
            }else if(currentUrl.contains("dailymotion.com")){
                parseDailymotion();
            }

        }
    }

    /**
     * Resets the per-run state, hides the keyboard, takes the first http or https URL from the
     * field and starts PageParseTask with a GET.
     */
    void fetchUrl(){
        videoUrls.clear();
        imageUrls.clear();
        m3u8Urls.clear();
        ogVideoUrl="";
        thumbnailCandidate="";
        description="";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        inputUrl=urlInput.getText().toString();
        String links = AppUtils.findFirstMatch(inputUrl,"(http(s)?:\\/\\/[^\\s\"']+)");

        if (links.isEmpty()) {
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please Check your URL if Correct!", Toast.LENGTH_LONG).show();
        } else {
            inputUrl = AppUtils.findFirstMatch(inputUrl, "(http(s)?:\\/\\/[^\\s\"']+)");
            new PageParseTask().execute(inputUrl, "get", "");

        }

    }


    /**
     * First-stage request for the URL from the input field; its onPostExecute decides from the
     * page's meta tags and embedded links whether a second request is needed.
     */
    class PageParseTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String url = params[0];
            String method = params[1];
            String parameter = params[2];
            int status = 0;

            StringBuilder resultBuilder = new StringBuilder("");
            try{
                URL requestUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
                con.setRequestMethod(method.toUpperCase());
                con.setReadTimeout(5500);//read wainting time
                con.setConnectTimeout(5500);//connection wainting time
                con.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);


                status = con.getResponseCode();
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect){

                    // get redirect url from "location" header field
                    String newUrl = con.getHeaderField("Location");
                    con.disconnect();

                    // open the new connection again
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(method.toUpperCase());
                    con.setReadTimeout(5500);//read wainting time
                    con.setConnectTimeout(5500);//connection wainting time
                    con.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);

                }
                //check if the request is POST
                if(method.toLowerCase().equals("post")){
                    try {
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(parameter);
                        wr.flush();
                        wr.close();
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String lineRead;

                        while ((lineRead = bufReader.readLine()) != null) {
                            resultBuilder.append(lineRead);
                        }
                        bufReader.close();

                    }catch (Exception e){
                        con.disconnect();
                        //give up
                        return "";
                    }finally {
                        con.disconnect();
                    }

                }else{

                    try {
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String lineRead;

                        while ((lineRead = bufReader.readLine()) != null) {
                            resultBuilder.append(lineRead);
                            resultBuilder.append("\n");
                        }

                        bufReader.close();

                    }catch (Exception u){
                        con.disconnect();
                        //give up
                        return "";
                    }finally {
                        con.disconnect();
                    }
                }



            }catch (IOException e){
                e.printStackTrace();
            }

            return resultBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pageHtml = s;
            // The image list is replaced by every og:image match, so these come before any image a
            // later parser adds.
            imageUrls = AppUtils.findAllMatches(pageHtml, "property=\"og:image\" content=\"([^\"]+)\"");
            description = AppUtils.findFirstMatch(pageHtml, "property=\"og:description\" content=\"([^\"]+)\"");
            // Any og:type containing "video", such as "video.other", takes the first branch below.
            String ogType = AppUtils.findFirstMatch(pageHtml,"property=\"og:type\" content=\"([^\"]+)\"");
            //vine
            String extractVine = AppUtils.findFirstMatch(pageHtml, "vine\\.co\\/v\\/([^\\s\\/\\?\"]+)");
            // Each capture is read once here; in the branches below, the first non-empty one, in
            // the order checked, decides the second-stage URL.
            String extractInstagram = AppUtils.findFirstMatch(pageHtml, "instagram\\.com\\/p\\/((.+?))/");
            String extractVimeo = AppUtils.findFirstMatch(pageHtml,"player\\.vimeo\\.com\\/([^\"]+)");
            String extractTumblr = AppUtils.findFirstMatch(pageHtml,"(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");

            String extractDailymotion = AppUtils.findFirstMatch(pageHtml,"dailymotion\\.com\\/embed\\/video\\/([^\"\\']+)");

            if(ogType.contains("video")){
                // Any og:image present ends this branch: a first image on media.tumblr.com starts
                // the tumblr fetch, and any other first image returns with no further step.
                if(imageUrls.size()>0){
                    //extract tumblr configuration url. we will get video url & image url plus description from there
                    if (imageUrls.get(0).toLowerCase().contains("media.tumblr.com")){
                        // The tumblr.com/video link contains "tumblr", so ResourceFetchTask routes
                        // its HTML to parseTumblr.
                        currentUrl = AppUtils.findFirstMatch(pageHtml, "(https:\\/\\/www\\.tumblr\\.com\\/video\\/[^\"']+)");
                        new ResourceFetchTask().execute(currentUrl, "get", "");
                    }
                    return;
                }else if(!extractVine.isEmpty()){

                    // Joins the pieces into a vine.co embed URL for the captured id, which routes
                    // the response to parseVine.
                    currentUrl = "ht"+"tps:"+"//"+"vin"+"e"+".co"+"/v/"+extractVine+"/"+"em"+"bed"+"/"+"sim"+"ple";
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }else if(!extractInstagram.isEmpty()){
                    //we extracted the hash videoId
                    currentUrl = "https://www.instagram.com/p/"+extractInstagram+"/";
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;

                }else if(!extractVimeo.isEmpty()){
                    currentUrl = "https://player.vimeo.com/"+extractVimeo;
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }else if(!extractDailymotion.isEmpty()){
                    currentUrl = "https://www.dailymotion.com/embed/video/"+extractDailymotion;
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }else if(thumbnailCandidate.contains("ytimg")){
                    description = "Sorry. you can't download video from youtube due to private policy of google play development agrements";
                    if(isStarted){
                        if(tumblr.attemptCount!=5){
                            tumblr.attemptCount++;
                        }
                        finishParsing();
                    }else{
                        pendingResume=true;
                    }
                    return;
                }

                // A video page with no og:image and no known site reaches this point with all
                // three lists empty, so finishParsing shows the no-result toast.
                if(isStarted){
                    if(tumblr.attemptCount!=5){
                        tumblr.attemptCount++;
                    }
                    finishParsing();
                }else{
                    pendingResume=true;
                }
            }else{


                // Non-video pages check Vine, Instagram, Vimeo, Dailymotion and then a tumblr
                // video link, and the first match starts the second request.
                if(!extractVine.isEmpty()){
                    currentUrl = "ht"+"tps:"+"//"+"vin"+"e"+".co"+"/v/"+extractVine+"/"+"em"+"bed"+"/"+"sim"+"ple";
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }else if(!extractInstagram.isEmpty()){
                    //we extracted the hash videoId
                    currentUrl = "https://www.instagram.com/p/"+extractInstagram+"/";
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;

                }else if(!extractVimeo.isEmpty()){
                    currentUrl = "https://player.vimeo.com/"+extractVimeo;
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }else if(!extractDailymotion.isEmpty()){
                    currentUrl = "https://www.dailymotion.com/embed/video/"+extractDailymotion;
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }else if(!extractTumblr.isEmpty()){
                    currentUrl = extractTumblr;
                    new ResourceFetchTask().execute(currentUrl, "get","");
                    return;
                }
                //no automatic parser here, take the media from the meta tags

                ogVideoUrl = AppUtils.findFirstMatch(pageHtml,"property=\"og:video\" content=\"([^\"]+)\"");
                if(ogVideoUrl.isEmpty()){
                    videoUrls.add(AppUtils.findFirstMatch(pageHtml,"property=\"twitter:player:stream\" content=\"([^\"]+)\""));
                }else{
                    videoUrls.add(ogVideoUrl);
                }


                // Looks for an http tumblr image on a numbered media.tumblr.com host, then for
                // twitter:image:src; the result goes after any og:image entries, so the preview
                // keeps using an og:image when one exists.
                thumbnailCandidate = AppUtils.findFirstMatch(pageHtml,"(http:\\/\\/[0-9]+\\.media\\.tumblr\\.com\\/.+?\\/tumblr[^\"]+)");
                if(thumbnailCandidate.isEmpty()){
                    thumbnailCandidate = AppUtils.findFirstMatch(pageHtml,"name=\"twitter:image:src\" content=\"([^\"]+)\"");
                }

                imageUrls.add(thumbnailCandidate);

                if(isStarted){
                    if(tumblr.attemptCount!=5){
                        tumblr.attemptCount++;
                    }
                    finishParsing();
                }else{
                    pendingResume=true;
                }

            }






        }
    }
}
