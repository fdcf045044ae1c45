/*
 * Drives the main activity's playback screens through their lifecycle: starting a video or track,
 * leaving by the back key or icon, the exit dialog, pausing and resuming at the time-bar position,
 * resuming the last player on the next start, and recreation. Each test builds a controller and
 * starts it with held, so the serial AsyncTask executor stays blocked until a released Surface is
 * installed. Decoding is then awaited with up. settle waits for the decode and playback tasks to
 * stop, and end pauses and interrupts the time-bar thread so no player worker keeps running after
 * the test.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiVideoPlayer.R;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;

public class NavigationTest extends AppTestCase {
    /**
     * Each video test adds this path, and the resume test expects it back as the restored
     * mediaPath.
     */
    static final String CLIP = "/sdcard/Movies/clip.mp4";

    @Test
    public void backFromTheVideoPlayerStopsPlaybackAndShowsTheVideoGrid() {
        addVideo(CLIP, 60000);
        ActivityController<AMIDesignerForVideoActivity> c = controller();
        AMIDesignerForVideoActivity a = playVideo(c);
        // Back while the video plays must stop decoding and return to the grid with the action bar
        // shown again.
        back(a);
        settle(a);
        assertEquals(View.VISIBLE, a.videosGridView.getVisibility());
        assertEquals(View.VISIBLE, a.gridViewLayout.getVisibility());
        assertEquals(View.GONE, a.landScapeLayout.getVisibility());
        assertTrue(a.getActionBar().isShowing());
        assertFalse(a.isPlaying);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, a.audioTrack.getPlayState());

        // Tapping the same video again plays it once more.
        a.videosGridView.performItemClick(null, 0, 0);
        waitFor(() -> up(a));
        assertTrue(a.isPlaying);
        // end stops playback and the time-bar thread before the test finishes.
        end(c);
    }

    @Test
    public void backIconAndBackKeyLeadFromTheAudioPlayerToTheTrackListAndTheAlbumGrid() {
        ActivityController<AMIDesignerForVideoActivity> c = controller();
        AMIDesignerForVideoActivity a = playTrack(c);
        // The dock opens the player, and its back icon then returns to the track list. The back
        // key goes one step further, to the album grid, with the dock left visible.
        a.findViewById(R.id.innerDock).performClick();
        a.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, a.gridViewLayout.getVisibility());
        assertEquals(View.VISIBLE, a.audioTracksListView.getVisibility());
        back(a);
        assertEquals(View.VISIBLE, a.musicGridView.getVisibility());
        assertEquals(View.GONE, a.audioTracksListView.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.innerDock).getVisibility());
        end(c);
    }

    @Test
    public void tappingTheDockedBarShowsTheAudioPlayer() {
        ActivityController<AMIDesignerForVideoActivity> c = controller();
        AMIDesignerForVideoActivity a = playTrack(c);
        View dock = a.findViewById(R.id.innerDock);
        assertEquals(View.VISIBLE, dock.getVisibility());
        dock.performClick();
        assertEquals(View.GONE, a.gridViewLayout.getVisibility());
        assertEquals("Song", ((TextView) a.findViewById(R.id.file_name)).getText().toString());
        // screenMode records which screen is shown: AUDIO_PLAYER after the dock tap.
        assertEquals(ScreenMode.AUDIO_PLAYER, a.screenMode);
        end(c);
    }

    @Test
    public void backOnTheGridAsksBeforeExitingAndYesReleasesAndEndsTheApp() {
        // Started with a fresh controller and no media, so back lands straight on the exit
        // question.
        AMIDesignerForVideoActivity a = started(null);
        back(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        // The negative answer only closes the dialog: the process lives on and the audio track and
        // video cursor stay open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(a.audioTrack != null && !a.videoCursor.isClosed());

        back(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the positive answer run before the release checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(a.audioTrack);
        assertNull(a.videoCursor);
        // No receiver left for the scanner-finished broadcast shows that the activity unregistered
        // it on exit.
        assertEquals(0, shadowOf(app()).getReceiversForIntent(
                new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard"))).size());
    }

    @Test
    public void leavingStopsAtTheTimeBarPositionAndComingBackRestartsThere() {
        addVideo(CLIP, 60000);
        ActivityController<AMIDesignerForVideoActivity> c = controller();
        AMIDesignerForVideoActivity a = playVideo(c);
        // A progress of 2 maps to a position of 2,000,000, that is, progress times one million.
        // Pause stores it in seekPosition and the resume plays from it.
        a.seekBar.setProgress(2);
        c.pause();
        settle(a);
        assertEquals(2000000, a.seekPosition);
        assertFalse(a.isPlaying);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, a.audioTrack.getPlayState());
        c.resume();
        waitFor(() -> up(a));
        assertEquals(2000000, a.playedTime);
        assertFalse(a.resumePending);

        a.resumeReady = false; // nothing in the app clears it: onResume then posts ResumeRunnable
        a.seekBar.setProgress(3);
        c.pause();
        settle(a);
        c.resume();
        // With resumeReady cleared, resume does not start playback at once. After two idle seconds
        // the posted runnable starts it from the new 3,000,000 position.
        assertFalse(a.isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> up(a));
        assertEquals(3000000, a.playedTime);
        back(a);
        settle(a);
    }

    @Test
    public void theNextStartResumesThePlayerLeftUnlessLockedOrOnTheGrid() {
        addVideo(CLIP, 60000);
        ActivityController<AMIDesignerForVideoActivity> c = controller();
        // Leaves a video player at progress 2, then pauses and destroys it, so the next start has
        // a player to resume.
        playVideo(c).seekBar.setProgress(2);
        end(c);
        c.stop().destroy();

        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // A keyguard in restricted input mode acts as a locked screen. The start then must not
        // resume and stays on the grid.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        AMIDesignerForVideoActivity locked = started(null);
        assertNull(locked.mediaPath);
        assertEquals(View.VISIBLE, locked.gridViewLayout.getVisibility());

        shadowOf(keyguard).setinRestrictedInputMode(false);
        c = controller();
        // Unlocked, a new start resumes the clip at 2,000,000 with the grid hidden and the action
        // bar off.
        AMIDesignerForVideoActivity b = started(c);
        waitFor(() -> up(b));
        assertEquals(CLIP, b.mediaPath);
        assertEquals(2000000, b.playedTime);
        assertEquals(View.GONE, b.gridViewLayout.getVisibility());
        assertFalse(b.getActionBar().isShowing());
        // Backing out to the grid before this activity ends means the next start has nothing to
        // resume.
        back(b);
        settle(b);
        assertFalse(b.isPlaying);
        assertEquals(View.VISIBLE, b.videosGridView.getVisibility());
        c.pause().stop().destroy();

        AMIDesignerForVideoActivity onGrid = started(null);
        assertNull(onGrid.mediaPath);
        assertFalse(onGrid.isPlaying);
    }

    @Test
    public void aRecreatedActivityGetsItsSavedStateBack() {
        ActivityController<AMIDesignerForVideoActivity> c = controller();
        AMIDesignerForVideoActivity a = playTrack(c);
        a.filePlayLimit = true; // as the trial's play limit would leave it
        end(c);
        // recreate also runs under held, so the new instance's load waits for the Surface. The
        // flags checked afterwards come back from the saved state.
        AMIDesignerForVideoActivity b = held(c, c::recreate);
        assertTrue(b != a && b.isOnlyAudio && b.filePlayLimit);
        assertEquals("audioPlayer", b.playerType);
    }

    /**
     * Builds the controller only; no lifecycle step runs until started or a test calls one.
     */
    static ActivityController<AMIDesignerForVideoActivity> controller() {
        return Robolectric.buildActivity(AMIDesignerForVideoActivity.class);
    }

    /** Starts the main activity (setup) and waits for its media load. */
    static AMIDesignerForVideoActivity started(ActivityController<AMIDesignerForVideoActivity> c) {
        // A null argument means a new controller, for tests that don't drive the lifecycle
        // afterwards.
        ActivityController<AMIDesignerForVideoActivity> controller = c == null ? controller() : c;
        return held(controller, controller::setup);
    }

    /**
     * Runs the lifecycle step with the serial executor (MediaLoadTask's) held until the new
     * activity's SurfaceView has a Surface, so a start-up resume plays with it too. Robolectric's
     * holder gives null (VideoDecodeTask throws on it); a device's SurfaceView always has one. A
     * released one is given: the video stage ends as "Invalid surface..." and the audio plays.
     */
    static AMIDesignerForVideoActivity held(ActivityController<AMIDesignerForVideoActivity> c, Runnable step) {
        CountDownLatch gate = new CountDownLatch(1);
        // AsyncTask.execute runs on the serial executor, so this blocker occupies it. Every task
        // queued during the step waits behind it until the latch opens.
        AsyncTask.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            step.run();
            Surface surface = new Surface();
            surface.release();
            // ShadowSurfaceView keeps its holder in a private field, so reflection puts in one
            // that returns the released Surface.
            Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
            holder.setAccessible(true);
            holder.set(Shadow.extract(c.get().surfaceView), new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // Opening the gate in finally frees the executor even when the reflection fails, so a
            // failure cannot block later AsyncTasks.
            gate.countDown();
        }
        AMIDesignerForVideoActivity a = c.get();
        // The wait uses the same signal as the other tests: adapter set and loading over.
        waitFor(() -> a.videoAdapter != null && !a.loading);
        return a;
    }

    static AMIDesignerForVideoActivity playVideo(ActivityController<AMIDesignerForVideoActivity> c) {
        // Position 0 is the only video these tests add, CLIP.
        AMIDesignerForVideoActivity a = started(c);
        a.videosGridView.performItemClick(null, 0, 0);
        waitFor(() -> up(a));
        return a;
    }

    /** Plays the only track of the only album from its track list. */
    static AMIDesignerForVideoActivity playTrack(ActivityController<AMIDesignerForVideoActivity> c) {
        // The album grid and track list each hold one row, so position 0 reaches this song both
        // times.
        addAudio("/sdcard/Music/song.mp3", "Song", "Album", "Artist", 60000);
        AMIDesignerForVideoActivity a = started(c);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_headPhones));
        a.musicGridView.performItemClick(null, 0, 0);
        a.audioTracksListView.performItemClick(null, 0, 0);
        waitFor(() -> up(a));
        return a;
    }

    static void back(AMIDesignerForVideoActivity a) {
        // A full press, down then up, as a hardware back key delivers it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Playback has started: decoding runs and the video stage has been started. */
    static boolean up(AMIDesignerForVideoActivity a) {
        // A decode task still PENDING has not been executed, so up also waits until the video
        // stage has been handed to an executor.
        return running(a.audioDecodeTask) && a.videoDecodeTask != null
                && a.videoDecodeTask.getStatus() != AsyncTask.Status.PENDING;
    }

    /** Waits until no playback task runs and the action bar's animation has ended. */
    static void settle(AMIDesignerForVideoActivity a) {
        // Each of the three tasks must be finished or null before the idle below.
        waitFor(() -> !running(a.audioDecodeTask) && !running(a.playbackTask) && !running(a.videoDecodeTask));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Stops playback as leaving the app does, and the time-bar updater. */
    static void end(ActivityController<AMIDesignerForVideoActivity> c) {
        // Pausing is what stops playback here; settle then waits for that to show in the tasks.
        c.pause();
        settle(c.get());
        // The interrupt ends the time-bar thread so it does not outlive the test.
        c.get().seekBarThread.interrupt();
    }
}

