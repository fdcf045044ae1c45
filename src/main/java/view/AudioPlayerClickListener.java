/*
 * Switches the activity into audio player mode on click, hiding the grid layout and the share
 * icon.
 */
package view;

import android.view.View;

final class AudioPlayerClickListener implements View.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    AudioPlayerClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.gridViewLayout.setVisibility(View.GONE);
        activity.screenMode = ScreenMode.AUDIO_PLAYER;
        // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
        activity.shareIcon.setVisibility(View.INVISIBLE);
    }
}
