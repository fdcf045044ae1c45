/*
 * Drives the main activity's effect controls, touch handling, volume, orientation and share
 * through Robolectric. Each test starts through launchMain or start, which wait for the media
 * load. Time moves only through the main looper's idle helpers, so tap confirmation and the
 * six-second hide timer run deterministically. The checks go through the views, the window
 * attributes, the dialogs and the intents the activity starts.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiVideoPlayer.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EffectsControlsTest extends AppTestCase {
    @Test
    public void effectButtonsOpenTheirListsAndAChosenPresetShowsEverywhere() {
        AMIDesignerForVideoActivity a = launchMain();
        click(a, R.id.combo);
        ListView panel = a.findViewById(R.id.effectsListView);
        // The dialog and the side panel show the same adapter object, so a choice made in one
        // marks its row in the other.
        assertSame(panel.getAdapter(), dialogList().getAdapter());
        assertEquals("Studio", rowText(panel, 1).getText().toString());
        // A null view still reaches the item listener with position 1, the second combo preset.
        dialogList().performItemClick(null, 1, 1);
        assertEffect(a, "Studio", R.drawable.combo_orange);
        // The chosen row is marked in magenta.
        assertEquals(Color.MAGENTA, rowText(panel, 1).getCurrentTextColor());
        // The combo buttons in both layouts show as pressed while the mixer button stays plain;
        // only the chosen effect type is pressed.
        assertEquals(R.drawable.img_combo_pressed, resId(a.findViewById(R.id.combo).getBackground()));
        assertEquals(R.drawable.img_combo_pressed, resId(a.findViewById(R.id.combo_l).getBackground()));
        assertEquals(R.drawable.img_mixer, resId(a.findViewById(R.id.mixer).getBackground()));

        // The landscape mixer button opens the mixer list even while the portrait layout is shown.
        click(a, R.id.mixer_l);
        dialogList().performItemClick(null, 0, 0);
        assertEffect(a, "Echo", R.drawable.mixer_orange);
        assertEquals(R.drawable.img_mixer_pressed, resId(a.findViewById(R.id.mixer_l).getBackground()));
        // Choosing a mixer preset releases the combo button.
        assertEquals(R.drawable.img_combo, resId(a.findViewById(R.id.combo).getBackground()));

        // a convolution preset loads on its own thread; the panel ignores taps until it is loaded
        click(a, R.id.convolution);
        dialogList().performItemClick(null, 1, 1);
        // This tap arrives while the preset is still loading, so MusicRoom must stay chosen.
        panel.performItemClick(panel.getAdapter().getView(0, null, panel), 0, 0);
        assertEffect(a, "MusicRoom", R.drawable.convolution_orange);
        assertEquals(R.drawable.img_convolution_pressed, resId(a.findViewById(R.id.convolution_l).getBackground()));
        // Both flags must clear before the panel accepts a tap again.
        waitFor(() -> !a.convolutionLoading && !a.effectBusy);
        panel.performItemClick(panel.getAdapter().getView(0, null, panel), 0, 0);
        assertEffect(a, "SmallHall", R.drawable.convolution_orange);
    }

    @Test
    public void presetsPastTheFreeOnesOpenTheUpgradeDialogInstead() {
        AMIDesignerForVideoActivity a = launchMain();
        // Each pair is a button and its number of free presets: row limit - 1 is the last free row
        // and row limit is the first with the pro badge. For convolution, rows 0 to 2 are free and
        // row 3 is locked.
        int[][] limits = {{R.id.convolution, 3}, {R.id.combo, 8}, {R.id.mixer, 4}};
        for (int[] limit : limits) {
            click(a, limit[0]);
            ListView list = dialogList();
            assertEquals(View.GONE, list.getAdapter().getView(limit[1] - 1, null, list).findViewById(R.id.proImage_row).getVisibility());
            assertEquals(View.VISIBLE, list.getAdapter().getView(limit[1], null, list).findViewById(R.id.proImage_row).getVisibility());
            // Tapping the first locked row shows the upgrade dialog instead of applying the
            // preset.
            list.performItemClick(null, limit[1], limit[1]);
            AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Upgrade to Pro version!", shadowOf(upgrade).getTitle().toString());
            upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling with no time passing runs the messages posted by the button click, which
            // dismiss the dialog.
            idle(0);
            assertFalse(upgrade.isShowing());
        }
        click(a, R.id.mixer);
        ListView mixers = dialogList();
        // Row 5 lies past the mixer's four free presets.
        mixers.performItemClick(null, 5, 5);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button only opens the products page.
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(upgrade.isShowing());
        Intent page = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://player.example/products.html", page.getDataString());
        mixers.performItemClick(null, 5, 5); // still locked: asks again
        // Each locked tap builds a new dialog rather than showing the old one again.
        assertNotSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());
        // None of these taps applied an effect, so the label keeps its default text.
        assertEquals("no audio effect", text(a, R.id.effect_name));
    }

    @Test
    public void theChosenEffectComesBackAfterARestart() {
        // Both activity instances in this test share the same process-wide state.
        ActivityController<AMIDesignerForVideoActivity> first = start();
        click(first.get(), R.id.combo);
        dialogList().performItemClick(null, 1, 1);
        click(first.get(), R.id.mixer); // only looked at the mixer presets
        // The first activity is only paused. The second one must still restore the combo choice,
        // not the mixer list that was opened last.
        first.pause();
        AMIDesignerForVideoActivity next = start().get();
        assertEffect(next, "Studio", R.drawable.combo_orange);
        assertEquals(R.drawable.img_combo_pressed, resId(next.findViewById(R.id.combo).getBackground()));
    }

    @Test
    public void sidePanelButtonsBringTheLandscapeControls() {
        // The qualifier is set before launch, so the activity is created with its landscape
        // layout.
        RuntimeEnvironment.setQualifiers("+land");
        AMIDesignerForVideoActivity a = launchMain();
        tap(a); // hides the controls
        assertEquals(View.GONE, a.findViewById(R.id.landScapeLayout).getVisibility());
        // The landscape side button brings the landscape controls back and keeps the portrait ones
        // hidden.
        click(a, R.id.convolution_l);
        assertEquals(View.VISIBLE, a.findViewById(R.id.landScapeLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.portraitLayout).getVisibility());
        // The list opens on the convolution presets, with SmallHall in the first row.
        assertEquals("SmallHall", rowText(dialogList(), 0).getText().toString());
    }

    @Test
    public void boosterDoublesTheSoundAndTheVolumeBarFollowsTheMusicStream() {
        AMIDesignerForVideoActivity a = launchMain();
        ImageView booster = a.findViewById(R.id.volumeBooster);
        // With the booster on, a sample of 1000 comes back as 2000; with it off, it comes back
        // unchanged.
        booster.performClick();
        assertEquals(R.drawable.volumeboost_s, resId(booster.getDrawable()));
        assertEquals(2000, process(a, 1000));
        booster.performClick();
        assertEquals(R.drawable.volumeboost, resId(booster.getDrawable()));
        assertEquals(1000, process(a, 1000));

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = a.findViewById(R.id.volumeBar);
        // The bar's range equals the stream maximum, so each unit of progress is one volume step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // The listener is called directly, as if the user had dragged the bar to 2.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The volume is changed outside the bar, and the volume-up key then brings the bar to 6,
        // the stream's value.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, bar.getProgress());
    }

    @Test
    public void verticalSwipesStepTheBrightnessWithinItsBounds() {
        // the system setting runs from 0 to 255: 102 is 40 %
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        AMIDesignerForVideoActivity a = launchMain();
        View overlay = a.findViewById(R.id.brightnessTextLayout);
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 500 to 440, so distanceY is 60 against a distanceX of 0.
        // MediaHelper reports 4, and the brightness goes up one step.
        touch(a, MotionEvent.ACTION_DOWN, t, 500);
        touch(a, MotionEvent.ACTION_MOVE, t + 10, 440);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // One step is 5 percent, so 40 becomes 45, and the window brightness is the fraction 0.45.
        assertEquals("45%", text(a, R.id.brightnessText));
        assertEquals(0.45f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // Fifteen more upward moves of 2 px each offer more than the eleven steps from 45 to 100,
        // so this checks the upper cap.
        for (int i = 1; i <= 15; i++) {
            touch(a, MotionEvent.ACTION_MOVE, t + 10 + i, 440 - 2 * i);
        }
        assertEquals("100%", text(a, R.id.brightnessText));
        // Twenty-five downward moves offer more than the eighteen steps from 100 to 10, so this
        // checks that the floor is 10 percent and not 0.
        for (int i = 1; i <= 25; i++) {
            touch(a, MotionEvent.ACTION_MOVE, t + 30 + i, 410 + 2 * i);
        }
        assertEquals("10%", text(a, R.id.brightnessText));
        assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // Lifting the finger hides the brightness overlay.
        touch(a, MotionEvent.ACTION_UP, t + 60, 460);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void tapsToggleTheControlsInLandscapeAndTheyHideAfterSixSeconds() {
        ActivityController<AMIDesignerForVideoActivity> c = start();
        AMIDesignerForVideoActivity a = c.get();
        View bar = a.findViewById(R.id.landScapeLayout);
        tap(a); // portrait, side panel hidden: nothing
        assertEquals(View.VISIBLE, bar.getVisibility());

        RuntimeEnvironment.setQualifiers("+land");
        // The same activity receives the landscape configuration, so the tap timer and the views
        // carry over.
        c.configurationChange();
        tap(a);
        assertEquals(View.GONE, bar.getVisibility());
        tap(a);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Five seconds pass while the controls show.
        idle(5);
        tap(a);
        tap(a); // each touch restarts the 6 s timer
        idle(5);
        // Only five of the six seconds have passed since the last tap, so the controls still show;
        // one more second hides them.
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(1);
        assertEquals(View.GONE, bar.getVisibility());

        tap(a);
        ListView list = a.findViewById(R.id.effectsListView);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // While the list is being scrolled, the controls stay up even after seven seconds.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        idle(7);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Returning to the idle scroll state starts the six-second timer again.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(6);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theOrientationIconFlipsAndTheSurfaceFollows() {
        ActivityController<AMIDesignerForVideoActivity> c = start();
        AMIDesignerForVideoActivity a = c.get();
        ImageView icon = a.findViewById(R.id.showHidePortrait);
        icon.performClick();
        // Clicking only requests the orientation; the test then applies the landscape
        // configuration itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // In landscape the surface fills the full height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.surfaceView.getLayoutParams().height);
        assertEquals(R.drawable.exit, resId(icon.getDrawable()));
        icon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        // In portrait the surface is a third of the display height, by integer division: for
        // example, 800 px gives 266.
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels / 3,
                a.surfaceView.getLayoutParams().height);
        assertEquals(R.drawable.show, resId(icon.getDrawable()));
    }

    @Test
    public void shareNamesTheFileAndTheEffect() {
        addVideo("/sdcard/Movies/clip.mp4", 2000);
        AMIDesignerForVideoActivity a = launchMain();
        // Clicking position 0 plays the only added video.
        a.videosGridView.performItemClick(null, 0, 0);
        waitFor(() -> a.isPlaying);
        // With no effect chosen, the text is just the file line followed by a newline.
        assertTrue(share(a).startsWith("Watching \" clip.mp4 \"\n"));
        click(a, R.id.combo);
        dialogList().performItemClick(null, 1, 1);
        assertTrue(share(a).startsWith("Watching \" clip.mp4 \" with \" Studio \" audio effect."));
        // Choosing combo row 7, the last free preset, puts the share text back in its no-effect
        // form.
        dialogList().performItemClick(null, 7, 7);
        assertTrue(share(a).startsWith("Watching \" clip.mp4 \"\n"));
        a.handleBack();
    }

    private static String share(AMIDesignerForVideoActivity a) {
        // The share button starts a chooser whose EXTRA_INTENT holds the send intent that carries
        // the text.
        click(a, R.id.share);
        Intent chooser = nextStarted(a);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static ActivityController<AMIDesignerForVideoActivity> start() {
        ActivityController<AMIDesignerForVideoActivity> c =
                Robolectric.buildActivity(AMIDesignerForVideoActivity.class).setup();
        // This is the same wait as launchMain, but the controller is kept for pause and
        // configurationChange.
        waitFor(() -> c.get().videoAdapter != null && !c.get().loading);
        return c;
    }

    private static void click(AMIDesignerForVideoActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(AMIDesignerForVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView dialogList() {
        // The dialog's content frame holds the list as its first child.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static TextView rowText(ListView list, int position) {
        // A new row view is built each time, so its text and color reflect the adapter's current
        // state.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.txt_row);
    }

    private static int resId(Drawable d) {
        // Images are compared by the resource id each drawable was created from.
        return shadowOf(d).getCreatedFromResId();
    }

    private static void assertEffect(AMIDesignerForVideoActivity a, String name, int icon) {
        assertEquals(name, text(a, R.id.effect_name));
        // The dummy image shows the icon of the chosen effect type.
        assertEquals(icon, resId(((ImageView) a.findViewById(R.id.dummy)).getDrawable()));
    }

    private static int process(AMIDesignerForVideoActivity a, int sample) {
        // One stereo frame: the same sample as a 16-bit little-endian value for both the left and
        // the right channel.
        byte[] pcm = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) sample).putShort((short) sample).array();
        // Input and output are the same array, so the frame is processed in place; 4 is its length
        // in bytes.
        a.nativeAudioProcessor(pcm, pcm, 4);
        return ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    private static void touch(AMIDesignerForVideoActivity a, int action, long time, float y) {
        // x stays at 100, so distanceX is always 0 and any change in y counts as a vertical swipe.
        MotionEvent e = MotionEvent.obtain(time, time, action, 100, y, 0);
        a.surfaceView.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(AMIDesignerForVideoActivity a) {
        long t = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, t, 300);
        touch(a, MotionEvent.ACTION_UP, t + 50, 300);
        // Waiting 400 ms lets the gesture detector's double-tap window pass, so the tap is
        // confirmed as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void idle(int seconds) {
        // Advances the looper's clock, which runs delayed messages such as the hide timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
