/*
 * Tests the Facebook_link screen. Pressing btndl takes the first link out of the clipboard text,
 * fetches that page from TestServer, unescapes it and collects the quoted .mp4 URLs into
 * videoList. It then plays the first one in the preview and passes the list to the download dialog
 * through dn. A result that arrives while the fetching instance is stopped is parked on that
 * instance (pendingResume), not on whichever screen is in front.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class FacebookTest extends AppTest {

    @Test
    public void linkFromClipboardPlaysFirstMp4AndDialogListsThem() throws Exception {
        // Escaped slashes as in the page's script: the code unescapes before scanning.
        TestServer.serve("/www.facebook.com/page/videos/1",
                "<script>{\"sd_src\":\"https:\\/\\/video.fb\\/sd.mp4?t=1\",\"hd_src\":\"https:\\/\\/video.fb\\/hd.mp4\",\"x\":\"https:\\/\\/video.fb\\/a.jpg\"}</script>");
        // The words around the link are dropped; only the URL is fetched.
        copy("see https://www.facebook.com/page/videos/1 now");
        Facebook_link screen = open(Facebook_link.class, new Intent(app, Facebook_link.class));
        screen.findViewById(R.id.btndl).performClick();
        // Waits for the list to fill and for the loading dialog to close before reading either.
        waitUntil(() -> screen.videoList.size() > 0 && !screen.loadingDialog.isShowing());
        // Page order is kept (sd, then hd), the query stays, and the .jpg is not taken.
        assertEquals(Arrays.asList("https://video.fb/sd.mp4?t=1", "https://video.fb/hd.mp4"), screen.videoList);
        PlayerView preview = screen.findViewById(R.id.player_view);
        assertEquals(Uri.parse("https://video.fb/sd.mp4?t=1"),
                preview.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        screen.findViewById(R.id.dn).performClick();
        assertEquals(screen.videoList, dialog(screen).getArguments().getStringArrayList("videolist"));

        assertNextFetchReleasesThePlayer(screen, R.id.player_view, "https://www.facebook.com/page/videos/1");
    }

    @Test
    public void fetchEndingWhileItsScreenIsStoppedWaitsForThatScreen() throws Exception {
        TestServer.serve("/www.facebook.com/page/videos/3", "<script>\"https://video.fb/3.mp4\"</script>");
        copy("https://www.facebook.com/page/videos/3");
        // Kept as a controller so this very instance can be stopped after its click.
        ActivityController<Facebook_link> stopped = Robolectric.buildActivity(Facebook_link.class, new Intent(app, Facebook_link.class)).setup();
        stopped.get().findViewById(R.id.btndl).performClick();
        stopped.pause().stop();
        // Another instance, as after a rotation, is started meanwhile.
        Facebook_link other = open(Facebook_link.class, new Intent(app, Facebook_link.class));
        // The flag is set on the instance that started the fetch, even though another instance is
        // now resumed.
        waitUntil(() -> stopped.get().pendingResume);
        assertTrue(stopped.get().pendingResume);
        // A stopped screen builds no player for the parked result.
        assertNull(((PlayerView) stopped.get().findViewById(R.id.player_view)).getPlayer());
        assertFalse(other.pendingResume);
    }

    @Test
    public void noUrlAndNoResultEndInToastsWithTheLoadingDialogClosed() throws Exception {
        copy("no link in this text");
        Facebook_link screen = open(Facebook_link.class, new Intent(app, Facebook_link.class));
        // With no link, the toast is shown during the click itself, so no wait is needed.
        screen.findViewById(R.id.btndl).performClick();
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.loadingDialog.isShowing());

        // A page without any .mp4: nothing to play, and the dialog button has nothing to show.
        TestServer.serve("/www.facebook.com/page/posts/2", "<html>\"https://x.fb/photo.jpg\"</html>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        copy("https://www.facebook.com/page/posts/2");
        screen.findViewById(R.id.btndl).performClick();
        waitUntil(() -> !screen.loadingDialog.isShowing());
        // An empty videoList gives the no-result toast, and dn then opens no dialog.
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.dn).performClick();
        assertNull(dialog(screen));
    }
}
