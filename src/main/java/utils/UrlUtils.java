package utils;

import java.util.ArrayList;

public class UrlUtils {

    /** The first http(s) URL in the text, or "" when there is none. */
    public static String cleanUrl(String text) {
        return AppUtils.findFirstMatch(text, "(http(s)?:\\/\\/[^\\s\"']+)");
    }

    /** The extension of the URL's file name with its dot, such as ".mp4", or "" when it has none. */
    public static String getExtension(String url) {
        String name = getFileName(url);
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }

    /** The last path segment of the URL, without query or fragment. */
    public static String getFileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "protocol://host". */
    public static String buildBaseUrl(String protocol, String host) {
        return protocol + "://" + host;
    }

    /** The lines of an m3u8 playlist that are neither empty nor comments. */
    public static ArrayList<String> extractSegmentUrls(String playlist) {
        ArrayList<String> segments = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(line);
            }
        }
        return segments;
    }
}
