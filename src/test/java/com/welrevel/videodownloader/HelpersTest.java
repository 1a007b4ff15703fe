/*
 * Checks the helpers the downloaders share. These are regex extraction and unescaping in AppUtils,
 * and link, extension, file name and playlist segment extraction in UrlUtils. They also include
 * TweetInfoParser's mapping of a lookup JSON to images, MP4 videos and text.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import utils.AppUtils;
import utils.UrlUtils;

/** The regex, URL and lookup rules the downloaders rest on (org.json needs Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void regexAndUrlRules() {
        // No match gives an empty string, not null; only the first capture group of the first
        // match is returned.
        assertEquals("", AppUtils.findFirstMatch("no digits", "(\\d+)"));
        assertEquals("12", AppUtils.findFirstMatch("a12b34", "(\\d+)"));
        assertEquals(Arrays.asList("1", "2", "3"), AppUtils.findAllMatches("x1y2z3", "(\\d)"));
        assertEquals("https://h/a \"q\" &é", AppUtils.unescape("https:\\/\\/h\\/a \\\"q\\\" \\u0026\\u00e9"));

        assertEquals("https://t.co/a?b=1", UrlUtils.cleanUrl("see https://t.co/a?b=1 and http://x.y/z"));
        assertEquals("", UrlUtils.cleanUrl("no link here"));
        // Query and fragment are cut off before the extension is taken, so the dots in 1.2 and a.b
        // are ignored.
        assertEquals(".mp4", UrlUtils.getExtension("https://h/p/v.mp4?tag=1.2#a.b"));
        assertEquals("v.mp4", UrlUtils.getFileName("https://h/p/v.mp4?tag=1"));
        // Only non-blank lines that don't start with # are segments, and relative names are
        // returned unresolved.
        assertEquals(Arrays.asList("seg1.ts", "http://h/seg2.ts"),
                UrlUtils.extractSegmentUrls("#EXTM3U\n#EXTINF:2.0,\nseg1.ts\n\n#EXT-X-ENDLIST x.ts\nhttp://h/seg2.ts\n"));
    }

    @Test
    public void tweetLookupGivesPhotosMp4VariantsAndText() throws Exception {
        TweetInfo info = new TweetInfoParser().parse("{\"text\":\"hello\",\"mediaDetails\":["
                + "{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/p.jpg\"},"
                + "{\"type\":\"video\",\"video_info\":{\"variants\":["
                + "{\"content_type\":\"application/x-mpegURL\",\"url\":\"https://video.twimg.com/pl.m3u8\"},"
                + "{\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/720.mp4\"}]}}]}").get(0);
        assertEquals(Arrays.asList("https://pbs.twimg.com/media/p.jpg"), info.getImages());
        // Only video/mp4 variants count; the HLS variant is dropped.
        assertEquals(Arrays.asList("https://video.twimg.com/720.mp4"), info.getVideos());
        assertEquals("hello", info.getDescription());
    }
}
