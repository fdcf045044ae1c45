package view;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * Helper class definition that handles events on the volume slider
 */
final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Shared with the activity, which also reads the stream volume.
     */
    private AudioManager audioManager;														//audiomanager instance

    VolumeSeekBarListener (final AMIDesignerForVideoActivity activity, final AudioManager audioManager) {

        this.audioManager = audioManager;
    }

    /**
     * Handler function that is called on progress change on the volume seekbar
     * @param seekBar
     * @param progress
     * @param fromUser
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags change the volume, so setting progress from code does not feed back into
        // AudioManager.
        if (fromUser) {
            // Progress is used as the raw STREAM_MUSIC index, so the seekbar max must match the
            // stream's maximum volume.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    /**
     * Handler function called on start of touch by user
     * @param seekBar
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

    }

    /**
     * Handler function called on end of touch by user
     * @param seekBar
     */
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

    }
}
