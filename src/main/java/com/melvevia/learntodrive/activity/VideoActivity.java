/*
 * Plays the video for one question, chosen through intent extras. initialExtraData first resolves
 * a local file path: a downloaded HD file when one is requested and present, otherwise a copy of
 * the bundled asset kept in the app's private video directory. initialViewComponents then attaches
 * a media controller, and reloadContent starts playback from that path. onCreate calls the three
 * in this order because each relies on fields the one before sets.
 */
package com.melvevia.learntodrive.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melvevia.learntodrive.R;
import com.melvevia.learntodrive.common.helper.FileHelper;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.service.downloader.DataDownloader;

import java.io.File;

public class VideoActivity extends BaseActivity {

    // Interface Override //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_video);

        Toolbar aToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(aToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initialExtraData();
        initialViewComponents();
        reloadContent();
    }

    // Internal Method /////////////////////////////////////////////////////////////////////////////

    private void initialExtraData() {
        Intent aIntent = getIntent();
        // Both extras are read with the public keys at the end of the class; the HD flag defaults
        // to false when absent.
        String aQuestionId = aIntent.getStringExtra(KeyQuestionId);
        boolean aIsHdVideo = aIntent.getBooleanExtra(KeyIsHdVideo, false);

        String aVideoFile = aQuestionId.concat(".mp4");
        String aVideoPath = DataDownloader.getInstance().getQuestionVideoPath(aVideoFile);
        // An HD request whose file was never downloaded falls back to the bundled video instead of
        // failing.
        if (aIsHdVideo && new File(aVideoPath).exists()) {
            mVideoPath = aVideoPath;
        } else {
            File aDirFile = getDir("video", Context.MODE_PRIVATE);
            mVideoPath = aDirFile.getAbsolutePath() + File.separator + aVideoFile;
            // The asset is copied out only when no copy exists yet, so later openings reuse the
            // file already in the private directory.
            if (!new File(mVideoPath).exists()) {
                FileHelper.copyAssets(this, "Video/" + aVideoFile, mVideoPath);
            }
        }

        LogHelper.log("Video path: " + mVideoPath);
    }

    private void initialViewComponents() {
        mVideoView = findViewById(R.id.video_view);
        if (mVideoView != null) {
            mMediaController = new MediaController(this);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer aMediaPlayer) {
                    if (mMediaController != null) {
                        // Shows the controls as soon as the video is ready, so the user sees them
                        // without touching the screen.
                        mMediaController.show();
                    }
                }
            });
        }
    }

    private void reloadContent() {
        if (mVideoView != null) {
            try {
                Uri aVideoUri = Uri.parse(mVideoPath);
                mVideoView.setVideoURI(aVideoUri);
                mVideoView.start();
            } catch (Exception aException) {
                LogHelper.log(aException.getLocalizedMessage());
            }
        }
    }

    // Variables Define ////////////////////////////////////////////////////////////////////////////

    private VideoView mVideoView = null;
    private String mVideoPath = null;
    private MediaController mMediaController = null;

    // Constants Define ////////////////////////////////////////////////////////////////////////////

    public static final String KeyQuestionId = "KeyQuestionId";
    public static final String KeyIsHdVideo = "KeyIsHdVideo";
}
