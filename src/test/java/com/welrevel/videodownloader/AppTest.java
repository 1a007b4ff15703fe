package com.welrevel.videodownloader;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher would reach MainActivity, with the host's part done. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Application app;
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        // A new app process: FileProvider's static cache of roots starts empty (each test has its own storage).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A device has been up for a while: the screens' 2 s double-tap guards let a first tap in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Starts a screen as startActivity would and returns it resumed. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    void copy(String text) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /** Copies link, opens the screen, presses its fetch button (btndl) and waits for the fetch to end. */
    <T extends Activity> T fetch(Class<T> screenClass, String link) throws InterruptedException {
        copy(link);
        return fetchAgain(open(screenClass, new Intent(app, screenClass)), link);
    }

    /** The same on an open screen, past its 2 s double-tap guard. */
    <T extends Activity> T fetchAgain(T screen, String link) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        copy(link);
        screen.findViewById(R.id.btndl).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return screen;
    }

    /** Fetches link again on the screen: the preview player of the earlier fetch is released. */
    void assertNextFetchReleasesThePlayer(Activity screen, int playerView, String link) throws InterruptedException {
        Player first = ((PlayerView) screen.findViewById(playerView)).getPlayer();
        fetchAgain(screen, link);
        assertFalse(first.getPlayWhenReady());
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The download dialog the screen shows, or null. */
    static VideoDownloadDialog dialog(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoDownloadDialog) screen.getSupportFragmentManager().findFragmentByTag("fragment_info");
    }
}
