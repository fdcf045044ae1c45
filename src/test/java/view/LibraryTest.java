/*
 * Exercises the main activity's media library under Robolectric: the storage permission flow, the
 * warning when media queries yield nothing, the video and album grids with their art, an album's
 * track list, the file browser, the start-up scan request, sharing and the reload after a media
 * scan. Each test seeds media through AppTestCase's helpers or the content resolver, then starts
 * the activity and drives it through menu items, item clicks and broadcasts. It reads the cards
 * the adapters bind back out with the private helpers at the end. Background loads are awaited
 * with waitFor on the activity's adapter and loading fields before any card is read.
 */
package view;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiVideoPlayer.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import app.data.EffectState;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mediastore.MediaStoreProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class LibraryTest extends AppTestCase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A media store whose queries all return null, as when storage is mounted on a PC. */
    public static class NullMediaStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }
    }

    @Test
    public void withoutStoragePermissionItAsksForCode123AndAGrantLoadsTheMedia() {
        addVideo("/sdcard/Movies/a.mp4", 2000);
        shadowOf(app()).denyPermissions(READ_EXTERNAL_STORAGE);
        List<Integer> codes = new ArrayList<>();
        // Returning false from each hook lets ActivityCompat carry on with its own handling, so
        // the delegate only records the request codes.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            public boolean requestPermissions(Activity a, String[] permissions, int code) {
                codes.add(code);
                return false;
            }

            public boolean onActivityResult(Activity a, int request, int result, Intent data) {
                return false;
            }
        });
        AMIDesignerForVideoActivity activity;
        try {
            activity = Robolectric.buildActivity(AMIDesignerForVideoActivity.class).setup().get();
        } finally {
            // The delegate is held globally by ActivityCompat, so it is cleared in finally, even
            // when setup throws, to keep it out of later tests.
            ActivityCompat.setPermissionCompatDelegate(null);
        }
        assertEquals(Arrays.asList(123, 0), codes);
        assertEquals(null, activity.videoAdapter);

        shadowOf(app()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Replays the system's answer by hand. The permission is granted first so the activity's
        // own check passes, then the callback comes with the same code 123.
        activity.onRequestPermissionsResult(123, new String[] {READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.videoAdapter != null && !activity.loading);
        assertEquals("a.mp4", text(card(activity.videosGridView, 0), R.id.txt_grid));
    }

    @Test
    public void whenARationaleIsDueItsDialogRequestsCode123() {
        shadowOf(app()).denyPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        AMIDesignerForVideoActivity activity =
                Robolectric.buildActivity(AMIDesignerForVideoActivity.class).setup().get();
        // Every shown dialog is scanned and only the one titled "Permission necessary" gets its
        // positive button pressed. The request it makes is then read back from the activity's
        // shadow.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if ("Permission necessary".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aNullMediaQueryShowsTheMassStorageWarningThatOkDismisses() {
        // With the media authority replaced, the load sees a null cursor and must show the warning
        // rather than a grid.
        Robolectric.setupContentProvider(NullMediaStore.class, "media");
        Robolectric.buildActivity(AMIDesignerForVideoActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("USB Mass Storage"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the dialog is the only effect of OK that this test checks.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void videoTabShowsTheVideosByNameWithThumbnailOrDefaultArt() throws Exception {
        addVideo("/sdcard/Movies/b.mp4", 2000);
        // Though added second, a.mp4 must show first, which is the by-name order. Only a.mp4 gets
        // a thumbnail row pointing at a red PNG, so b.mp4 must fall back to the default art.
        Uri a = addVideo("/sdcard/Movies/a.mp4", 2000);
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, ContentUris.parseId(a));
        thumb.put(MediaStore.Video.Thumbnails.DATA, redImage());
        app().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
        AMIDesignerForVideoActivity activity = launchMain();
        assertEquals(View.VISIBLE, activity.videosGridView.getVisibility());
        assertEquals(View.VISIBLE, activity.gridViewLayout.getVisibility());

        // Switching to the audio tab and back checks that the video tab restores the video grid
        // and hides the music one.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_headPhones));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        assertEquals(View.VISIBLE, activity.videosGridView.getVisibility());
        assertEquals(View.GONE, activity.musicGridView.getVisibility());
        assertEquals(2, activity.videosGridView.getAdapter().getCount());
        View first = card(activity.videosGridView, 0), second = card(activity.videosGridView, 1);
        // The drawables bound right away are kept so the wait can tell when both cards have
        // received their loaded pictures.
        Drawable before1 = image(first).getDrawable(), before2 = image(second).getDrawable();
        waitFor(() -> image(first).getDrawable() != before1 && image(second).getDrawable() != before2);
        assertEquals("a.mp4", text(first, R.id.txt_grid));
        assertEquals(Color.RED, pixel(image(first)));
        assertEquals("b.mp4", text(second, R.id.txt_grid));
        assertTrue(isDefaultArt(image(second)));

        // A card bound to another video drops the old picture at once, and a thumbnail still
        // loading for a row it showed before never lands on it.
        AdapterView<?> grid = activity.videosGridView;
        // Rebinding row 0's card to row 1 must clear its image synchronously, before any load for
        // row 1 completes.
        grid.getAdapter().getView(1, first, grid);
        assertEquals(null, image(first).getDrawable());
        // Binding to row 0 starts the red thumbnail load, and binding at once to row 1 makes that
        // load stale. Row 1 has no thumbnail, so the card must end with the default art, not red.
        grid.getAdapter().getView(0, first, grid);
        grid.getAdapter().getView(1, first, grid);
        waitFor(() -> image(first).getDrawable() != null);
        // The pause gives the stale row-0 load time to finish, so the final check would catch its
        // picture landing on the reused card.
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(isDefaultArt(image(first)));
    }

    @Test
    public void audioTabShowsTheAlbumCards() throws Exception {
        addAudio("/sdcard/Music/o.mp3", "Outro", "Blue", "Ann", 1000);
        addAudio("/sdcard/Music/i.mp3", "Intro", "Blue", "Ann", 1000);
        // Alpha gets one song with a red album-art file and Blue two songs without art, so both
        // the art branch and the default-art branch are covered.
        addArtSong("Alpha", "Bob");
        AMIDesignerForVideoActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_headPhones));
        assertEquals(View.VISIBLE, activity.musicGridView.getVisibility());
        assertEquals(View.GONE, activity.videosGridView.getVisibility());
        // Two cards for three songs shows the songs are grouped by album, and Alpha before Blue
        // shows name order.
        assertEquals(2, activity.musicGridView.getAdapter().getCount());
        View alpha = card(activity.musicGridView, 0), blue = card(activity.musicGridView, 1);
        // The count is shown as N songs with no singular form, so one song reads "1 songs".
        assertEquals(Arrays.asList("Alpha", "Bob", "1 songs"), texts(alpha));
        assertEquals(Color.RED, pixel(image(alpha)));
        assertEquals(Arrays.asList("Blue", "Ann", "2 songs"), texts(blue));
        assertTrue(isDefaultArt(image(blue)));
    }

    @Test
    public void tappingAnAlbumListsItsTracksUnderItsHeader() throws Exception {
        addAudio("/sdcard/Music/o.mp3", "Outro", "Blue", "Ann", 1000);
        addAudio("/sdcard/Music/i.mp3", "Intro", "Blue", "Ann", 1000);
        addArtSong("Alpha", "Bob");
        // Marks album 1, the Blue card, and its track 1 as playing. With tracks in title order,
        // Intro is row 0 and Outro row 1, so Outro is drawn in magenta and Intro stays black.
        EffectState.getInstance().setPlayingAlbum(1);
        EffectState.getInstance().setTrackIndex(1);
        AMIDesignerForVideoActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_headPhones));
        // Position 1 is the Blue card, since albums are listed by name.
        activity.musicGridView.performItemClick(null, 1, 1);
        assertEquals(View.GONE, activity.musicGridView.getVisibility());
        assertEquals(View.VISIBLE, activity.audioTracksListView.getVisibility());
        assertEquals(View.VISIBLE, activity.innerLayout.getVisibility());
        assertEquals(Arrays.asList("Blue", "Ann", "2 songs"), Arrays.asList(activity.tracksAlbumNameText.getText()
                .toString(), activity.tracksArtistText.getText().toString(), activity.tracksCountText.getText().toString()));
        assertTrue(isDefaultArt(activity.tracksAlbumArt));
        assertEquals(Arrays.asList("Intro", "Outro"), trackRows(activity));
        assertEquals(Color.BLACK, trackColor(activity, 0));
        assertEquals(Color.MAGENTA, trackColor(activity, 1));

        // Reopening the album grid and tapping Alpha checks that the header, art and rows are all
        // replaced, and that a non-playing album gets no magenta row.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_headPhones));
        activity.musicGridView.performItemClick(null, 0, 0);
        assertEquals("Alpha", activity.tracksAlbumNameText.getText().toString());
        assertEquals(Color.RED, pixel(activity.tracksAlbumArt));
        assertEquals(Arrays.asList("Alpha song"), trackRows(activity));
        assertEquals(Color.BLACK, trackColor(activity, 0));
    }

    @Test
    public void browseListsFoldersThenMediaFilesByNameAndGoesUpToTheRoot() throws Exception {
        // The canonical path is used so the components walked below match the real directory names
        // listed from the root.
        File dir = temp.newFolder("lib").getCanonicalFile();
        // A trailing slash marks a folder. The rest are empty files whose names mix cases and
        // extensions to test sorting and the media-type filter.
        for (String name : new String[] {"b.mp3", "A.mp4", "c.txt", "d.3gp", "Zdir/", "adir/"}) {
            File file = new File(dir, name);
            assertTrue(name.endsWith("/") ? file.mkdir() : file.createNewFile());
        }
        AMIDesignerForVideoActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_browse));
        assertEquals(View.VISIBLE, ((AdapterView<?>) activity.findViewById(R.id.fileViewGridView)).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backImage).getVisibility());
        assertEquals(View.VISIBLE, activity.fileViewText.getVisibility());
        // Browsing starts at the file-system root. The leading slash is dropped and each path
        // component is clicked by its row index, so /tmp/x/lib means three clicks: tmp, x, lib.
        for (String name : dir.getPath().substring(1).split("/")) {
            ((AdapterView<?>) activity.findViewById(R.id.fileViewGridView)).performItemClick(null, fileRows(activity).indexOf(name), 0);
        }
        // Folders come first, then files, each group ordered without regard to case. The files
        // c.txt and d.3gp are not listed, so only some extensions count as media here.
        assertEquals(Arrays.asList("adir", "Zdir", "A.mp4", "b.mp3"), fileRows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.fileViewText.getVisibility());
        // The name filter keeps a prefix's matches; a null text, like an empty one, lists all.
        activity.fileAdapter.getFilter().filter("B");
        waitFor(() -> fileRows(activity).equals(Arrays.asList("b.mp3")));
        activity.fileAdapter.getFilter().filter(null);
        waitFor(() -> fileRows(activity).size() == 4);

        // The first back leaves lib for its parent, where lib is a row again.
        activity.findViewById(R.id.backImage).performClick();
        assertTrue(fileRows(activity).contains("lib"));
        // Splitting on "/" gives an empty first element plus one per component, so length minus 2
        // more clicks reach the root. For /tmp/x/lib that is 4 - 2 = 2 clicks after the first.
        for (int up = dir.getPath().split("/").length - 2; up > 0; up--) {
            activity.findViewById(R.id.backImage).performClick();
        }
        // At the root the back icon is hidden again and the caption text returns.
        assertTrue(fileRows(activity).contains(dir.getPath().split("/")[1]));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backImage).getVisibility());
        assertEquals(View.VISIBLE, activity.fileViewText.getVisibility());
    }

    @Test
    public void theStartUpLoadAsksTheMediaScannerForEveryMediaFileInStorage() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File sub = new File(storage, "sub");
        // mkdirs fails on a folder left from an earlier run, so an existing directory also passes.
        // The same holds for the files below.
        assertTrue(sub.mkdirs() || sub.isDirectory());
        File clip = new File(storage, "Clip.MP4"), song = new File(sub, "song.mp3"), notes = new File(sub, "notes.txt");
        for (File file : new File[] {clip, song, notes}) {
            assertTrue(file.createNewFile() || file.isFile());
        }
        launchMain();
        // Robolectric's scanner shadow records the paths asked for. The upper-case Clip.MP4 and
        // the nested song.mp3 must be among them, and the text file must not.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(clip.getPath(), song.getPath())));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(notes.getPath()));
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        AMIDesignerForVideoActivity activity = launchMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The share action starts a chooser wrapping a send intent. The test only checks that the
        // text holds the expected app-name phrase.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("AMI Video Player"));
    }

    @Test
    public void aFinishedMediaScanReloadsTheGridsOnce() {
        addVideo("/sdcard/Movies/b.mp4", 2000);
        addAudio("/sdcard/Music/o.mp3", "Outro", "Blue", "Ann", 1000);
        AMIDesignerForVideoActivity activity = launchMain();
        addVideo("/sdcard/Movies/a.mp4", 2000);
        addAudio("/sdcard/Music/i.mp3", "Intro", "Alpha", "Bob", 1000);
        // The dialog count is taken before the broadcasts. Two scanner-finished broadcasts must
        // add just one dialog, so the second does not start a second reload.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent scanned = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(new File("/sdcard")));
        app().sendBroadcast(scanned);
        app().sendBroadcast(scanned);
        // The old grid's cursor is closed while the reload runs: look once the load is done.
        waitFor(() -> !activity.loading && activity.videosGridView.getAdapter().getCount() == 2);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("a.mp4", text(card(activity.videosGridView, 0), R.id.txt_grid));
        assertEquals("b.mp4", text(card(activity.videosGridView, 1), R.id.txt_grid));
        assertEquals(2, activity.musicGridView.getAdapter().getCount());
        // Alpha, added after launch, comes before Blue, so the music grid was rebuilt in name
        // order too.
        assertEquals("Alpha", text(card(activity.musicGridView, 0), R.id.txt_grid));
        assertEquals("Blue", text(card(activity.musicGridView, 1), R.id.txt_grid));
    }

    /**
     * Writes an 8x8 PNG filled red to a new temporary file and returns its path, used as thumbnail
     * and album-art data. The TemporaryFolder rule deletes it after the test.
     */
    private String redImage() throws Exception {
        File file = temp.newFile();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** One song in the album, with a red album-art file. */
    private void addArtSong(String album, String artist) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + album + ".mp3");
        values.put(MediaStore.Audio.Media.TITLE, album + " song");
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Albums.ALBUM_ART, redImage());
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads an album card's three text views in order: name, artist and track count.
     */
    private static List<String> texts(View card) {
        return Arrays.asList(text(card, R.id.txt_grid), text(card, R.id.txt_artist), text(card, R.id.txt_tracks));
    }

    private static ImageView image(View card) {
        return card.findViewById(R.id.imageView_grid);
    }

    /**
     * Reads the top-left pixel, which is Color.RED for the red art. It throws if the image is not
     * a BitmapDrawable, which fails the test.
     */
    private static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Default art is recognised by comparing the shown bitmap pixel for pixel with the
     * albumart_new drawable through Bitmap.sameAs.
     */
    private static boolean isDefaultArt(ImageView view) {
        Bitmap art = ((BitmapDrawable) view.getContext().getDrawable(R.drawable.albumart_new)).getBitmap();
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(art);
    }

    /**
     * Collects each track row's title in adapter order, building every row through card.
     */
    private static List<String> trackRows(AMIDesignerForVideoActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.audioTracksListView.getAdapter().getCount(); i++) {
            rows.add(text(card(activity.audioTracksListView, i), R.id.txt_audio_tracks_row));
        }
        return rows;
    }

    /**
     * A row's colour is its title TextView's current text colour, which is how the playing track
     * is told apart in these tests.
     */
    private static int trackColor(AMIDesignerForVideoActivity activity, int position) {
        View row = card(activity.audioTracksListView, position);
        return ((TextView) row.findViewById(R.id.txt_audio_tracks_row)).getCurrentTextColor();
    }

    /**
     * Lists the names the file grid's adapter currently shows, in order, so filtering and
     * navigation can be checked by content.
     */
    private static List<String> fileRows(AMIDesignerForVideoActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((AdapterView<?>) activity.findViewById(R.id.fileViewGridView)).getAdapter().getCount(); i++) {
            rows.add(text(card(((AdapterView<?>) activity.findViewById(R.id.fileViewGridView)), i), R.id.txt_libfileView));
        }
        return rows;
    }
}
