package com.welrevel.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);


        // Waits 3000 ms off the UI thread, then opens MainActivity. An interrupt cuts the wait
        // short, but the finally block still launches it, unless the splash screen was left and
        // is finishing.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Splash screen pause time
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    if (!isFinishing()) {
                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
        splashThread.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash screen out of the back stack, so Back from
        // MainActivity does not return here.
        finish();
    }

}
