package com.welrevel.videodownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Gives the savedeo.com page that lists a tweet's video files as .mp4 links. tweetapi's
 * VideoPageFetchTask loads pages on that host through Jsoup.
 */
public class TweetUrlResolver {

    public static String resolve(String tweetUrl) {
        try {
            return "https://savedeo.com/download?url=" + URLEncoder.encode(tweetUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
