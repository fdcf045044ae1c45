/*
 * Robolectric tests that launch the main activity with media registered through AppTestCase
 * helpers, then drive its playback with clicks, menu items, list taps, intents and touch events.
 * SINK, which setUpPlayback registers and stopPlayback removes, copies every chunk the activity
 * writes to its AudioTrack into the shared static writes list. The audio checks compare those
 * chunks with the expected PCM from pcm(). launch must run before any helper that reads the
 * activity field a. stopPlayback pauses the activity, cancels and waits out its three tasks, and
 * interrupts leftover seek-bar threads, so no thread from one test writes into the next test's
 * list.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiVideoPlayer.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends AppTestCase {
    /**
     * Filled by SINK on the thread that writes the audio and read by the test thread, so it is a
     * synchronized list; iterating it still needs the list's own lock, which heard and
     * assertSilentOrInPlace take.
     */
    static final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Robolectric's AudioTrack takes a write at once, a device's blocks while its buffer is full:
     * here each 4096-byte write takes 5 ms, so the audio clock that paces the video runs 4.6 times
     * faster than on a device.
     */
    static final ShadowAudioTrack.OnAudioDataWrittenListener SINK = (track, data, format) -> {
        writes.add(data);
        // The sleep swallows the interrupt flag, so it is set again; a task cancelled with
        // cancel(true) during a write then still sees the interruption once the write returns.
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };
    /**
     * A fresh folder for each test, deleted afterwards; only the folder-browser test puts files in
     * it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Both are set by launch and stay null in tests that never launch, which stopPlayback checks
     * before tearing anything down.
     */
    ActivityController<AMIDesignerForVideoActivity> controller;
    AMIDesignerForVideoActivity a;

    @Before
    public void setUpPlayback() {
        // One read per 1 KiB frame of addVideo's track, so each picture lasts 40 ms.
        ShadowMediaCodec.addDecoder(VIDEO, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // Cleared before the listener is added, so write indexes in assertSilentOrInPlace start at
        // 0 for each test.
        writes.clear();
        ShadowAudioTrack.addAudioDataListener(SINK);
    }

    @After
    public void stopPlayback() {
        if (a != null) {
            // The activity goes through its pause first, then its tasks are cancelled with
            // interruption; any of the three may never have started and still be null.
            controller.pause();
            for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] {a.audioDecodeTask, a.playbackTask, a.videoDecodeTask}) {
                if (task != null) {
                    task.cancel(true);
                }
            }
            // Blocks until none of the three tasks runs, so no decoder or playback thread is left
            // to add chunks after the next test clears writes.
            waitFor(() -> !running(a.audioDecodeTask) && !running(a.playbackTask) && !running(a.videoDecodeTask));
            // Each play starts a SeekBarUpdater thread; only the controls' hiding stops one.
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                // The test holds no reference to these threads, so they are found by any stack
                // frame whose text names SeekBarUpdater and interrupted.
                if (Arrays.toString(stack).contains("SeekBarUpdater")) {
                    thread.interrupt();
                }
            });
        }
        // Taken off again so the shadow does not collect one more copy of SINK with each test.
        ShadowAudioTrack.removeAudioDataListener(SINK);
    }

    /**
     * Starts the main activity as launchMain does, short of drawing its window (each layout pass
     * runs the adapters' System.gc()), after giving its SurfaceView a surface as the start does.
     */
    void launch() {
        // Only create at first: giveSurface needs the views that create made and must swap the
        // SurfaceView before start, the same order StartApp.start uses.
        controller = Robolectric.buildActivity(AMIDesignerForVideoActivity.class).create();
        a = controller.get();
        StartApp.giveSurface(a);
        controller.start().postCreate(null).resume();
        // Returns once the video adapter exists and the loading flag has dropped, so the grids
        // hold the registered media when a test taps them.
        waitFor(() -> a.videoAdapter != null && !a.loading);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * performClick runs the view's click listener at once on the test thread, so an assertion
     * right after a click sees its effect.
     */
    void click(int id) {
        a.findViewById(id).performClick();
    }

    static byte[] heard() {
        // Joins all writes in order under the list's lock; for example, three 4096-byte writes
        // give 12288 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (writes) {
            writes.forEach(b -> out.write(b, 0, b.length));
        }
        return out.toByteArray();
    }

    /** Each write is silence or the ramp at its own place: nothing skipped or played twice. */
    static void assertSilentOrInPlace(byte[] pcm) {
        synchronized (writes) {
            for (int i = 0; i < writes.size(); i++) {
                byte[] chunk = writes.get(i);
                // A chunk equal to a zero array of its own length counts as silence and is not
                // compared.
                if (!Arrays.equals(chunk, new byte[chunk.length])) {
                    // Write i must match bytes i*4096 up to i*4096+4096 of the expected ramp, so
                    // write 2 covers bytes 8192 to 12287. A silent chunk therefore takes the place
                    // of the chunk it replaces instead of being inserted, and copyOfRange pads
                    // with zeros past the end of pcm.
                    assertArrayEquals("write " + i, Arrays.copyOfRange(pcm, i * 4096, i * 4096 + 4096), chunk);
                }
            }
        }
    }

    static void waitForWrites(int count) {
        waitFor(() -> writes.size() >= count);
    }

    boolean stoppedAtEnd() {
        // The state left after a file plays out: paused, the replay layout shown, the seek bar
        // disabled and both neighbour buttons enabled.
        return a.isPaused && shown(R.id.fileEndPlayLayout) && !a.seekBar.isEnabled()
                && a.nextButton.isEnabled() && a.previousButton.isEnabled();
    }

    /** A media-store row for a file the extractor and the retriever know nothing of. */
    static void row(Uri table, String path, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
        // Only the row is added, with no extractor track or metadata; callers register those
        // themselves when they need them.
        app().getContentResolver().insert(table, values);
    }

    /** Plays a 6 s track from its album's list. */
    void playLongTrack() {
        // Long enough that playback is still under way while a test pauses it or holds its queue
        // lock.
        addAudio("/sdcard/Music/long.mp3", "Long", "Album", "Ann", 6000);
        launch();
        openAlbum(0);
        a.audioTracksListView.performItemClick(null, 0, 0);
    }

    void openAlbum(int position) {
        // The headphones menu item shows the album grid; the position is also passed as the item
        // id.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_headPhones));
        a.musicGridView.performItemClick(null, position, position);
    }

    static boolean hasDialog(String title) {
        // dialog throws when no such dialog exists; this turns that into false so waitFor can poll
        // for it.
        try {
            return dialog(title) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The last dialog shown with this title (the loading dialog is an AlertDialog too). */
    static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans back from the newest dialog shown, so a title shown more than once yields its
        // latest dialog; String.valueOf turns a null title into the text null instead of failing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    @Test
    public void tappingAVideoPlaysItsPicturesAndItsSoundInLandscape() {
        addVideo("/sdcard/Movies/clip.mp4", 3000);
        launch();
        a.videosGridView.performItemClick(null, 0, 0);
        // A video switches the activity to sensor landscape and hides the action bar as soon as it
        // is tapped, before any picture is decoded.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertFalse(a.getActionBar().isShowing());
        assertTrue(shown(R.id.landScapeLayout));
        assertEquals("clip.mp4", text(R.id.file_name));
        // The right-hand time is the whole length, so 3000 ms shows as 00 : 00 : 03.
        assertEquals("00 : 00 : 03", text(R.id.rightTime));
        // The first picture hides the blank screen; later ones move the bar and the time.
        waitFor(() -> !shown(R.id.blankScreenLayout) && a.seekBar.getProgress() == 2);
        assertEquals("00 : 00 : 02", text(R.id.leftTime));
        // Waits for the whole clip and its sound to play out before the audio is compared.
        waitFor(this::stoppedAtEnd);
        // 3 s of 16-bit stereo at 44100 Hz is 529200 bytes: 129 whole chunks of 4096 reach the
        // AudioTrack unchanged by nativeAudioProcessor; the last 816 bytes fill no chunk.
        byte[] pcm = pcm(3000);
        assertArrayEquals(Arrays.copyOf(pcm, 129 * 4096), Arrays.copyOf(heard(), 129 * 4096));
    }

    @Test
    public void aTrackPlaysInTheDockAndTheAlbumButtonPlaysOrPausesItsAlbum() {
        addAudio("/sdcard/Music/a.mp3", "Alpha", "First", "Ann", 2000);
        addAudio("/sdcard/Music/b.mp3", "Beta", "First", "Ann", 2000);
        addAudio("/sdcard/Music/c.mp3", "Gamma", "Second", "Bob", 3000);
        launch();
        openAlbum(0);
        // Position 1 of the first album's list, which the docked title shows is Beta.
        a.audioTracksListView.performItemClick(null, 1, 1);
        assertEquals("Beta", text(R.id.dockedSong));
        assertEquals("First", text(R.id.dockedAlbum));
        // Bitmap.sameAs compares pixels, so the dock must show the albumart_new drawable for this
        // track.
        assertTrue(((BitmapDrawable) ((ImageView) a.findViewById(R.id.dockedImage)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.albumart_new)));
        assertTrue(shown(R.id.innerDock));
        // Ten writes in, every chunk so far is silence or the 2 s ramp at its own offset.
        waitForWrites(10);
        assertSilentOrInPlace(pcm(2000));
        // Previous from the album's second track plays its first.
        click(R.id.previous);
        assertEquals("Alpha", text(R.id.dockedSong));
        waitFor(() -> a.isPlaying && a.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);

        // getView with no view to reuse builds a new row on each call; clicking that row's play
        // button runs album 1's handler, and the later clicks on new rows do the same.
        View secondAlbumPlay = a.albumAdapter.getView(1, null, a.musicGridView).findViewById(R.id.playAlbum);
        secondAlbumPlay.performClick();
        waitFor(() -> a.isPlaying && a.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        assertEquals("Gamma", text(R.id.dockedSong));
        assertEquals("Second", text(R.id.dockedAlbum));
        a.albumAdapter.getView(1, null, a.musicGridView).findViewById(R.id.playAlbum).performClick();
        // A second click on the playing album pauses the track without changing it, and a third
        // click resumes it.
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, a.audioTrack.getPlayState());
        a.albumAdapter.getView(1, null, a.musicGridView).findViewById(R.id.playAlbum).performClick();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.audioTrack.getPlayState());
        assertEquals("Gamma", text(R.id.dockedSong));
    }

    @Test
    public void theFolderBrowserPlaysAnMp3AsAudioAndAnMp4AsVideo() throws Exception {
        // Empty files, so the browser can list them; their media comes from the path-keyed
        // registrations below.
        File dir = folder.newFolder("media");
        File song = new File(dir, "a_very_long_holiday_song_track.mp3");
        File movie = new File(dir, "b.mp4");
        song.createNewFile();
        movie.createNewFile();
        addAudioTrack(song.getPath(), 2000);
        addVideo(movie.getPath(), 2000);
        launch();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_browse));
        // Taps down from the root one name at a time: for /tmp/junit1/media the leading slash is
        // dropped and tmp, junit1 and media are tapped in turn. The canonical path is used, with
        // any symbolic links resolved.
        for (String name : dir.getCanonicalPath().substring(1).split("/")) {
            tapFile(name);
        }
        // An mp3 picked in the browser plays as audio, with its shortened name in both the player
        // and the dock.
        tapFile("a_very_long_holiday_song_track.mp3");
        // Past 25 characters the title keeps the first 20 and the extension.
        assertEquals("a_very_long_holiday_.mp3", text(R.id.file_name));
        assertEquals("a_very_long_holiday_.mp3", text(R.id.dockedSong));
        waitForWrites(10);
        assertSilentOrInPlace(pcm(2000));

        // An mp4 from the same list switches to the video player; after 1 s of its 2 s the bar
        // reads 1.
        tapFile("b.mp4");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertEquals("b.mp4", text(R.id.file_name));
        waitFor(() -> !shown(R.id.blankScreenLayout) && a.seekBar.getProgress() == 1);
    }

    void tapFile(String name) {
        // Looks the name up in the file adapter and taps that position; a name that is not listed
        // fails the test instead of tapping nothing.
        for (int i = 0; i < a.fileAdapter.getCount(); i++) {
            if (a.fileAdapter.getFile(i).getName().equals(name)) {
                ((android.widget.ListView) a.findViewById(R.id.fileViewGridView)).performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void openWithPlaysTheFileOnceTheMediaHasLoaded() {
        Uri uri = addAudio("/sdcard/Music/tune.mp3", "Tune", "Album", "Ann", 2000);
        // The open-with activity runs before the main activity exists; the file it asks for plays
        // only once launch has loaded the media.
        Robolectric.buildActivity(AMIPlayer.class, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg")).setup();
        launch();
        assertEquals("tune.mp3", text(R.id.file_name));
        // A single opened file has no neighbours, so next and previous are hidden while their
        // space in the layout is kept.
        assertEquals(View.INVISIBLE, a.nextButton.getVisibility());
        assertEquals(View.INVISIBLE, a.previousButton.getVisibility());
        waitForWrites(10);
        assertSilentOrInPlace(pcm(2000));
    }

    @Test
    public void openWithAContentUriThatNamesNoFileOnlyOpensTheMainScreen() {
        // One row has no file path and the other id has no row at all, so neither names a file to
        // play.
        ContentValues noPath = new ContentValues();
        noPath.put(MediaStore.Audio.Media.TITLE, "Lost");
        Uri lost = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noPath);
        for (Uri uri : new Uri[] {lost, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "99")}) {
            Robolectric.buildActivity(AMIPlayer.class, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg")).setup();
        }
        launch();
        // Neither request is left waiting, and the main grid is what shows.
        assertFalse(a.playRequest.isPending());
        assertTrue(shown(R.id.gridViewLayout));
    }

    @Test
    public void pauseMutesAndPausesTheTrackAndPlayGoesOnFromThere() throws Exception {
        playLongTrack();
        // Twenty writes in, the play/pause button pauses the AudioTrack and shows the replay
        // layout.
        waitForWrites(20);
        click(R.id.playPause);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, a.audioTrack.getPlayState());
        assertTrue(shown(R.id.fileEndPlayLayout));
        // No chunk may be written during 100 ms of pause.
        int paused = writes.size();
        Thread.sleep(100);
        assertEquals(paused, writes.size());

        // Both the replay button and the dock's play button resume from where playback stopped,
        // and the dock's button also pauses it.
        click(R.id.fileEndPlay);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.audioTrack.getPlayState());
        waitForWrites(paused + 10);
        click(R.id.dockedPlay);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, a.audioTrack.getPlayState());
        paused = writes.size();
        click(R.id.dockedPlay);
        waitForWrites(paused + 10);
        assertTrue(a.isPlaying);
        assertSilentOrInPlace(pcm(6000));
        // At least one written chunk must be all zeros, the muting that a pause leaves in the
        // stream.
        assertTrue(Arrays.stream(writes.toArray(new byte[0][])).anyMatch(chunk -> Arrays.equals(chunk, new byte[chunk.length])));
    }

    @Test
    public void releasingTheSeekBarFlushesAndPlaysOnFromTheNewPosition() {
        addVideo("/sdcard/Movies/long.mp4", 8000);
        launch();
        a.videosGridView.performItemClick(null, 0, 0);
        waitFor(() -> a.seekBar.getProgress() == 1);
        SeekBar bar = a.seekBar;
        // The bar is measured and laid out at 800 by 40 so touch positions map to progress; x is
        // the middle of its track, which is half of the 8 s clip.
        bar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 800, 40);
        float x = bar.getPaddingLeft() + (800 - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        // The touch goes down 100 px left of the middle, then moves to the middle, so the drag
        // ends on the 4 s point.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 100, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 20, 0));
        assertTrue(shown(R.id.seekTimeLayout));
        assertEquals("00 : 00 : 04", text(R.id.seekTime));
        // The AudioTrack head position before release; the flush on release moves it back.
        int head = a.audioTrack.getPlaybackHeadPosition();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 20, 0));
        assertFalse(shown(R.id.seekTimeLayout));
        // The queued audio is dropped and the AudioTrack flushed; the pictures go on from 4 s.
        assertTrue(a.audioTrack.getPlaybackHeadPosition() < head);
        // The lambda fails at once if progress drops below 4 while waiting for it to reach 6, so a
        // jump back to the old position does not pass.
        waitFor(() -> {
            assertTrue(bar.getProgress() >= 4);
            return bar.getProgress() == 6;
        });
        assertEquals("00 : 00 : 06", text(R.id.leftTime));
    }

    @Test
    public void nextAndPreviousMoveThroughTheGridAndStopAtItsEnds() {
        addVideo("/sdcard/Movies/a.mp4", 2000);
        addVideo("/sdcard/Movies/b.mp4", 3000);
        launch();
        a.videosGridView.performItemClick(null, 0, 0);
        // Five writes in, previous on the first video keeps it playing, and next moves to the
        // second.
        waitForWrites(5);
        click(R.id.previous);
        assertEquals("a.mp4", text(R.id.file_name));
        click(R.id.next);
        assertEquals("b.mp4", text(R.id.file_name));
        waitFor(() -> a.isPlaying && "00 : 00 : 03".equals(text(R.id.rightTime)));
        // Next on the last video keeps it instead of wrapping to the first.
        click(R.id.next);
        assertEquals("b.mp4", text(R.id.file_name));
        // The last video still ends as any other.
        waitFor(this::stoppedAtEnd);
    }

    @Test
    public void atTheEndOfATrackPlaybackStopsWithTheSeekBarOffAndNextAndPreviousOn() {
        addAudio("/sdcard/Music/a.mp3", "Alpha", "First", "Ann", 2000);
        launch();
        openAlbum(0);
        a.audioTracksListView.performItemClick(null, 0, 0);
        waitFor(this::stoppedAtEnd);
        assertFalse(a.isPlaying);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, a.audioTrack.getPlayState());
        byte[] pcm = pcm(2000);
        // 2 s of 16-bit stereo at 44100 Hz is 352800 bytes, so 86 whole chunks of 4096 are
        // compared; the last 544 bytes fill no chunk.
        assertArrayEquals(Arrays.copyOf(pcm, 86 * 4096), Arrays.copyOf(heard(), 86 * 4096));
    }

    @Test
    public void anUnreadableFileShowsInvalidFileAndAnUnknownTypeAsksFirst() {
        // The .mkv is registered, but tapping it shows a warning before anything plays.
        addVideo("/sdcard/Movies/b.mkv", 2000);
        // The opened file has no duration registered, so it is reported as invalid; its name shows
        // with %20 decoded to a space.
        Robolectric.buildActivity(AMIPlayer.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///sdcard/Movies/no%20duration.mp4"), "video/mp4")).setup();
        launch();
        assertEquals("no duration.mp4", text(R.id.file_name));
        dialog("Invalid File");
        assertTrue(shown(R.id.gridViewLayout));

        a.videosGridView.performItemClick(null, 0, 0);
        // Declining the warning returns to the grid with the action bar back and no audio written.
        dialog("Warning!").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> a.getActionBar().isShowing());
        assertTrue(shown(R.id.gridViewLayout));
        assertEquals(0, writes.size());
        a.videosGridView.performItemClick(null, 0, 0);
        // Accepting it plays the file like any other.
        dialog("Warning!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForWrites(10);
        assertSilentOrInPlace(pcm(2000));
    }

    @Test
    public void anAudioTrackThatCannotPauseOffersExit() {
        addVideo("/sdcard/Movies/a.mp4", 2000);
        launch();
        // The AudioTrack is released before playing, so pausing it fails and the error dialog's
        // positive button reads Exit.
        a.audioTrack.release();
        a.videosGridView.performItemClick(null, 0, 0);
        AlertDialog dialog = dialog("AudioTrack!");
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aTrackThatCannotBeDecodedLeavesTheNextOnePlayable() {
        addAudio("/sdcard/Music/a.mp3", "Alpha", "First", "Ann", 2000);
        // b.mp3 has a media-store row and a duration but no extractor track, so it cannot be
        // decoded.
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/b.mp3", "First");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/Music/b.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        launch();
        openAlbum(0);
        a.audioTracksListView.performItemClick(null, 0, 0);
        waitForWrites(10);
        a.audioTracksListView.performItemClick(null, 1, 1);
        waitFor(() -> hasDialog("Warning!"));
        assertEquals("This video can't be played...", shadowOf(dialog("Warning!")).getMessage().toString());
        int before = writes.size();
        // After the failed track, the first track plays again.
        a.audioTracksListView.performItemClick(null, 0, 0);
        waitForWrites(before + 10);
    }

    @Test
    public void cancellingPlaybackWhileItWaitsForTheQueueLeavesTheLockWhole() throws Exception {
        playLongTrack();
        waitForWrites(5);
        // Held as the decoder holds it while it adds, so playback waits for it.
        a.queueLock.acquire();
        Thread.sleep(100);
        // Cancelled while blocked on the lock the test holds; the interruption must leave the
        // permit count as it was.
        a.playbackTask.cancel(true);
        waitFor(() -> a.playbackTask.getStatus() == AsyncTask.Status.FINISHED);
        a.queueLock.release();
        // The decoder stops, or waits outside the lock once the queue is full.
        waitFor(() -> !running(a.audioDecodeTask) || a.audioChunks.size() > 150);
        // One free permit means neither the cancelled playback nor the decoder kept the lock.
        assertEquals(1, a.queueLock.availablePermits());
    }

    @Test
    public void aQueueEmptiedWhilePlaybackWaitsForItsLockLeavesTheLockFree() throws Exception {
        playLongTrack();
        // Waits until fileEnded is set with more than 10 chunks still queued, so playback has
        // chunks to take.
        waitFor(() -> a.fileEnded && a.audioChunks.size() > 10);
        // Playback has seen chunks and waits for the lock while a stop empties the queue.
        a.queueLock.acquire();
        Thread.sleep(100);
        // The queue is emptied under the held lock, as a stop would do, while playback waits to
        // take its next chunk.
        a.audioChunks.clear();
        a.queueLock.release();
        // Allows up to 2 s for the lock, since playback has to give it back after finding the
        // queue empty.
        boolean free = a.queueLock.tryAcquire(2, TimeUnit.SECONDS);
        // Given back either way, so a lock left held fails here and not in stopPlayback's wait.
        a.queueLock.release();
        assertTrue(free);
        // An emptied queue ends the track; the next start plays again.
        waitFor(this::stoppedAtEnd);
        // Tapping the track again after the end starts new writes.
        int before = writes.size();
        a.audioTracksListView.performItemClick(null, 0, 0);
        waitForWrites(before + 10);
    }

    @Test
    public void aVideoWithoutSoundKeepsToTheClockOverTwoPauses() throws Exception {
        String path = "/sdcard/Movies/silent.mp4";
        // Only a video track: 250 KiB at one 1 KiB frame of 40 ms each is 250 pictures, the 10 s
        // the metadata states; with no sound, the pictures must keep to the clock by themselves.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat(VIDEO, 320, 240), new byte[250 * 1024]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // A null album, since a video row has none.
        row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, null);
        launch();
        a.videosGridView.performItemClick(null, 0, 0);
        waitFor(() -> !shown(R.id.blankScreenLayout));
        // Wall time and the shown picture's time, taken once the first picture appears.
        long start = System.currentTimeMillis(), shown = a.renderedVideoTime;
        // Play 300 ms, pause 2000, play 300, pause 100, play 300: 3000 ms of sleeps, 2100 of them
        // paused, so about 900 ms played plus the time the clicks take.
        Thread.sleep(300);
        click(R.id.playPause);
        Thread.sleep(2000);
        click(R.id.playPause);
        Thread.sleep(300);
        click(R.id.playPause);
        Thread.sleep(100);
        click(R.id.playPause);
        Thread.sleep(300);
        // The pictures have moved on by the time played, both pauses left out.
        long played = System.currentTimeMillis() - start - 2100;
        // renderedVideoTime is divided by 1000 to compare with milliseconds, so it counts
        // microseconds; the pictures may run up to 800 ms either side of the played time.
        long ahead = (a.renderedVideoTime - shown) / 1000 - played;
        assertTrue("ahead by " + ahead + " ms", Math.abs(ahead) < 800);
    }
}
