/*
 * Shows a three-slide introduction with the AppIntro library. Done and Skip both store true under
 * the key intro in MainActivity.prefs, close this screen and open getaway.
 */
package com.welrevel.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The fullscreen flag hides the status bar; if setting it throws, the error is dropped and
        // the slides still load.
        try {

            //removing status bar for full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e){

            e.getStackTrace();
        }
        // The slides appear in the order added, each with its own drawable and the same
        // holo_purple background.
        addSlide(AppIntroFragment.newInstance("Login to instagram", "use your username and password", R.drawable.g1, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Choose User to display story ", "click on any user to show story", R.drawable.g2, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Download ", "click download button to start downloading", R.drawable.g3, ContextCompat.getColor(this, android.R.color.holo_purple)));

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        // apply writes the preference asynchronously, so the flag may reach storage after getaway
        // has started.
        MainActivity.prefs.edit().putBoolean("intro",true).apply();
        finish();
        startActivity(new Intent(this, getaway.class));
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        MainActivity.prefs.edit().putBoolean("intro",true).apply();
        finish();
        // Skip is handled the same way as Done, so both routes mark the intro as seen.
        startActivity(new Intent(this, getaway.class));

    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
