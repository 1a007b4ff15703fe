package com.welrevel.videodownloader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;

/**
 * Looks a tweet up through the public syndication lookup, which needs no sign-in and no page
 * scrape, and turns its JSON into TweetInfo.
 */
public class TweetInfoParser {

    /**
     * Returns the lookup's JSON text for the status id in tweetUrl, or "" when the URL has no
     * status id or the lookup fails. It runs on the calling task's thread.
     */
    public static String fetchInfo(String tweetUrl) {
        String id = AppUtils.findFirstMatch(tweetUrl, "status/(\\d+)");
        if (id.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://cdn.syndication.twimg.com/tweet-result?id=" + id).openConnection();
            httpURLConnection.setReadTimeout(5500);
            httpURLConnection.setConnectTimeout(5500);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * The lookup answers with one tweet, so the list holds one entry: the photos' URLs as images,
     * every mp4 variant of its videos and GIFs as videos, and its text as description.
     */
    public ArrayList<TweetInfo> parse(String json) throws JSONException {
        JSONObject tweet = new JSONObject(json);
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        JSONArray media = tweet.optJSONArray("mediaDetails");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject item = media.getJSONObject(i);
            if (item.optString("type").equals("photo")) {
                images.add(item.getString("media_url_https"));
            } else if (item.has("video_info")) {
                JSONArray variants = item.getJSONObject("video_info").getJSONArray("variants");
                for (int j = 0; j < variants.length(); j++) {
                    if (variants.getJSONObject(j).optString("content_type").equals("video/mp4")) {
                        videos.add(variants.getJSONObject(j).getString("url"));
                    }
                }
            }
        }
        ArrayList<TweetInfo> results = new ArrayList<>();
        results.add(new TweetInfo(images, videos, tweet.optString("text")));
        return results;
    }
}
