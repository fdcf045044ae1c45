/*
 * Passes every touch on the view to the activity's mediaHelper and hides brightnessTextLayout when
 * the finger lifts. Returning false reports the event as not consumed.
 */
package view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch events to the gesture detector and hides the brightness overlay on release
 */
final class ActivityTouchListener implements View.OnTouchListener {
    private AMIDesignerForVideoActivity activity;

    ActivityTouchListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        activity.mediaHelper.onTouchEvent(event);

        // Masking removes the pointer index, so only ACTION_UP matches; a second finger's
        // ACTION_POINTER_UP does not.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (activity.brightnessTextLayout.getVisibility() == View.VISIBLE)
                    activity.brightnessTextLayout.setVisibility(View.GONE);
                break;
        }

        return false;
    }
}
