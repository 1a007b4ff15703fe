/*
 * Checks how tweetapi finds media for a tweet link, falling back step by step. It tries the
 * tweet-result lookup's video variants first, then the tweet page's og tags. Next come the
 * data-config video_url of the og:video:url page, a resolver page's mp4 links, and the m3u8
 * playlist itself. Last is a vmap file that points to a playlist. The second test serves new
 * bodies at the same paths between steps, so each fetch sees only the latest content.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class TwitterTest extends AppTest {

    /**
     * Paths are in TestServer's form, the https URL's host then its path. The server ignores any
     * query on the lookup request.
     */
    static final String LOOKUP = "/cdn.syndication.twimg.com/tweet-result";
    static final String PAGE = "/twitter.com/someone/status/1234";
    static final String RESOLVER = "/savedeo.com/download";

    /**
     * Serves the given lookup JSON, then runs tweetapi on text that has the link between other
     * words.
     */
    tweetapi fetch(String lookup) throws Exception {
        TestServer.serve(LOOKUP, lookup);
        return fetch(tweetapi.class, "look https://twitter.com/someone/status/1234 now");
    }

    @Test
    public void lookupWithVideoPlaysItAndListsItInTheDialog() throws Exception {
        String video = TestServer.serve("/v/tweet.mp4", "mp4");
        // The lookup's mediaDetails holds one video whose mp4 variant is the served file.
        tweetapi screen = fetch("{\"text\":\"hi\",\"mediaDetails\":[{\"type\":\"video\",\"video_info\":{\"variants\":"
                + "[{\"content_type\":\"video/mp4\",\"url\":\"" + video + "\"}]}}]}");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_video).getVisibility());
        PlayerView player = screen.findViewById(R.id.player_view_video);
        // The player's current item must be the video URL itself.
        assertEquals(Uri.parse(video), player.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        screen.findViewById(R.id.download_video).performClick();
        VideoDownloadDialog dialog = dialog(screen);
        assertNotNull(dialog);
        assertEquals(Arrays.asList(video), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals("hi", dialog.getArguments().getString("desc"));

        // A second fetch on the same screen must release the first player.
        assertNextFetchReleasesThePlayer(screen, R.id.player_view_video, "https://twitter.com/someone/status/1234");
    }

    @Test
    public void withoutLookupVideoOgTagsConfigResolverAndPlaylistLeadToLists() throws Exception {
        // The expected image is the page's og:image, not this photo. With no video in the lookup,
        // the page's tags decide the result.
        String noVideo = "{\"text\":\"t\",\"mediaDetails\":[{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/x.jpg\"}]}";
        String og = "<meta property=\"og:image\" content=\"https://pbs.twimg.com/media/og.jpg\">"
                + "<meta property=\"og:description\" content=\"the text\">";
        String videoPage = og + "<meta property=\"og:type\" content=\"video\">"
                + "<meta property=\"og:video:url\" content=\"https://twitter.com/i/videos/1234\">";

        // Plain og tags: the image is previewed, with the page's description.
        TestServer.serve(PAGE, og);
        tweetapi screen = fetch(noVideo);
        assertEquals(Arrays.asList("https://pbs.twimg.com/media/og.jpg"), screen.imageUrls);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_image).getVisibility());
        screen.findViewById(R.id.download_image).performClick();
        assertEquals("the text", dialog(screen).getArguments().getString("desc"));

        // og:video page whose data-config video_url is an mp4.
        TestServer.serve(PAGE, videoPage);
        TestServer.serve("/twitter.com/i/videos/1234", "<div data-config=\"{&quot;video_url&quot;:&quot;https:\\/\\/video.twimg.com\\/v.mp4&quot;}\"></div>");
        assertEquals(Arrays.asList("https://video.twimg.com/v.mp4"), fetch(noVideo).videoUrls);

        // A video_url that is no mp4: the resolver page's mp4 links.
        TestServer.serve("/twitter.com/i/videos/1234", "<div data-config=\"{&quot;video_url&quot;:&quot;https://video.twimg.com/pl/list.m3u8&quot;}\"></div>");
        // The resolver's mp4 link is listed with its query string kept.
        TestServer.serve(RESOLVER, "<a href=\"https://video.twimg.com/r/720.mp4?tag=1\">720p</a>");
        assertEquals(Arrays.asList("https://video.twimg.com/r/720.mp4?tag=1"), fetch(noVideo).videoUrls);

        // The resolver lists none: the playlist itself, relative entries on its host.
        TestServer.serve(RESOLVER, "<p>nothing</p>");
        TestServer.serve("/video.twimg.com/pl/list.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n/pl/720.m3u8\nhttps://cdn.twimg.com/480.m3u8\n");
        screen = fetch(noVideo);
        assertEquals(Arrays.asList("https://video.twimg.com/pl/720.m3u8", "https://cdn.twimg.com/480.m3u8"), screen.m3u8Urls);
        // Playlist entries reach the dialog's m3u8list through the image button too.
        screen.findViewById(R.id.download_image).performClick();
        assertEquals(screen.m3u8Urls, dialog(screen).getArguments().getStringArrayList("m3u8list"));

        // A vmap_url: its first https line is the playlist, relative entries on the playlist's host.
        // With no image either, only the playlist entries are listed.
        TestServer.serve(PAGE, "<meta property=\"og:type\" content=\"video\">"
                + "<meta property=\"og:video:url\" content=\"https://twitter.com/i/videos/1234\">");
        TestServer.serve("/twitter.com/i/videos/1234", "<div data-config=\"{&quot;vmap_url&quot;:&quot;https://video.twimg.com/vmap.xml&quot;}\"></div>");
        TestServer.serve("/video.twimg.com/vmap.xml", "<vmap>\nhttps://cdn2.twimg.com/pl/vmap.m3u8\n</vmap>");
        TestServer.serve("/cdn2.twimg.com/pl/vmap.m3u8", "#EXTM3U\n/pl/360.m3u8\n");
        screen = fetch(noVideo);
        assertEquals(Arrays.asList("https://cdn2.twimg.com/pl/360.m3u8"), screen.m3u8Urls);
        screen.findViewById(R.id.download_video).performClick();
        assertEquals(screen.m3u8Urls, dialog(screen).getArguments().getStringArrayList("m3u8list"));

        // The next tweet on that screen has neither: the earlier tweet's vmap is not followed.
        TestServer.serve("/twitter.com/i/videos/1234", "<div data-config=\"{}\"></div>");
        // An empty data-config on the same screen must clear the earlier lists rather than reuse
        // them.
        fetchAgain(screen, "https://twitter.com/someone/status/1234");
        assertEquals(Arrays.asList(), screen.m3u8Urls);
        // The exact text of the no-result toast.
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
    }
}
