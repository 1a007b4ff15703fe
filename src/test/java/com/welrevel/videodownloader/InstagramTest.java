/*
 * Tests the instaapi screen. It fetches the post page for the copied link and reads og:video,
 * og:image and the caption from it. It then shows either a video preview with a player or an image
 * preview. Its download buttons pass the media lists and caption to the download dialog. The
 * player is released on the next fetch and rebuilt on resume, and a server that never answers ends
 * in the no-result toast with the loading dialog closed.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

public class InstagramTest extends AppTest {

    instaapi fetch(String page) throws Exception {
        TestServer.serve("/www.instagram.com/p/Bx1/", page);
        // The share query is on the copied link but not on the served path.
        return fetch(instaapi.class, "https://www.instagram.com/p/Bx1/?utm_source=ig_share");
    }

    @Test
    public void videoPostPlaysOgVideoAndDialogGetsMediaAndCaption() throws Exception {
        instaapi screen = fetch("<meta property=\"og:video\" content=\"https://cdn.ig/v.mp4\">"
                + "<meta property=\"og:image\" content=\"https://cdn.ig/t.jpg\">"
                + "<script>{\"caption\": \"Sunset run\"}</script>");
        // With og:video present, the video detail shows and the image detail is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.detail_image).getVisibility());
        PlayerView preview = screen.findViewById(R.id.player_view_video);
        assertEquals(Uri.parse("https://cdn.ig/v.mp4"), preview.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        screen.findViewById(R.id.download_video).performClick();
        Bundle args = dialog(screen).getArguments();
        assertEquals(Arrays.asList("https://cdn.ig/v.mp4"), args.getStringArrayList("videolist"));
        assertEquals(Arrays.asList("https://cdn.ig/t.jpg"), args.getStringArrayList("imagelist"));
        // The caption JSON field on the page becomes the desc argument.
        assertEquals("Sunset run", args.getString("desc"));
    }

    @Test
    public void secondLinkReleasesThePlayerAndPauseAndResumeBuildItAgain() throws Exception {
        TestServer.serve("/www.instagram.com/p/Bx1/", "<meta property=\"og:video\" content=\"https://cdn.ig/v.mp4\">");
        ActivityController<instaapi> controller = Robolectric.buildActivity(instaapi.class, new Intent(app, instaapi.class)).setup();
        PlayerView preview = controller.get().findViewById(R.id.player_view_video);
        // The first fetch builds the preview player that the next fetch must release.
        fetchAgain(controller.get(), "https://www.instagram.com/p/Bx1/");
        assertNextFetchReleasesThePlayer(controller.get(), R.id.player_view_video, "https://www.instagram.com/p/Bx1/");

        Player second = preview.getPlayer();
        // Pause and resume build a fresh player that starts playing.
        controller.pause().resume();
        assertNotSame(second, preview.getPlayer());
        assertTrue(preview.getPlayer().getPlayWhenReady());
    }

    @Test
    public void serverThatNeverAnswersEndsInTheNoResultToast() throws Exception {
        // Port 0 picks a free port. The socket is bound with backlog 1 but never accepts or
        // answers, so the screen's request hangs until it gives up.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            instaapi screen = open(instaapi.class, new Intent(app, instaapi.class));
            copy("http://127.0.0.1:" + stalled.getLocalPort() + "/p/Bx1/");
            screen.findViewById(R.id.btndl).performClick();
            // Polls up to 100 × 100 ms, idling the looper so the fetch result can reach the
            // screen.
            for (int i = 0; i < 100 && screen.progressDialog.isShowing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(screen.progressDialog.isShowing());
            assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void imagePostShowsImagePreviewWithUnescapedUrl() throws Exception {
        // The &amp; in the meta content is decoded to &.
        instaapi screen = fetch("<meta property=\"og:image\" content=\"https://cdn.ig/p.jpg?a=1&amp;b=2\">");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.detail_video).getVisibility());
        // For an image post no player is built for the video preview.
        assertNull(((PlayerView) screen.findViewById(R.id.player_view_video)).getPlayer());
        assertEquals("https://cdn.ig/p.jpg?a=1&b=2", screen.currentUrl);

        screen.findViewById(R.id.download_image).performClick();
        assertEquals(Arrays.asList("https://cdn.ig/p.jpg?a=1&b=2"), dialog(screen).getArguments().getStringArrayList("imagelist"));
    }
}
