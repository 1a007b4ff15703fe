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
        dialog.dismiss();

        assertNextFetchReleasesThePlayer(screen, R.id.player_view, "https://vimeo.com/76979871");
        // A page with only an og:image gets no preview, and the results button lists the image.
        TestServer.serve("/player.vimeo.com/video/2", "<meta property=\"og:image\" content=\"https://i.vimeocdn.com/2.jpg\">");
        fetchAgain(screen, "https://vimeo.com/2");
        screen.findViewById(R.id.dn).performClick();
        assertEquals(Arrays.asList("https://i.vimeocdn.com/2.jpg"), dialog(screen).getArguments().getStringArrayList("imagelist"));
    }
}
