/*
 * Drives the instarepost_1 screen against the local test server. A post link is copied and pasted,
 * and the post page is parsed for the image, the caption and the username. The tests then check
 * saving, copying the caption and reposting. The paste helper serves the post page and both image
 * files before opening the screen. The username preference it writes decides which save path runs:
 * a queued DownloadManager request, or an in-app download that draws the username strip and writes
 * a JPEG.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import utils.AppUtils;

public class RepostTest extends AppTest {

    /**
     * The same image bytes serve as both the post image and the profile picture, and only the
     * saved file's format is checked, never its pixels.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");

    /** Opens the screen, pastes a post link and waits for its preview. */
    instarepost_1 paste(boolean usernameStrip) throws Exception {
        // commit() writes synchronously, so the preference is in place before the screen opens.
        MainActivity.prefs.edit().putBoolean(app.getString(R.string.pref_usernamesaved), usernameStrip).commit();
        TestServer.serve("/cdn.ig/p1.png", PNG);
        TestServer.serve("/cdn.ig/me.jpg", PNG);
        TestServer.serve("/www.instagram.com/p/Rp1/",
                "<meta property=\"og:image\" content=\"https://cdn.ig/p1.png\">\n"
                + "<meta property=\"og:description\" content=\"12 likes - Ann (@ann) on Instagram: hi\">\n"
                + "<script>{\"text\": \"Beach \\u2600 day\", \"x\": \"https://cdn.ig/me.jpg\", \"username\": \"ann\"}</script>");
        // The clipboard is emptied before the screen opens, and the link is copied only
        // afterwards, so the paste click is what delivers it.
        copy("");
        instarepost_1 screen = open(instarepost_1.class, new Intent(app, instarepost_1.class));
        copy("Look https://www.instagram.com/p/Rp1/");
        screen.findViewById(R.id.paste).performClick();
        // The page is fetched in the background, and the progress dialog closing marks the end of
        // that fetch.
        waitUntil(() -> !screen.progressDialog.isShowing());
        return screen;
    }

    @Test
    public void pastedPostPreviewsThenSavesCopiesAndReposts() throws Exception {
        instarepost_1 screen = paste(false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.framelayout).getVisibility());
        assertEquals("Beach \u2600 day", ((TextView) screen.findViewById(R.id.textview)).getText().toString());

        screen.findViewById(R.id.save).performClick();
        // The newest queued id is the one this click added.
        long id = MainActivity.queuedDownloadIds.get(MainActivity.queuedDownloadIds.size() - 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Uri.parse("https://cdn.ig/p1.png"), request.getUri());
        // The destination must be the foldername directory on external storage, and the file name
        // keeps the image URL's last segment, p1.png.
        String folder = Environment.getExternalStorageDirectory() + File.separator + app.getString(R.string.foldername);
        assertEquals(folder, new File(request.getDestination().getPath()).getParent());
        assertTrue(request.getDestination().getPath().endsWith("p1.png"));

        screen.findViewById(R.id.copycaption).performClick();
        assertEquals("Beach \u2600 day", AppUtils.getClipboardText(screen));

        screen.findViewById(R.id.repost).performClick();
        // The repost file is prepared in the background, so the share intent appears only later.
        // peek leaves it in place for getNextStartedActivity.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served through the app's own content authority, and the named tempfile@
        // file must exist with data in the download folder.
        assertEquals("com.welrevel.videodownloader.provider", stream.getAuthority());
        assertTrue(stream.getLastPathSegment().startsWith("tempfile@"));
        assertTrue(new File(folder, stream.getLastPathSegment()).length() > 0);
    }

    @Test
    public void usernameStripIsShownAndDrawnOnTheSavedImage() throws Exception {
        instarepost_1 screen = paste(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.screenframe).getVisibility());
        assertEquals("@ann", ((TextView) screen.findViewById(R.id.userprofilen)).getText().toString());
        // The profile URL is taken from the x field of the page's script.
        assertEquals("https://cdn.ig/me.jpg", screen.profileimageurl);

        int queued = MainActivity.queuedDownloadIds.size();
        screen.findViewById(R.id.save).performClick();
        waitUntil(() -> "Saved successful.".equals(ShadowToast.getTextOfLatestToast()));
        // The count must not change, and the toast text marks the end of the in-app download.
        assertEquals(queued, MainActivity.queuedDownloadIds.size()); // downloaded in-app, not queued
        byte[] saved = Files.readAllBytes(screen.saveFile.toPath());
        assertEquals((byte) 0xFF, saved[0]); // rewritten as JPEG with the strip drawn on it
        assertEquals((byte) 0xD8, saved[1]);
    }
}
