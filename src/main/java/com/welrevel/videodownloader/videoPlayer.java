/*
 * Plays one video from the URL in the "vid" extra with ExoPlayer, building the player each time
 * the screen starts and releasing it each time it stops.
 */
package com.welrevel.videodownloader;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class videoPlayer extends AppCompatActivity {

    private SimpleExoPlayer player;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        playerView = (PlayerView) findViewById(R.id.video_player);
    }

    // The player is built when the screen starts and released when it stops.
    @Override
    protected void onStart() {
        super.onStart();
        // A new player is needed here because onStop released the previous one.
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Progressive loading fits a single file such as an mp4; the User-Agent is built from the
        // app name.
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name))))
                .createMediaSource(Uri.parse(getIntent().getStringExtra("vid")));
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field keeps the released player until the next onStart replaces it.
        player.release();
    }
}
