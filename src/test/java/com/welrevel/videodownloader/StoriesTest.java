/*
 * Covers the stories flow. Both IntroActivity's done and skip handlers must store intro as true,
 * finish the intro and start getaway. getaway's download button works on the page loaded in its
 * WebView. It lists that page's og:video and og:image in a VideoDownloadDialog, or shows a toast
 * when the page has neither.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StoriesTest extends AppTest {

    @Test
    public void introDoneOrSkipStoresIntroAndOpensGetaway() {
        // Intro is reset to false on each pass, so each handler is shown to set the flag itself.
        for (boolean done : new boolean[]{true, false}) {
            MainActivity.prefs.edit().putBoolean("intro", false).commit();
            IntroActivity intro = open(IntroActivity.class, new Intent(app, IntroActivity.class));
            if (done) {
                // The slide argument is passed as null.
                intro.onDonePressed(null);
            } else {
                intro.onSkipPressed(null);
            }
            assertTrue(MainActivity.prefs.getBoolean("intro", false));
            assertTrue(intro.isFinishing());
            assertEquals(getaway.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void downloadListsTheStoryPagesMediaElseToast() throws Exception {
        String video = TestServer.serve("/s/story.mp4", "mp4");
        String image = TestServer.serve("/s/story.jpg", "jpg");
        TestServer.serve("/www.instagram.com/stories/someone/1/",
                "<meta property=\"og:video\" content=\"" + video + "\" />\n<meta property=\"og:image\" content=\"" + image + "\" />");
        TestServer.serve("/www.instagram.com/stories/someone/2/", "<html>no story</html>");
        getaway screen = open(getaway.class, new Intent(app, getaway.class));

        // The page is loaded before the click, because the download button works on the page in
        // the WebView.
        screen.webView.loadUrl("https://www.instagram.com/stories/someone/1/");
        screen.findViewById(R.id.download).performClick();
        waitUntil(() -> !screen.progressDialog.isShowing());
        VideoDownloadDialog dialog = dialog(screen);
        assertEquals(Arrays.asList(video), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals(Arrays.asList(image), dialog.getArguments().getStringArrayList("imagelist"));
        // Dismissed, so the second check cannot find this dialog again.
        dialog.dismiss();

        screen.webView.loadUrl("https://www.instagram.com/stories/someone/2/");
        screen.findViewById(R.id.download).performClick();
        waitUntil(() -> !screen.progressDialog.isShowing());
        // A page without media tags opens no dialog at all.
        assertNull(dialog(screen));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is No result to show"));
    }
}
