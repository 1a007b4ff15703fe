package utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.parser.Parser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /** Group 1 of the first match of regex in text, or "" when there is none. */
    public static String findFirstMatch(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /** Group 1 of every match of regex in text, in order. */
    public static ArrayList<String> findAllMatches(String text, String regex) {
        ArrayList<String> matches = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            matches.add(m.group(1));
        }
        return matches;
    }

    /** Undoes JS/JSON escapes (\/ \" \\ \n, unicode escapes ...) and &amp; in page text and URLs. */
    public static String unescape(String s) {
        Matcher m = Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String c;
            if (m.group(1) != null) {
                c = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            } else {
                int i = "ntrbf".indexOf(m.group(2));
                c = i >= 0 ? "\n\t\r\b\f".substring(i, i + 1) : m.group(2);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        m.appendTail(sb);
        return sb.toString().replace("&amp;", "&");
    }

    /** Text of the first clipboard item, or "" when the clipboard is empty. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            return clipboard.getPrimaryClip().getItemAt(0).coerceToText(context).toString();
        }
        return "";
    }

    /** Puts text on the clipboard. */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Pixels converted to dp. */
    public static float pxToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Launches the installed app with this package name. */
    public static void openApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** A file name without extension, made from the current time. */
    public static String generateFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The current date and time as a stamp for file names. */
    public static String getDateString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Whether the path ends with an image extension. */
    public static boolean isImageFile(String path) {
        return path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)");
    }

    /** Whether the path ends with a video extension. */
    public static boolean isVideoFile(String path) {
        return path.toLowerCase().matches(".*\\.(mp4|3gp|webm|mkv|mov)");
    }

    /** Opens the file in a viewer app. */
    public static void openFile(String path, Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, "com.welrevel.videodownloader.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, isImageFile(path) ? "image/*" : "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /** Shares the file through a chooser. */
    public static void shareFile(String path, Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, "com.welrevel.videodownloader.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImageFile(path) ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /** Hands the file to the media scanner so it shows in the gallery. */
    public static void scanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Value of key in an HTML-escaped JSON attribute, or "" when there is none. */
    public static String extractJsonValue(String dataConfig, String key) {
        try {
            return new JSONObject(Parser.unescapeEntities(dataConfig, true)).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
