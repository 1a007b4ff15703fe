/*
 * Drives the dailymotion screen against TestServer. A copied video link is turned into the embed
 * page URL and that page is fetched. The screen keeps the page's MP4 links in videoUrls, plays the
 * first in its preview player, and passes the videos and the og:image to the download dialog
 * through the dn button. The tests cover the qualities JSON, a page of quoted links, an image-only
 * page, a clipboard without a link, and a fetch that ends while the screen is stopped.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DailymotionTest extends AppTest {

    /**
     * The served path joins the host and the embed path the screen derives from /video/x7abc; the
     * first test checks that derived URL through currentUrl.
     */
    static final String EMBED = "/www.dailymotion.com/embed/video/x7abc";

    dailymotion fetch(String page) throws Exception {
        TestServer.serve(EMBED, page);
        return fetch(dailymotion.class, "https://www.dailymotion.com/video/x7abc");
    }

    @Test
    public void videoLinkFetchesEmbedPageAndListsQualityMp4s() throws Exception {
        dailymotion screen = fetch("<meta property=\"og:image\" content=\"https://s1.dmcdn.net/x.jpg\">"
                + "<script>var c={\"metadata\":{\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"https:\\/\\/dm.tv\\/m.m3u8\"}],"
                + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"https:\\/\\/dm.tv\\/380.mp4\"}]}]}}; \"https://dm.tv/other.mp4\"</script>");
        assertEquals("https://www.dailymotion.com/embed/video/x7abc", screen.currentUrl);
        // With a qualities block only its video/mp4 entries count: the auto HLS entry and the
        // stray quoted other.mp4 are both left out.
        assertEquals(Arrays.asList("https://dm.tv/380.mp4"), screen.videoUrls);
        PlayerView preview = screen.findViewById(R.id.player_view);
        assertEquals(Uri.parse("https://dm.tv/380.mp4"), preview.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        screen.findViewById(R.id.dn).performClick();
        VideoDownloadDialog dialog = dialog(screen);
        assertEquals(Arrays.asList("https://dm.tv/380.mp4"), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals(Arrays.asList("https://s1.dmcdn.net/x.jpg"), dialog.getArguments().getStringArrayList("imagelist"));

        assertNextFetchReleasesThePlayer(screen, R.id.player_view, "https://www.dailymotion.com/video/x7abc");
    }

    @Test
    public void linkWithoutWwwAndImageOnlyPageListTheImageAndShortTextGetsAToast() throws Exception {
        TestServer.serve("/dailymotion.com/embed/video/x7abc", "<meta property=\"og:image\" content=\"https://s1.dmcdn.net/y.jpg\">");
        dailymotion screen = fetch(dailymotion.class, "https://dailymotion.com/video/x7abc");
        assertEquals("https://dailymotion.com/embed/video/x7abc", screen.currentUrl);
        // The page has no MP4, so no preview player is built.
        assertNull(((PlayerView) screen.findViewById(R.id.player_view)).getPlayer());
        screen.findViewById(R.id.dn).performClick();
        assertEquals(Arrays.asList("https://s1.dmcdn.net/y.jpg"), dialog(screen).getArguments().getStringArrayList("imagelist"));

        // "x" holds no link, so the fetch stops at the URL check and only shows a toast.
        fetchAgain(screen, "x");
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutQualitiesEveryQuotedMp4IsTakenUnescaped() throws Exception {
        dailymotion screen = fetch("<script>{\"a\":\"https:\\/\\/dm.tv\\/1.mp4?auth=x\",\"b\":\"https:\\/\\/dm.tv\\/2.mp4\",\"c\":\"https:\\/\\/dm.tv\\/p.jpg\"}</script>");
        // Escaped slashes are undone, the query is kept, page order is kept and the .jpg is
        // skipped.
        assertEquals(Arrays.asList("https://dm.tv/1.mp4?auth=x", "https://dm.tv/2.mp4"), screen.videoUrls);
    }

    @Test
    public void fetchEndingWhileStoppedIsShownOnResume() throws Exception {
        TestServer.serve(EMBED, "<script>\"https://dm.tv/late.mp4\"</script>");
        copy("https://www.dailymotion.com/video/x7abc");
        ActivityController<dailymotion> controller =
                Robolectric.buildActivity(dailymotion.class, new Intent(app, dailymotion.class)).setup();
        dailymotion screen = controller.get();
        PlayerView preview = screen.findViewById(R.id.player_view);
        screen.findViewById(R.id.btndl).performClick();
        // The screen is stopped before the looper delivers the fetch result, so the result arrives
        // while the screen is not visible.
        controller.pause().stop();
        // waitUntil returns quietly after about 5 s, hence the assert that follows.
        waitUntil(() -> screen.pendingResults);
        assertTrue(screen.pendingResults);
        // While the screen is stopped the result is parked, and no player is built until the
        // screen comes back.
        assertNull(preview.getPlayer());

        // Resuming consumes the parked result: the flag is cleared, the loading dialog is
        // dismissed and the preview plays late.mp4.
        controller.start().resume();
        assertFalse(screen.pendingResults);
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(Uri.parse("https://dm.tv/late.mp4"), preview.getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }
}
