/*
 * Exercises VideoDownloadDialog, which gets image, video and m3u8 URL lists plus a description as
 * arguments and shows one row per URL. Image and video rows queue DownloadManager requests, and
 * their ids in MainActivity.queuedDownloadIds let lastRequest read them back. Each queued row
 * hides itself, and the dialog closes once all rows are queued unless m3u8 rows are still pending.
 * An m3u8 row downloads the playlist's segments on a worker thread and joins them into one .mp4 at
 * filePath1..3. It then offers open, share and delete, and stop aborts the download and removes
 * the partial file.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DownloadDialogTest extends AppTest {

    /**
     * Shows the dialog under tag fragment_info, the tag AppTest.dialog searches, and returns that
     * lookup. dialog idles the main looper first, so the transaction has committed and getView is
     * not null.
     */
    VideoDownloadDialog show(List<String> images, List<String> videos, List<String> m3u8, String desc) {
        Bundle args = new Bundle();
        args.putStringArrayList("imagelist", new ArrayList<>(images));
        args.putStringArrayList("videolist", new ArrayList<>(videos));
        args.putStringArrayList("m3u8list", new ArrayList<>(m3u8));
        args.putString("desc", desc);
        VideoDownloadDialog dialog = new VideoDownloadDialog();
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), "fragment_info");
        return dialog(main);
    }

    /** The DownloadManager request the last queued row made. */
    ShadowDownloadManager.ShadowRequest lastRequest() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The newest id is the last element, so at least one row must have been queued; with none,
        // get(-1) throws.
        long id = MainActivity.queuedDownloadIds.get(MainActivity.queuedDownloadIds.size() - 1);
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    int visibility(VideoDownloadDialog dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility();
    }

    @Test
    public void rowsQueueDownloadsIntoTheFolderAndTheDialogClosesWhenAllAreQueued() {
        VideoDownloadDialog dialog = show(Arrays.asList("http://h/a.jpg?size=1.5"), Arrays.asList("http://h/v.mp4"),
                Collections.emptyList(), "");
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.foldername));

        ((EditText) dialog.getView().findViewById(R.id.editimage1)).setText("pic");
        // The name field sets the file name and the extension comes from the URL path, not the
        // query. So "pic" plus .jpg gives pic.jpg even though the query holds "1.5".
        dialog.getView().findViewById(R.id.image1).performClick();
        assertEquals("http://h/a.jpg?size=1.5", lastRequest().getUri().toString());
        assertEquals(new File(folder, "pic.jpg").getPath(), lastRequest().getDestination().getPath());
        // The queued row hides itself, and the dialog stays open because the video row is still
        // pending.
        assertEquals(View.GONE, visibility(dialog, R.id.linearimage1));
        assertNotNull(dialog(main));

        // An emptied name gets a generated one; the last row queued closes the dialog.
        ((EditText) dialog.getView().findViewById(R.id.editvideo1)).setText("");
        dialog.getView().findViewById(R.id.video1).performClick();
        assertEquals("http://h/v.mp4", lastRequest().getUri().toString());
        File video = new File(lastRequest().getDestination().getPath());
        assertEquals(folder, video.getParentFile());
        // An emptied name is replaced by a name of digits only, still ending in the URL's .mp4.
        assertTrue(video.getName(), video.getName().matches("\\d+\\.mp4"));
        assertNull(dialog(main));

        // Only four image rows: queuing those four closes the dialog though a fifth URL came.
        dialog = show(Arrays.asList("http://h/1.jpg", "http://h/2.jpg", "http://h/3.jpg", "http://h/4.jpg", "http://h/5.jpg"),
                Collections.emptyList(), Collections.emptyList(), "");
        // The layout has four image rows, so the fifth URL gets no row and queuing these four
        // counts as all.
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4}) {
            dialog.getView().findViewById(id).performClick();
        }
        assertNull(dialog(main));
    }

    @Test
    public void withM3u8RowsItStaysOpenViewWatchCopyAndCancel() {
        VideoDownloadDialog dialog = show(Arrays.asList("http://h/a.jpg"), Arrays.asList("http://h/v.mp4"),
                Arrays.asList("https://media.host/a.m3u8"), "caption");
        // Both direct rows are queued, yet the pending m3u8 row keeps the dialog open.
        dialog.getView().findViewById(R.id.image1).performClick();
        dialog.getView().findViewById(R.id.video1).performClick();
        assertNotNull(dialog(main));

        // view1 and watch1 queue nothing; they start imageview with extra src and videoPlayer with
        // extra vid.
        dialog.getView().findViewById(R.id.view1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(imageview.class.getName(), started.getComponent().getClassName());
        assertEquals("http://h/a.jpg", started.getStringExtra("src"));
        dialog.getView().findViewById(R.id.watch1).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("http://h/v.mp4", started.getStringExtra("vid"));

        // Copies the desc argument to the clipboard.
        dialog.getView().findViewById(R.id.btncopytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("caption", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.getView().findViewById(R.id.cancel).performClick();
        assertNull(dialog(main));
    }

    @Test
    public void m3u8RowJoinsSegmentsIntoOneMp4ThenOpenShareDeleteOrStop() throws Exception {
        // Each playlist is on its own host, and its relative segment is resolved on that host.
        String playlist = "#EXTM3U\n#EXTINF:2.0,\n/seg1.ts\n#EXTINF:2.0,\n" + TestServer.serve("/seg2.ts", "BBBB") + "\n";
        // media.host, cdn.host and alt.host each serve a different first segment, while seg2 is
        // one shared absolute URL. A joined file such as AAAABBBB therefore shows that the
        // relative /seg1.ts was resolved against that playlist's own host.
        Map<String, String> firstSegment = Map.of("media.host", "AAAA", "cdn.host", "CCCC", "alt.host", "DDDD");
        for (Map.Entry<String, String> host : firstSegment.entrySet()) {
            TestServer.serve("/" + host.getKey() + "/seg1.ts", host.getValue());
            TestServer.serve("/" + host.getKey() + "/list.m3u8", playlist);
        }
        VideoDownloadDialog dialog = show(Collections.emptyList(), Collections.emptyList(), Arrays.asList(
                "https://media.host/list.m3u8", "https://cdn.host/list.m3u8", "https://alt.host/list.m3u8"), "");
        // Map.of has no fixed iteration order, so the expected bytes are looked up by each row's
        // host rather than by position in the map.
        List<String> rows = dialog.getArguments().getStringArrayList("m3u8list");

        dialog.getView().findViewById(R.id.m3u81).performClick();
        // While a row runs, its start button gives way to a progress bar; the done part appears
        // only after the worker reports back.
        assertEquals(View.GONE, visibility(dialog, R.id.btnleanerm3u81));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.progressleanerm3u81));
        waitUntil(() -> visibility(dialog, R.id.finalleanerm3u81) == View.VISIBLE);
        File file = new File(dialog.filePath1);
        assertTrue(file.getName().endsWith(".mp4"));
        assertEquals(firstSegment.get(Uri.parse(rows.get(0)).getHost()) + "BBBB", new String(Files.readAllBytes(file.toPath())));
        // Progress ends at 100 once both segments are written.
        assertEquals(100, dialog.progressBar1.getProgress());
        dialog.getView().findViewById(R.id.m3u82).performClick();
        waitUntil(() -> visibility(dialog, R.id.finalleanerm3u82) == View.VISIBLE);
        assertEquals(firstSegment.get(Uri.parse(rows.get(1)).getHost()) + "BBBB",
                new String(Files.readAllBytes(new File(dialog.filePath2).toPath())));

        // The file is opened through a FileProvider content URI with the app's provider authority,
        // not through a file path.
        dialog.getView().findViewById(R.id.openm3u81).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.welrevel.videodownloader.provider", open.getData().getAuthority());
        dialog.getView().findViewById(R.id.sharem3u81).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // Delete removes the file from storage and hides the whole row.
        dialog.getView().findViewById(R.id.deletem3u81).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, visibility(dialog, R.id.linearm3u81));

        // Stop before the task reports back: the row goes, the file is removed, no done part.
        dialog.getView().findViewById(R.id.m3u83).performClick();
        // filePath3 is set as soon as the row is clicked, so the partial file can be watched.
        File third = new File(dialog.filePath3);
        // 8 bytes means DDDD plus BBBB are written. The main looper is not idled here, so the
        // worker's completion callback has not run yet and stop lands first. The loop gives up
        // after 200 × 25 ms.
        for (int i = 0; i < 200 && third.length() < 8; i++) {
            Thread.sleep(25);
        }
        dialog.getView().findViewById(R.id.m3u8stop3).performClick();
        // Lets the stop and any posted completion run on the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(third.exists());
        assertEquals(View.GONE, visibility(dialog, R.id.linearm3u83));
        assertEquals(View.GONE, visibility(dialog, R.id.finalleanerm3u83));
        // Stopping one row leaves the dialog open.
        assertNotNull(dialog(main));

        // A segment that can't be fetched fails the download instead of leaving it out.
        dialog.getView().findViewById(R.id.cancel).performClick();
        // No path is served for missing.ts, so the second segment fails; lines without #EXTINF
        // still count as segments.
        TestServer.serve("/media.host/gap.m3u8", "#EXTM3U\n/seg1.ts\n/missing.ts\n");
        VideoDownloadDialog gap = show(Collections.emptyList(), Collections.emptyList(),
                Arrays.asList("https://media.host/gap.m3u8"), "");
        gap.getView().findViewById(R.id.m3u81).performClick();
        // waitUntil ends quietly after about 5 s, so the toast is asserted again below.
        waitUntil(() -> "failed download.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("failed download.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(gap, R.id.finalleanerm3u81));
    }
}
