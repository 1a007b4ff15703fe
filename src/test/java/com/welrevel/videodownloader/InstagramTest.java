package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;

import java.util.Arrays;

public class InstagramTest extends AppTest {

    instaapi fetch(String page) throws Exception {
        instaapi.pendingLoad = false;
        TestServer.serve("/www.instagram.com/p/Bx1/", page);
        return fetch(instaapi.class, "https://www.instagram.com/p/Bx1/?utm_source=ig_share");
    }

    @Test
    public void videoPostPlaysOgVideoAndDialogGetsMediaAndCaption() throws Exception {
        instaapi screen = fetch("<meta property=\"og:video\" content=\"https://cdn.ig/v.mp4\">"
                + "<meta property=\"og:image\" content=\"https://cdn.ig/t.jpg\">"
                + "<script>{\"caption\": \"Sunset run\"}</script>");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.detail_image).getVisibility());
        PlayerView preview = screen.findViewById(R.id.player_view_video);
        assertEquals(Uri.parse("https://cdn.ig/v.mp4"), preview.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        screen.findViewById(R.id.download_video).performClick();
        Bundle args = dialog(screen).getArguments();
        assertEquals(Arrays.asList("https://cdn.ig/v.mp4"), args.getStringArrayList("videolist"));
        assertEquals(Arrays.asList("https://cdn.ig/t.jpg"), args.getStringArrayList("imagelist"));
        assertEquals("Sunset run", args.getString("desc"));
    }

    @Test
    public void imagePostShowsImagePreviewWithUnescapedUrl() throws Exception {
        instaapi screen = fetch("<meta property=\"og:image\" content=\"https://cdn.ig/p.jpg?a=1&amp;b=2\">");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.detail_video).getVisibility());
        assertNull(((PlayerView) screen.findViewById(R.id.player_view_video)).getPlayer());
        assertEquals("https://cdn.ig/p.jpg?a=1&b=2", screen.currentUrl);

        screen.findViewById(R.id.download_image).performClick();
        assertEquals(Arrays.asList("https://cdn.ig/p.jpg?a=1&b=2"), dialog(screen).getArguments().getStringArrayList("imagelist"));
    }
}
