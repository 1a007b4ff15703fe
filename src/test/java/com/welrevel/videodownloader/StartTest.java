/*
 * Covers how the app is entered. It checks the splash timing and where the splash leads, the main
 * screen's buttons, and the stories button's intro gate. It also checks text shared into
 * MainActivity being routed by site, and a downloader fetching a shared link on its own. Buttons,
 * screens and links are matched by index. clickAndNext and share wrap the click, or the launch,
 * and reading the started intent.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void splashShowsItsLayoutThenOpensMainAfterThreeSeconds() throws Exception {
        // Timing starts before setup, so the delay counts from the splash's creation.
        long start = System.nanoTime();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup content = (ViewGroup) shadowOf(splash).getContentView();
        assertEquals(app.getString(R.string.app_name), ((TextView) content.getChildAt(1)).getText().toString());
        Intent next = null;
        // Polls for up to eight seconds in 50 ms steps. The bounds below measure wall time, so the
        // test really sleeps instead of advancing a scheduler.
        while (next == null && System.nanoTime() - start < 8_000_000_000L) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        // A 2.9 s lower bound leaves 100 ms of slack under the three-second delay.
        assertTrue("opened before 3 s", System.nanoTime() - start >= 2_900_000_000L);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenOpensEachScreenAndStoriesAfterTheIntro() {
        // The settings button is paired with SettingsActivity in the last slot.
        int[] buttons = {R.id.btn_facebook, R.id.btn_vimeo, R.id.btn_dailymotion, R.id.btn_instaapi,
                R.id.btn_instarepost, R.id.btn_tumblr, R.id.btn_tweetapi, R.id.btn_settings};
        Class<?>[] screens = {Facebook_link.class, vimeo.class, dailymotion.class, instaapi.class,
                instarepost_1.class, tumblr.class, tweetapi.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i].getName(), clickAndNext(main, buttons[i]));
        }
        // With intro false the stories button leads to IntroActivity, and once it is true it goes
        // straight to getaway.
        MainActivity.prefs.edit().putBoolean("intro", false).commit();
        assertEquals(IntroActivity.class.getName(), clickAndNext(main, R.id.btn_stories));
        MainActivity.prefs.edit().putBoolean("intro", true).commit();
        assertEquals(getaway.class.getName(), clickAndNext(main, R.id.btn_stories));
    }

    @Test
    public void sharedLinkOpensTheMatchingDownloaderElseToast() {
        String[] links = {"https://www.facebook.com/x/videos/1", "https://vimeo.com/1",
                "https://www.dailymotion.com/video/x1", "https://www.instagram.com/p/A1/",
                "https://x.tumblr.com/post/1", "https://twitter.com/a/status/1"};
        Class<?>[] screens = {Facebook_link.class, vimeo.class, dailymotion.class, instaapi.class,
                tumblr.class, tweetapi.class};
        for (int i = 0; i < links.length; i++) {
            // Each link is wrapped in extra words, and the matched screen must receive the whole
            // shared text as sharedurl, not just the link.
            Intent next = shadowOf(share("look " + links[i])).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("look " + links[i], next.getStringExtra("sharedurl"));
        }
        // A link that matches no site starts nothing and shows only the toast.
        assertNull(shadowOf(share("https://example.com/v/1")).getNextStartedActivity());
        assertEquals("This link is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloaderFetchesASharedLinkAtOnce() throws Exception {
        String video = TestServer.serve("/v/shared.mp4", "mp4");
        TestServer.serve("/player.vimeo.com/video/55501",
                "<script>(function(e,a){var t={\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + video + "\"}]}}};if(1){}})</script>");
        vimeo screen = open(vimeo.class, new Intent(app, vimeo.class).putExtra("sharedurl", "see https://vimeo.com/55501"));
        // No paste or click is made: the sharedurl extra alone starts the fetch.
        waitUntil(() -> screen.videoList.size() > 0 && !screen.progressDialog.isShowing());
        assertEquals(video, screen.videoList.get(0));
        // The extra is removed once it has been used.
        assertFalse(screen.getIntent().hasExtra("sharedurl"));
    }

    /**
     * Returns the class of the activity the click started, and throws if nothing was started.
     */
    private static String clickAndNext(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a fresh MainActivity as the target of a text/plain ACTION_SEND, the form in which
     * shared text arrives.
     */
    private MainActivity share(String text) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get();
    }
}
