/*
 * Shows Instagram's login page in a WebView; pressing Download sends the WebView's current URL to
 * a background task. The task fetches that URL with the WebView's cookies, then the UI-thread step
 * scans the HTML with regexes and either shows a toast or opens the dialog. The progress dialog is
 * shared: the click shows it, and only the task's onPostExecute hides it.
 */
package com.welrevel.videodownloader;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import utils.AppUtils;

/**
 * Instagram stories: the user signs in and opens a story in the WebView, then Download fetches
 * that page with the WebView's cookies and lists its og:video and og:image in VideoDownloadDialog.
 */
public class getaway extends AppCompatActivity {

    WebView webView;
    Button downloadButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getaway);

        webView = (WebView) findViewById(R.id.webview);
        downloadButton = (Button) findViewById(R.id.download);
        progressDialog = new ProgressDialog(this);
        // It cannot be cancelled, so it stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the pages the user follows inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.instagram.com/accounts/login/");

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                new StoryFetchTask().execute(webView.getUrl());
            }
        });
    }

    /**
     * Takes the page URL and returns the page's HTML text.
     */
    private class StoryFetchTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
                conn.setReadTimeout(5500);
                conn.setConnectTimeout(5500);
                // The request carries a desktop browser User-Agent and the cookies the WebView
                // holds for that URL, so the server sees the session signed in through the
                // WebView.
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(args[0]));
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    stringBuilder.append(line);
                    // Line breaks are kept, so each tag keeps the text it had in the page.
                    stringBuilder.append("\n");
                }
                rd.close();
                conn.disconnect();
            } catch (IOException e) {
                // On failure the text read so far, often "", is returned, which leads to the
                // no-result toast.
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }

        protected void onPostExecute(String pageHtml) {
            super.onPostExecute(pageHtml);
            // Only tags with property before content, double quotes and single spaces match, e.g.
            // property="og:video" content="URL".
            ArrayList<String> videoUrls = AppUtils.findAllMatches(pageHtml, "property=\"og:video\" content=\"([^\"]+)\"");
            ArrayList<String> imageUrls = AppUtils.findAllMatches(pageHtml, "property=\"og:image\" content=\"([^\"]+)\"");
            String caption = AppUtils.findFirstMatch(pageHtml, "\"caption\": \"([^\"]+)\"");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A caption alone is not enough; the dialog needs at least one video or image.
            if (videoUrls.size() <= 0 && imageUrls.size() <= 0) {
                Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
                return;
            }
            VideoDownloadDialog dialog = new VideoDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imagelist", imageUrls);
            bundle.putStringArrayList("videolist", videoUrls);
            // An empty m3u8 list is still passed, so the dialog receives every key.
            bundle.putStringArrayList("m3u8list", new ArrayList<String>());
            // For example a 250-character caption keeps its first 200 characters.
            if (caption.length() > 200) {
                caption = caption.substring(0, 200);
            }
            bundle.putString("desc", caption);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "fragment_info");
        }
    }
}
