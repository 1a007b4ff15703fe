/*
 * Checks the tumblr screen on two post pages served at a routed ann.tumblr.com URL. The first is a
 * photo post: its og:image is previewed and listed as the only image, and its og:description
 * becomes desc. The second is a post whose dailymotion embed iframe is fetched, and mp4 qualities
 * are read from that page.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class TumblrTest extends AppTest {

    /**
     * The page is served at the path the https post URL is routed to, then the inherited fetch
     * runs the screen on that URL.
     */
    tumblr fetch(String page) throws Exception {
        TestServer.serve("/ann.tumblr.com/post/123/beach", page);
        return fetch(tumblr.class, "https://ann.tumblr.com/post/123/beach");
    }

    @Test
    public void photoPostPreviewsOgImageAndDialogListsIt() throws Exception {
        tumblr screen = fetch("<meta property=\"og:type\" content=\"tumblr-feed:photo\">"
                + "<meta property=\"og:image\" content=\"https://64.media.tumblr.com/a/s1280.jpg\">"
                + "<meta property=\"og:description\" content=\"Beach day\">");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail).getVisibility());
        // previewUrl is the og:image value unchanged.
        assertEquals("https://64.media.tumblr.com/a/s1280.jpg", screen.previewUrl);

        screen.findViewById(R.id.dn).performClick();
        Bundle args = dialog(screen).getArguments();
        assertEquals(Arrays.asList("https://64.media.tumblr.com/a/s1280.jpg"), args.getStringArrayList("imagelist"));
        // A photo post leaves the video list empty but present.
        assertEquals(Arrays.asList(), args.getStringArrayList("videolist"));
        assertEquals("Beach day", args.getString("desc"));
    }

    @Test
    public void embeddedDailymotionLinkIsFollowedToItsEmbedPage() throws Exception {
        TestServer.serve("/www.dailymotion.com/embed/video/x7tum",
                "<script>{\"qualities\":{\"480\":[{\"type\":\"video/mp4\",\"url\":\"https:\\/\\/dm.tv\\/480.mp4\"}]}]}}</script>");
        tumblr screen = fetch("<meta property=\"og:type\" content=\"tumblr-feed:post\">"
                + "<iframe src=\"https://www.dailymotion.com/embed/video/x7tum\"></iframe>");
        // The embed page is followed within the same fetch, so the progress dialog is closed once
        // fetch returns.
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(Arrays.asList("https://dm.tv/480.mp4"), screen.videoUrls);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail).getVisibility());
    }
}
