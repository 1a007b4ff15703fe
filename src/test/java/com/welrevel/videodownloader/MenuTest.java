/*
 * Checks, for seven site screens, that the go menu item launches that site's app and that the home
 * item finishes the screen. A MAIN/LAUNCHER activity is registered for each expected package
 * first, so each package looks installed and launchable. The screens and packages arrays are
 * paired by index.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class MenuTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void goOpensTheSitesAppAndHomeClosesTheScreen() {
        // Instagram appears twice because instaapi and instarepost_1 both expect the same package,
        // so the two arrays must keep the same length and order.
        Class<?>[] screens = {Facebook_link.class, vimeo.class, dailymotion.class, instaapi.class,
                instarepost_1.class, tumblr.class, tweetapi.class};
        String[] packages = {"com.facebook.katana", "com.vimeo.android.videoapp", "com.dailymotion.dailymotion",
                "com.instagram.android", "com.instagram.android", "com.tumblr", "com.twitter.android"};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : packages) {
            // The launcher class name only has to exist in the shadow package manager, since only
            // its package is checked.
            ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open((Class<? extends Activity>) screens[i], new Intent(app, screens[i]));
            assertTrue(shadowOf(screen).clickMenuItem(R.id.go));
            // The simple class name is the failure message, so a mismatch names the screen at
            // fault.
            assertEquals(screens[i].getSimpleName(), packages[i],
                    shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            assertTrue(screens[i].getSimpleName(), screen.isFinishing());
        }
    }
}
