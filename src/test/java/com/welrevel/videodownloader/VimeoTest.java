package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.util.Arrays;

public class VimeoTest extends AppTest {

    @Test
    public void linkFromClipboardListsProgressiveFiles() throws Exception {
        // No .mp4 in the file URL: only the player config can yield it, not the page scan.
        String video = TestServer.serve("/v/360", "mp4");
        TestServer.serve("/player.vimeo.com/video/76979871",
                "<script>(function(e,a){var t={\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + video + "\"}]}}};if(1){}})</script>");
        vimeo screen = fetch(vimeo.class, "watch this https://vimeo.com/76979871");
        screen.findViewById(R.id.dn).performClick();
        VideoDownloadDialog dialog = dialog(screen);
        assertNotNull(dialog);
        assertEquals(Arrays.asList(video), dialog.getArguments().getStringArrayList("videolist"));
    }
}
