package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

public class VimeoTest extends AppTest {

    @Test
    public void linkFromClipboardListsProgressiveFiles() throws Exception {
        String video = TestServer.serve("/v/360.mp4", "mp4");
        TestServer.serve("/player.vimeo.com/video/76979871",
                "<script>(function(e,a){var t={\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + video + "\"}]}}};if(1){}})</script>");
        copy("watch this https://vimeo.com/76979871");
        vimeo screen = open(vimeo.class, new Intent(app, vimeo.class));
        screen.findViewById(R.id.btndl).performClick();
        waitUntil(() -> screen.videoList.size() > 0 && !screen.progressDialog.isShowing());
        screen.findViewById(R.id.dn).performClick();
        VideoDownloadDialog dialog = dialog(screen);
        assertNotNull(dialog);
        assertEquals(Arrays.asList(video), dialog.getArguments().getStringArrayList("videolist"));
    }
}
