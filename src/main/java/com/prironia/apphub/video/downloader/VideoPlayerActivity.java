/*
 * Player for a list of video paths passed by intent, starting at a given index and stepping
 * through the list. onCreate reads the index and list, then viewGallery attaches a MediaController
 * once, when the starting path ends in .mp4, and calls playVideo, which loads a path and starts it
 * once it is prepared. The completion listener and the controller's next and previous buttons move
 * current_position and call playVideo again. A playback offset survives rotation: onPause reads it
 * before stopping, onSaveInstanceState stores it, and onRestoreInstanceState passes it through
 * position to the next prepared video. In landscape, back first returns to portrait instead of
 * closing.
 */
package com.prironia.apphub.video.downloader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.prironia.apphub.video.downloader.utils.AppUtils;

import java.util.ArrayList;

public class VideoPlayerActivity extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * True while the window is in landscape full-screen mode; onBackPressed uses it to choose
     * between leaving full screen and finishing.
     */
    private boolean flag_orientation = false;
    ArrayList<String> video_path = new ArrayList<>();
    /**
     * Seek target for the next prepared video; only onRestoreInstanceState sets it to a non-zero
     * value, and onPrepared resets it to 0.
     */
    private int position = 0;
    /**
     * Index into video_path of the video now loaded; it is also saved across recreation.
     */
    int current_position = 0;
    /**
     * Offset in milliseconds read in onPause, kept for onSaveInstanceState.
     */
    private int paused_position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pl);
        findViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }

        if (getIntent() != null) {
            // A recreated screen goes on with the video it was showing. Otherwise the intent must
            // carry "position" as a numeric string; a missing extra or non-numeric text throws here.
            current_position = savedInstanceState != null ? savedInstanceState.getInt("current_position")
                    : Integer.parseInt(getIntent().getStringExtra("position"));
            // The intent must also carry video_path with an entry at that index, since viewGallery
            // reads it right away.
            video_path = getIntent().getStringArrayListExtra("video_path");
            viewGallery();
        }

        int orientation = getResources().getConfiguration().orientation;
        // In landscape, FLAG_FULLSCREEN is set and the action bar is hidden.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flag_orientation = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flag_orientation = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        // AppUtils.viewADS runs only when a network is available.
        if (AppUtils.isNetworkConnected(this)) {
            AppUtils.viewADS(this);
        }
    }

    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        videoView = findViewById(R.id.videoView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current video and the offset read in onPause, before playback stopped, are saved so
        // a rotation can resume at the same point.
        outState.putInt("current_position", current_position);
        outState.putInt("CurrentPosition", paused_position);
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("CurrentPosition");
        // This seek may come before the video is prepared; position also keeps the offset for
        // onPrepared, which seeks to it again.
        videoView.seekTo(position);
    }

    private void viewGallery() {
        // A path not ending in .mp4 gets no controller or listeners and is never played.
        String pathToFile = video_path.get(current_position);

        if (pathToFile != null && !pathToFile.isEmpty() && pathToFile.endsWith(".mp4")) {
            videoView.setVisibility(View.VISIBLE);
            Log.e("filePath-----------> ", "IF====> " + pathToFile);
            // mediaController is null only on the first call, so the controller and listeners are
            // attached once per activity instance.
            if (mediaController == null) {
                mediaController = new MediaController(VideoPlayerActivity.this);
                videoView.setMediaController(mediaController);
                playVideo();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the last index playback just ends; the list does not wrap to the
                        // start.
                        if (current_position < (video_path.size() - 1)) {
                            current_position++;
                            playVideo();
                        }
                    }
                });
                // setPrevNextListeners takes the next-button listener first and the
                // previous-button listener second.
                mediaController.setPrevNextListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (current_position < (video_path.size() - 1)) {
                            current_position++;
                            playVideo();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (current_position > 0) {
                            current_position--;
                            playVideo();
                        }
                    }
                });
                // The controller stays visible for 10000 ms, i.e. 10 seconds, before hiding.
                mediaController.show(10000);
            }
        }
    }

    void playVideo() {
        String pathToFile = video_path.get(current_position);
        Log.e("Play_video--------> ", current_position + ")=====> " + pathToFile);
        // The title is the text after the last slash, e.g. "/videos/clip.mp4" gives "clip.mp4"; a
        // path ending in a slash gives an empty name and keeps the old title.
        String fileName = pathToFile.substring(pathToFile.lastIndexOf("/") + 1);
        if (getSupportActionBar() != null && !fileName.isEmpty()) {
            getSupportActionBar().setTitle(fileName);
        }
        try {
            videoView.setVideoPath(pathToFile);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        videoView.requestFocus();
        // Each call sets a new prepared listener, replacing the previous one.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // position is 0 unless a saved offset was restored. A restored position seeks but
                // does not auto-start. It belongs to this video only, so later videos start at 0.
                videoView.seekTo(position);
                if (position == 0) {
                    videoView.start();
                }
                position = 0;
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (flag_orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }, 100);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            flag_orientation = false;
        } else {
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes the player directly, even in landscape.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Playback is stopped rather than paused, so coming back does not resume
            // automatically. A stopped view reports no offset, so it is read first.
            paused_position = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
        super.onPause();
    }
}
