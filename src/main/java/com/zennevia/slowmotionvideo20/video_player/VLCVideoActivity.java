/*
 * Builds its screen in code, with one VideoView and a MediaController filling the activity. The
 * half speed is set in the prepared callback, because VideoView exposes its MediaPlayer only
 * through such callbacks.
 */
package com.zennevia.slowmotionvideo20.video_player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the path in the extra "videoPath" at half speed.
 */
public class VLCVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(0.5f));
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        // Calling start() before preparation only marks playback as wanted; VideoView begins
        // playing once the file is prepared, and the listener above has then set the speed.
        videoView.start();
    }
}
