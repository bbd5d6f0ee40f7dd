package com.alvolor.helpchatter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video message full screen: its server URL, or the picked file while it is not uploaded.
 */
public class VideoViewActivity extends AppCompatActivity {
    /** Handed over by start(), like PhotoViewActivity.currentPhoto. */
    public static ChatMessage currentVideo;

    public static void start(Context context, ChatMessage message) {
        currentVideo = message;
        Intent intent = new Intent(context, VideoViewActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HelpchatterManager.getInstance().onActivityCreated(this);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_video_view);

        ImageButton closeButton = findViewById(R.id.video_view_close_button);
        closeButton.setOnClickListener(this::onCloseClicked);

        if (currentVideo == null) return;
        String source = !currentVideo.getVideoUrl().isEmpty() ? currentVideo.getVideoUrl() : currentVideo.getLocalVideoUri();
        if (source.isEmpty()) return;

        VideoView videoView = findViewById(R.id.video_view_player);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener((mp, what, extra) -> {
            Helpchatter.getInstance().logError("VideoViewActivity: cannot play " + source + ", what=" + what + ",extra=" + extra);
            Toast.makeText(this, R.string.hc_video_play_failed, Toast.LENGTH_LONG).show();
            return true;
        });
        videoView.setVideoURI(Uri.parse(source));
        videoView.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same as PhotoViewActivity: leaving the app from here resets the chat screen.
        if (!this.isFinishing() && !this.isChangingConfigurations()) HelpchatterActivity.refreshCurrentActivity();
    }

    private void onCloseClicked(View view) {
        currentVideo = null;
        finish();
    }
}
