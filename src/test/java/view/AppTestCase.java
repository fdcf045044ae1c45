/*
 * Tests add media with addVideo or addAudio before calling launchMain, so the activity's first
 * query finds those rows. Each row's path also keys the extractor tracks and the duration metadata
 * that playback reads. waitFor then pumps the main looper until the background load or playback
 * reaches the state a test checks.
 */
package view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import app.data.AppConfig;
import app.data.AudioPlaylist;
import app.data.EffectState;
import app.data.MediaItem;
import app.data.PlayRequest;
import app.data.PlayerState;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import mediastore.MediaStoreProvider;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Registers the media-store stand-in, a pass-through decoder for each mime the tests use and the
 * shared holders' clean state; media files are rows plus shadow data keyed by their path.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * These are the track mime types of every added file; setUpMedia gives each of them a decoder,
     * along with audio/mpeg.
     */
    static final String VIDEO = "video/avc", AUDIO = "audio/mp4a-latm";

    @Before
    public void setUpMedia() {
        // The provider is registered before any activity starts, so the first MediaStore query
        // from launchMain reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String mime : new String[] {VIDEO, AUDIO, "audio/mpeg"}) {
            // Each decoder has 4096-byte input and output buffers and copies its input straight to
            // its output, so decoded audio equals the bytes that pcm built.
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(4096, 4096,
                    (in, out) -> out.put(in)));
        }
        // The holders are process-wide singletons that outlive a test's activity. Resetting them
        // gives each test empty lists, no pending request and nothing playing.
        AppConfig.getInstance().clear();
        AudioPlaylist.getInstance().clear();
        MediaItem.getInstance().clear();
        PlayRequest.getInstance().reset();
        PlayerState.getInstance().setPlaying(false);
        // Only playingAlbum is reset; trackIndex and browsedAlbum keep whatever an earlier test
        // left in them.
        EffectState.getInstance().setPlayingAlbum(-1);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A video of the given length: 25 frames a second of 1 KiB each and an audio track. */
    static Uri addVideo(String path, long durationMs) {
        // The name is the text after the last slash. A path with no slash gives -1 + 1 = 0, so the
        // whole path is used.
        String name = path.substring(path.lastIndexOf('/') + 1);
        MediaFormat video = MediaFormat.createVideoFormat(VIDEO, 320, 240);
        // At 25 frames a second, one frame lasts 40 ms: 2000 ms gives 50 frames, or 50 * 1024 =
        // 51200 bytes. Integer division drops a partial frame, so 30 ms gives no video data at
        // all.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[(int) (durationMs / 40) * 1024]);
        addAudioTrack(path, durationMs);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.TITLE, name);
        return app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Audio rows carry the title, album and artist columns; the display name comes from the path,
     * as in addVideo.
     */
    static Uri addAudio(String path, String title, String album, String artist, long durationMs) {
        addAudioTrack(path, durationMs);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        return app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** 16-bit stereo PCM at 44100 Hz, a ramp so that processed and silent data differ. */
    static void addAudioTrack(String path, long durationMs) {
        MediaFormat audio = MediaFormat.createAudioFormat(AUDIO, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, pcm(durationMs));
        // The duration is keyed by the plain path string, which has to match the path handed to
        // the retriever.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
    }

    static byte[] pcm(long durationMs) {
        // 44100 frames a second at 4 bytes per stereo 16-bit frame: 1000 ms gives 44100 * 4 =
        // 176400 bytes. The multiplication is done in long before the cast.
        byte[] pcm = new byte[(int) (durationMs * 44100 / 1000) * 4];
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // Values run from 1 to 2000 and then repeat, and none is 0, so real data never looks
            // like silence. For example, sample 1999 holds 2000 and sample 2000 wraps back to 1.
            samples[i] = (short) (i % 2000 + 1);
        }
        // ByteBuffer.wrap defaults to big-endian order, so each short is stored high byte first.
        ByteBuffer.wrap(pcm).asShortBuffer().put(samples);
        return pcm;
    }

    static boolean running(AsyncTask<?, ?, ?> task) {
        // A null task, one still pending and one that has finished all count as not running.
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    static View card(AdapterView<?> grid, int position) {
        // A new row is built with no recycled view, so the result reflects the adapter's data at
        // call time, whatever the grid currently shows.
        return grid.getAdapter().getView(position, null, grid);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the main activity as the splash screen does and waits for its media load. */
    static AMIDesignerForVideoActivity launchMain() {
        ActivityController<AMIDesignerForVideoActivity> controller =
                Robolectric.buildActivity(AMIDesignerForVideoActivity.class).setup();
        AMIDesignerForVideoActivity activity = controller.get();
        // The media load finishes off the main thread; the activity sets videoAdapter and clears
        // loading when it is done.
        waitFor(() -> activity.videoAdapter != null && !activity.loading);
        return activity;
    }

    /** Runs the main looper until the condition holds, failing after 10 seconds. */
    static void waitFor(Callable<Boolean> condition) {
        // The deadline uses wall-clock time because the condition can depend on worker threads
        // that the paused looper does not advance.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached");
                }
                // idle runs the messages posted to the main looper so far, which delivers
                // background results; the short sleep lets worker threads make progress in
                // between.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // AssertionError is an Error, not an Exception, so the timeout above passes through
            // unwrapped; only failures thrown by the condition or by sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    static Intent nextStarted(Activity activity) {
        // Returns the next intent that was started and removes it from the queue, or null if none
        // is left, so repeated calls walk through the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
