/*
 * Checks that values set in SettingsActivity reach the download path. After the preferences are
 * cleared, the defaults must show notifications on and the username strip off. A folder is then
 * set, notifications turned off and the strip turned on through the preference objects. A
 * VideoDownloadDialog holding one video then queues a download, whose request must carry that
 * folder and hidden notification visibility.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingsTest extends AppTest {

    @Test
    @SuppressWarnings("deprecation")
    public void settingsAreWhatTheDownloadDialogReads() throws Exception {
        // Clearing first makes the checked states below the preferences' defaults rather than
        // values left by earlier tests.
        MainActivity.prefs.edit().clear().commit();
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        EditTextPreference dir = (EditTextPreference) settings.findPreference("pref_dir");
        CheckBoxPreference notify = (CheckBoxPreference) settings.findPreference("pref_notificationdownloader");
        CheckBoxPreference username = (CheckBoxPreference) settings.findPreference("pref_usernamesaved");
        assertTrue(notify.isChecked());
        assertFalse(username.isChecked());

        File folder = new File(app.getCacheDir(), "chosen");
        // Values set through the Preference objects land in MainActivity.prefs, as the assertion
        // below shows, which is the store the dialog reads.
        dir.setText(folder.getPath());
        notify.setChecked(false);
        username.setChecked(true);
        assertTrue(MainActivity.prefs.getBoolean("pref_usernamesaved", false));

        VideoDownloadDialog dialog = new VideoDownloadDialog();
        Bundle args = new Bundle();
        // The three list keys and desc make up the dialog's arguments. Only videolist has an
        // entry, the one the video1 click downloads.
        args.putStringArrayList("imagelist", new ArrayList<String>());
        args.putStringArrayList("videolist", new ArrayList<>(Arrays.asList("http://127.0.0.1/v/a.mp4")));
        args.putStringArrayList("m3u8list", new ArrayList<String>());
        args.putString("desc", "");
        dialog.setArguments(args);
        dialog.show(main.getSupportFragmentManager(), "fragment_info");
        dialog(main).getView().findViewById(R.id.video1).performClick();

        long id = MainActivity.queuedDownloadIds.get(MainActivity.queuedDownloadIds.size() - 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        assertEquals(folder.getPath(), new File(request.getDestination().getPath()).getParent());
        // Notifications turned off must show up as VISIBILITY_HIDDEN on the queued request.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, request.getNotificationVisibility());
    }
}
