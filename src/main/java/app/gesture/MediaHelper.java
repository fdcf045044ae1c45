package app.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns touches on the video surface into events: a single tap, and vertical swipes that step the
 * brightness (4 up, 3 down) while its overlay shows.
 */
public final class MediaHelper extends GestureDetector.SimpleOnGestureListener {
    private final GestureDetector detector;
    private final MediaEventListener listener;

    public MediaHelper(Context context, MediaEventListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        listener.onSurfaceTapped();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        if (Math.abs(distanceY) <= Math.abs(distanceX)) {
            return false;
        }
        listener.showBrightnessLayout();
        listener.adjustBrightness(distanceY > 0 ? 4 : 3);
        return true;
    }
}
