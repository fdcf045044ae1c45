/*
 * Checks the launch path end to end. Two videos are added in reverse name order, and the launcher
 * intent starts the splash activity. Time is advanced so the splash hands over to the main
 * activity. That activity is then built from the very intent the splash started, so its video grid
 * can be checked for name order.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiVideoPlayer.R;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {
    @Test
    public void launcherOpensTheMainScreenWithTheVideosSortedByName() {
        addVideo("/sdcard/Movies/zebra.mp4", 2000);
        addVideo("/sdcard/Movies/apple.mp4", 2000);
        AMIPlayer splash = Robolectric.buildActivity(AMIPlayer.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Advances the main looper clock three seconds. After that the splash screen must have
        // started the main screen and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(splash);
        assertEquals(AMIDesignerForVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());

        AMIDesignerForVideoActivity main = Robolectric.buildActivity(AMIDesignerForVideoActivity.class, next)
                .setup().get();
        waitFor(() -> main.videoAdapter != null && !main.loading);
        GridView grid = main.videosGridView;
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("apple.mp4", text(card(grid, 0), R.id.txt_grid));
        assertEquals("zebra.mp4", text(card(grid, 1), R.id.txt_grid));
    }
}
