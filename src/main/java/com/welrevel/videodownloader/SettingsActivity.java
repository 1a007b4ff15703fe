package com.welrevel.videodownloader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Download folder, download notification and username strip, stored in the default
 * SharedPreferences that MainActivity.prefs reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
