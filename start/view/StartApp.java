/*
 * The project's start under Robolectric (not a test; surefire's default includes skip it):
 *     mvn -B test -Dtest=StartApp -Dmedia=/path/to/folder   (or -Dmedia=/path/to/file.mp3|.mp4)
 * It fills the media-store stand-in and Robolectric's media shadows from the .mp4 and .mp3 files named,
 * each registered from what the file holds, runs view.AMIPlayer as the launcher (or, for a file, an
 * "open with" VIEW intent) would, lets the splash pass to the main activity, prints the foreground
 * activity and what the screen lists, and writes a picture of the window to target/screen.png.
 */
package view;

import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiVideoPlayer.R;
import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import mediastore.MediaStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * A JUnit test only so that Robolectric can run it: its one method sets up the whole app and
 * reports, with no assertions.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Bitrates in kbps, indexed by the frame header's bitrate index: V1 for MPEG-1 frames (version
     * bits 3) and V2 for MPEG-2 and 2.5. Index 15 is past the end of each table, and addMp3 stops
     * at a header with index 0 or 15 before reading either.
     */
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        // A missing property or path stops the run with a message on how to start it.
        if (media == null || !new File(media).exists()) {
            throw new IllegalArgumentException("Name a folder of .mp4/.mp3 files or one such file: "
                    + "mvn -B test -Dtest=StartApp -Dmedia=/path/to/folder (got " + media + ")");
        }
        File given = new File(media).getAbsoluteFile();
        // The media store's content URIs use the authority media, so registering
        // MediaStoreProvider there makes both the activity's media-store queries and the inserts
        // below reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted before launch, so the app already holds the read permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A folder adds only its own entries, not those of its subfolders; a single file stands
        // alone.
        File[] files = given.isDirectory() ? given.listFiles() : new File[] {given};
        // Sorted by path, so media are registered and inserted in name order.
        Arrays.sort(files);
        for (File file : files) {
            // Extensions match in any case; all other files are skipped.
            String name = file.getName().toLowerCase();
            if (name.endsWith(".mp4")) {
                addMp4(file);
            } else if (name.endsWith(".mp3")) {
                addMp3(file);
            }
        }

        // A folder starts the app as the launcher does; a single file uses an open-with VIEW
        // intent, typed video/mp4 for .mp4 and audio/mpeg for anything else.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!given.isDirectory()) {
            launch = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(given),
                    given.getName().toLowerCase().endsWith(".mp4") ? "video/mp4" : "audio/mpeg");
        }
        ActivityController<AMIPlayer> splashController = Robolectric.buildActivity(AMIPlayer.class, launch).setup();
        AMIPlayer splash = splashController.get();
        // Advances the main looper's clock 3 s so delayed work posted by the splash runs, then
        // reads the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("The splash screen started nothing after 3 s");
        }
        // As the system does: the starting activity pauses, the new one comes up, the finished one goes.
        splashController.pause();
        // The host's AudioTrack takes a write at once; a device's plays it first.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                // Sleeps for the play time of each write at 2 bytes per sample: 4096 bytes at
                // 44100 Hz stereo is 4096000 / 176400 = 23 ms.
                Thread.sleep(data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Built from the splash's own intent, so whatever it put there reaches the main activity.
        ActivityController<AMIDesignerForVideoActivity> main =
                Robolectric.buildActivity(AMIDesignerForVideoActivity.class, next).create();
        AMIDesignerForVideoActivity activity = main.get();
        // The surface is swapped in after create has made the views and before start.
        giveSurface(activity);
        // visible attaches and lays out the window, which the picture at the end needs in order to
        // have a size.
        main.start().postCreate(null).resume().visible();
        // The splash is stopped and destroyed only if it finished itself.
        if (splash.isFinishing()) {
            splashController.stop().destroy();
        }
        boolean seenPlaying = false;
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the media load; each pass runs what was posted to the main looper,
        // so results posted there are handled, and notes whether playback was seen.
        while (!(activity.videoAdapter != null && !activity.loading) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            seenPlaying |= activity.isPlaying;
        }
        // For a single file, about 2 more seconds (100 passes of 20 ms, in both looper time and
        // wall time) for its playback to start.
        for (int i = 0; !given.isDirectory() && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            seenPlaying |= activity.isPlaying;
        }

        // Whichever of the two activities is resumed is reported as the foreground one.
        for (Activity shown : new Activity[] {splash, activity}) {
            if (shown.isResumed()) {
                System.out.println("Foreground activity: " + shown.getClass().getName());
            }
        }
        // Any activity the main one started is printed; nothing checks it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("The main activity started: " + started);
        }
        System.out.println("Media loaded: " + (activity.videoAdapter != null && !activity.loading));
        System.out.println("Grid shown: " + (activity.gridViewLayout.getVisibility() == View.VISIBLE));
        System.out.println("Videos: " + texts(activity.videosGridView, R.id.txt_grid));
        System.out.println("Albums: " + texts(activity.musicGridView, R.id.txt_grid));
        // Player details are printed only for a single file, where playback was asked for.
        if (!given.isDirectory()) {
            System.out.println("Player file name: " + ((TextView) activity.findViewById(R.id.file_name)).getText());
            System.out.println("Playing: " + activity.isPlaying + " (seen playing since the load: " + seenPlaying
                    + "), seek bar " + activity.seekBar.getProgress() + "/" + activity.seekBar.getMax()
                    + ", Replay button shown: " + activity.findViewById(R.id.fileEndPlay).isShown());
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view is drawn into an ARGB bitmap of its own size to make the picture.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // target is relative to the working directory, which is the project root under Maven.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (" + decor.getWidth() + "x" + decor.getHeight() + "): " + png);
    }

    /**
     * Robolectric's SurfaceView holder has no surface (null); with native graphics an ImageReader's
     * is valid, so the video decoder gets one as on a device.
     */
    static void giveSurface(AMIDesignerForVideoActivity activity) {
        // One surface from a 320 by 240 reader with room for 2 images, shared by every holder the
        // new view hands out.
        Surface surface = ImageReader.newInstance(320, 240, PixelFormat.RGBA_8888, 2).getSurface();
        SurfaceView old = activity.surfaceView;
        // Only the activity's field is replaced; each getHolder call returns a new holder whose
        // surface is that one.
        activity.surfaceView = new SurfaceView(activity) {
            @Override
            public SurfaceHolder getHolder() {
                return new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Surface getSurface() {
                        return surface;
                    }
                };
            }
        };
        // The old view's layout params are carried over to the new one.
        activity.surfaceView.setLayoutParams(old.getLayoutParams());
    }

    private static String texts(GridView grid, int id) {
        StringBuilder s = new StringBuilder();
        // Builds each adapter item's view fresh and reads its text with the given id; a missing
        // adapter gives [], and two videos give something like [a, b].
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((TextView) grid.getAdapter().getView(i, null, grid)
                    .findViewById(id)).getText());
        }
        return "[" + s + "]";
    }

    /** Each track's format and sample bytes (from the sample table) and the movie's duration. */
    private static void addMp4(File file) throws Exception {
        String path = file.getPath();
        long durationMs;
        StringBuilder tracks = new StringBuilder();
        // The parsed boxes give the file's layout, and the raw file is read at the sample offsets
        // they list.
        try (IsoFile iso = new IsoFile(path); RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // A file with no movie box is reported and skipped.
            if (iso.getMovieBox() == null) {
                System.out.println("No movie box in " + path + ": left out");
                return;
            }
            MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
            // Converts the movie duration from its timescale to ms: 90000 at a timescale of 600 is
            // 150000 ms.
            durationMs = mvhd.getDuration() * 1000 / mvhd.getTimescale();
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                // Only video (vide) and sound (soun) handler tracks with the matching sample entry
                // become extractor tracks; any other track is skipped.
                String handler = track.getMediaBox().getHandlerBox().getHandlerType();
                SampleTableBox stbl = track.getSampleTableBox();
                AbstractSampleEntry entry = stbl.getSampleDescriptionBox().getSampleEntry();
                MediaFormat format;
                if (handler.equals("vide") && entry instanceof VisualSampleEntry) {
                    VisualSampleEntry v = (VisualSampleEntry) entry;
                    format = MediaFormat.createVideoFormat(mime(entry.getType()), v.getWidth(), v.getHeight());
                } else if (handler.equals("soun") && entry instanceof AudioSampleEntry) {
                    AudioSampleEntry a = (AudioSampleEntry) entry;
                    int channels = a.getChannelCount();
                    // For AAC the entry's count is often a fixed 2: the decoder config in "esds" has the real one.
                    for (ESDescriptorBox esds : a.getBoxes(ESDescriptorBox.class)) {
                        AudioSpecificConfig config = esds.getEsDescriptor().getDecoderConfigDescriptor()
                                .getAudioSpecificInfo();
                        // A positive channel configuration from the decoder config replaces the
                        // entry's count; 0 keeps it.
                        channels = config != null && config.getChannelConfiguration() > 0
                                ? config.getChannelConfiguration() : channels;
                    }
                    format = MediaFormat.createAudioFormat(mime(entry.getType()), (int) a.getSampleRate(), channels);
                } else {
                    continue;
                }
                // The track's samples, joined in order, become the extractor's data, and a
                // pass-through decoder for its mime lets the app decode them.
                byte[] samples = samples(stbl, in);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
                tracks.append(", ").append(format).append(' ').append(samples.length).append(" bytes");
                decoder(format.getString(MediaFormat.KEY_MIME));
            }
        } catch (Exception e) {
            System.out.println("Cannot read " + path + " (" + e + "): left out");
            return;
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        String name = file.getName();
        System.out.println("Registered " + path + ": " + durationMs + " ms" + tracks);
        // The title is the file name without its extension; album and artist are null for a video.
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, name.substring(0, name.lastIndexOf('.')),
                null, null, "video/mp4", durationMs);
    }

    /**
     * Maps sample-entry four-character codes to MediaFormat mime types; any other code passes
     * through unchanged as the mime.
     */
    private static String mime(String type) {
        switch (type) {
            case "avc1": case "avc3": return "video/avc";
            case "hvc1": case "hev1": return "video/hevc";
            case "mp4v": return "video/mp4v-es";
            case "mp4a": return "audio/mp4a-latm";
            default: return type;
        }
    }

    /** The track's samples in order, read chunk by chunk at the offsets the sample table gives. */
    private static byte[] samples(SampleTableBox stbl, RandomAccessFile in) throws Exception {
        // Chunk offsets in file order and the sample-to-chunk runs; each run applies from its
        // first chunk up to the next run's first chunk.
        long[] offsets = stbl.getChunkOffsetBox().getChunkOffsets();
        List<SampleToChunkBox.Entry> runs = stbl.getSampleToChunkBox().getEntries();
        long total = 0;
        // The output size is the sum of all sample sizes.
        for (int i = 0; i < stbl.getSampleSizeBox().getSampleCount(); i++) {
            total += stbl.getSampleSizeBox().getSampleSizeAtIndex(i);
        }
        byte[] bytes = new byte[(int) total];
        int sample = 0, at = 0, run = 0;
        // Chunk numbers start at 1, as the runs' first-chunk values do.
        for (int chunk = 1; chunk <= offsets.length; chunk++) {
            // Moves to the last run that starts at or before this chunk: with runs (1, 3) and (4,
            // 1), chunks 1 to 3 hold 3 samples each and chunk 4 onwards hold 1.
            while (run + 1 < runs.size() && runs.get(run + 1).getFirstChunk() <= chunk) {
                run++;
            }
            long perChunk = runs.get(run).getSamplesPerChunk(), length = 0;
            // Adds up this chunk's sample sizes, stopping at the sample count if the runs promise
            // more.
            for (int i = 0; i < perChunk && sample < stbl.getSampleSizeBox().getSampleCount(); i++) {
                length += stbl.getSampleSizeBox().getSampleSizeAtIndex(sample++);
            }
            // A chunk's samples lie next to each other in the file, so one read at its offset
            // takes them all.
            in.seek(offsets[chunk - 1]);
            in.readFully(bytes, at, (int) length);
            at += length;
        }
        return bytes;
    }

    /** The ID3v2 tag's title, album and artist, and the MPEG audio frames as one track. */
    private static void addMp3(File file) throws Exception {
        String path = file.getPath(), name = file.getName();
        byte[] b = Files.readAllBytes(file.toPath());
        String title = name.substring(0, name.lastIndexOf('.')), album = "Unknown", artist = "Unknown";
        int p = 0;
        // An ID3v2 tag starts with ID3, followed by its version byte and size.
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            int version = b[3];
            // The tag size at bytes 6 to 9 is synchsafe and excludes the 10-byte header, so p
            // lands on the first byte after the tag.
            p = 10 + synchsafe(b, 6);
            // Frames are read only for versions 3 and 4, each behind a 10-byte header of a
            // 4-character id, a size and 2 flag bytes. The walk stops at the end of the tag or at
            // a zero byte, where padding starts.
            for (int f = 10; version >= 3 && f + 10 < p && b[f] != 0; ) {
                String id = new String(b, f, 4, StandardCharsets.ISO_8859_1);
                // Version 4 sizes are synchsafe; version 3 sizes are plain 32-bit.
                int size = version == 4 ? synchsafe(b, f + 4) : (int) u32(b, f + 4);
                // A body of 1 byte or less holds at most the encoding byte, so it is not read.
                if (size > 1 && id.equals("TIT2")) {
                    title = text(b, f + 10, size);
                } else if (size > 1 && id.equals("TALB")) {
                    album = text(b, f + 10, size);
                } else if (size > 1 && id.equals("TPE1")) {
                    artist = text(b, f + 10, size);
                }
                f += 10 + size;
            }
        }
        // Skips to the first 4 bytes whose top 11 bits are all set, which is the MPEG frame sync.
        while (p + 4 <= b.length && (u32(b, p) >>> 21) != 0x7ff) {
            p++;
        }
        int start = p, rate = 0, channels = 0;
        long samples = 0;
        while (p + 4 <= b.length) {
            long h = u32(b, p);
            // Header fields: the version bits (3 for MPEG-1, 2 for MPEG-2, 0 for MPEG-2.5), the
            // layer bits, the bitrate index and the sample-rate index.
            int version = (int) (h >>> 19) & 3, layer = (int) (h >>> 17) & 3, kbpsIndex = (int) (h >>> 12) & 15;
            int rateIndex = (int) (h >>> 10) & 3;
            // The walk stops at a missing sync, the reserved version, any layer but III (bits 01),
            // a free or invalid bitrate index, or the reserved rate index.
            if ((h >>> 21) != 0x7ff || version == 1 || layer != 1 || kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
                break;
            }
            // The rate index picks an MPEG-1 rate, halved for MPEG-2 and quartered for MPEG-2.5,
            // so index 0 gives 44100, 22050 or 11025.
            int frameRate = new int[] {44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int frameSamples = version == 3 ? 1152 : 576;
            // Frame length in bytes, plus 1 when the padding bit is set: MPEG-1 at 128 kbps and
            // 44100 Hz gives 144 * 128 * 1000 / 44100 = 417, or 418 when padded.
            int length = frameSamples / 8 * (version == 3 ? KBPS_V1 : KBPS_V2)[kbpsIndex] * 1000 / frameRate
                    + (int) (h >>> 9 & 1);
            p = Math.min(p, b.length);
        // Rate and channels come from the first frame; channel mode 3 is mono and every other mode
        // is stereo.
        if (rate == 0) {
                rate = frameRate;
                channels = (h >>> 6 & 3) == 3 ? 1 : 2;
            }
            samples += frameSamples;
            p += length;
        }
        if (rate == 0) {
            System.out.println("No MPEG audio frames in " + path + ": left out");
            return;
        }
        // Duration comes from the sample count: 100 MPEG-1 frames are 115200 samples, which is
        // 2612 ms at 44100 Hz.
        long durationMs = samples * 1000 / rate;
        System.out.println("Registered " + path + ": " + durationMs + " ms, audio/mpeg " + rate + " Hz " + channels
                + " ch " + (p - start) + " bytes, \"" + title + "\" / " + album + " / " + artist);
        // The bytes from the first sync to where the walk stopped form the track, so the ID3 tag
        // is left out.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mpeg",
                rate, channels), Arrays.copyOfRange(b, start, p));
        decoder("audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, title, album, artist, "audio/mpeg", durationMs);
    }

    private static long u32(byte[] b, int at) {
        // Big-endian 32 bits; the first byte is widened to long before its shift, so a set top bit
        // does not turn the result negative.
        return (b[at] & 0xffL) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    private static int synchsafe(byte[] b, int at) {
        // Takes 7 bits from each byte and ignores the top bit: bytes 00 00 02 01 give 2 << 7 | 1 =
        // 257.
        return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
    }

    /** An ID3v2 text frame's body: an encoding byte, then the text. */
    private static String text(byte[] b, int at, int size) {
        // Indexed by the low 2 bits of the encoding byte: 0 is ISO-8859-1, 1 is UTF-16 with a
        // byte-order mark, 2 is UTF-16BE and 3 is UTF-8.
        Charset[] charsets = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
                StandardCharsets.UTF_8};
        // NUL terminators are removed and surrounding spaces trimmed.
        return new String(b, at + 1, size - 1, charsets[b[at] & 3]).replace("\0", "").trim();
    }

    /** No real decoder exists in the host: a pass-through one per mime, as the tests have. */
    private static void decoder(String mime) {
        // Input and output buffers of 4096 bytes, with each input copied unchanged to the output.
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    private static void insert(Uri table, File file, String title, String album, String artist, String mime,
            long durationMs) {
        // One row for the file: its path, name and size, the given tags, the mime type and the
        // duration in ms.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.ALBUM, album);
        values.put(MediaStore.MediaColumns.ARTIST, artist);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }
}
