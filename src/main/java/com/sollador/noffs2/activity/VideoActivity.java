package com.sollador.noffs2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sollador.noffs2.R;
import com.sollador.noffs2.sync.VideoFileFinder;
import com.sollador.noffs2.util.FileHelper;

import java.io.File;

/**
 * Plays an exercise video. The extra "videoFile" names the file in the video cache folder, where
 * the video download puts it.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        File videoFolder = new File(FileHelper.getCacheFolder(this), VideoFileFinder.VIDEO_FOLDER);
        // The "videoFile" extra must be set: new File with a null child throws
        // NullPointerException.
        File videoFile = new File(videoFolder, getIntent().getStringExtra("videoFile"));

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoFile.getAbsolutePath());
        // VideoView begins playing once the video is prepared, so start may be called right after
        // setting the path.
        videoView.start();
    }
}
