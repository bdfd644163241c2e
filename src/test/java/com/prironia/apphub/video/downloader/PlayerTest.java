/*
 * Tests the video player screen by building it with a list of paths and a start index. It then
 * fires the VideoView's prepared and completion listeners and the MediaController's next and
 * previous handlers by hand, since nothing plays under Robolectric. shown() replaces the player
 * and video fields whenever the activity is rebuilt, so later calls act on the current instance.
 * The tests cover moving through the list, a restored playback offset, rotation, a non-mp4 path
 * and back handling in landscape.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayerTest extends AppTestBase {
    private VideoPlayerActivity player;
    private ShadowVideoView video;

    /** A VideoView as on a device: once playback is stopped it has no offset to report. */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends ShadowVideoView {
        @Implementation
        protected int getCurrentPosition() {
            // In the STOP state this reports 0; in other states it reports the tracked position.
            return getCurrentVideoState() == STOP ? 0 : super.getCurrentPosition();
        }
    }

    /**
     * The index is passed as a string extra. Saved state, when given, is handed to setup as if the
     * activity were being restored.
     */
    private ActivityController<VideoPlayerActivity> play(Bundle saved, int position, String... paths) {
        Intent intent = new Intent(app, VideoPlayerActivity.class)
                .putStringArrayListExtra("video_path", new ArrayList<>(Arrays.asList(paths)))
                .putExtra("position", String.valueOf(position));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
        shown(saved == null ? controller.setup() : controller.setup(saved));
        return controller;
    }

    /**
     * Called again after a configuration change, because the controller then holds a new activity
     * and view.
     */
    private void shown(ActivityController<VideoPlayerActivity> controller) {
        player = controller.get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoView));
    }

    private void prepared() {
        // The new MediaPlayer only serves as the listener's argument; what matters is how the
        // activity's listener reacts to the call.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    private void tapControl(String listener) {
        // Reads private fields by name: first the activity's controller, then its next or previous
        // click listener, which is called with a null view.
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        ((View.OnClickListener) ReflectionHelpers.getField(controller, listener)).onClick(null);
    }

    @Test
    public void thePlayerPlaysTheChosenVideoAndStepsThroughTheListToItsEnds() {
        play(null, 1, "/v/a.mp4", "/v/b.mp4", "/v/c.mp4");
        // Index 1 picks the second path, and the title shows the file name without its folder.
        assertEquals("/v/b.mp4", video.getVideoPath());
        assertEquals("b.mp4", player.getSupportActionBar().getTitle());
        prepared();
        assertTrue(player.<VideoView>findViewById(R.id.videoView).isPlaying());

        tapControl("mNextListener");
        assertEquals("/v/c.mp4", video.getVideoPath());
        // Completion on the last video leaves it loaded rather than wrapping to the first.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/v/c.mp4", video.getVideoPath());
        tapControl("mPrevListener");
        // Three previous taps from c stop at a, the first entry.
        tapControl("mPrevListener");
        tapControl("mPrevListener");
        assertEquals("/v/a.mp4", video.getVideoPath());
        // Completion anywhere else moves to the next path.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/v/b.mp4", video.getVideoPath());
    }

    @Test
    public void aRestoredOffsetBelongsToTheVideoItWasSavedFor() {
        Bundle saved = new Bundle();
        // The saved offset is 5000 ms; after preparing, the first video seeks there and stays
        // paused.
        saved.putInt("CurrentPosition", 5000);
        play(saved, 0, "/v/a.mp4", "/v/b.mp4");
        prepared();
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(5000, view.getCurrentPosition());
        assertFalse(view.isPlaying());

        video.getOnCompletionListener().onCompletion(null);
        prepared();
        assertEquals("/v/b.mp4", video.getVideoPath());
        // The next video starts from zero and plays, so the restored offset applies only to the
        // video it was saved for.
        assertEquals(0, view.getCurrentPosition());
        assertTrue(view.isPlaying());
    }

    @Test
    @Config(shadows = DeviceVideoView.class)
    public void aRotationGoesOnWithTheVideoThatWasPlaying() {
        ActivityController<VideoPlayerActivity> controller = play(null, 0, "/v/a.mp4", "/v/b.mp4", "/v/c.mp4");
        prepared();
        tapControl("mNextListener");
        prepared();
        // The offset set on the second video must survive the rotation.
        player.<VideoView>findViewById(R.id.videoView).seekTo(4000);

        // Switching to landscape before the configuration change makes the controller recreate the
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        shown(controller.configurationChange());
        prepared();
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals("/v/b.mp4", video.getVideoPath());
        // Under DeviceVideoView a stopped view reports 0, so the 4000 here must come from state
        // carried across the rotation, not from reading a stopped view.
        assertEquals(4000, view.getCurrentPosition());
        // Playback resumes paused at the saved offset.
        assertFalse(view.isPlaying());
    }

    @Test
    public void aFileThatIsNotMp4IsNotPlayed() {
        play(null, 0, "/v/notes.txt");
        // For a non-mp4 file, no path is set on the view.
        assertNull(video.getVideoPath());
    }

    @Test
    public void backInLandscapeReturnsToPortraitFirst() {
        RuntimeEnvironment.setQualifiers("+land");
        play(null, 0, "/v/a.mp4");
        // The first back press in landscape only asks for portrait; the second one finishes.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
