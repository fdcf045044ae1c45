/*
 * Applies the native reverb effect chosen by selectedConvolution. effectBusy stays true for the
 * whole call, and while it does PlaybackTask skips nativeAudioProcessor and writes buffers
 * unprocessed. At the end both effectBusy and convolutionLoading are cleared.
 */
package view;

/**
 * Background runnable that applies the selected reverb preset
 */
final class ReverbPresetRunnable implements Runnable{
    private AMIDesignerForVideoActivity activity;

    ReverbPresetRunnable(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Applies the native effect that matches the selected preset index
     */
    @Override
    public final void run() {
        // Set before the pause, so playback has already stopped handing new buffers to the
        // processor when the effect changes.
        activity.effectBusy = true;
        try {
            // The 200 ms wait gives a buffer already being processed time to finish. An interrupt
            // only cuts the wait short, and the switch still runs.
            Thread.sleep(200);
        } catch (final InterruptedException e) {

        }

        // The index order must match convEffectNames; 2 bypasses effects, and an out-of-range index
        // changes nothing but still clears the flags.
        switch (activity.selectedConvolution) {
            case 0:
                activity.nativeConvSmallHall();
                break;
            case 1:
                activity.nativeConvMusicRoom();
                break;
            case 2:
                activity.nativeBypassEffects();
                break;
            case 3:
                activity.nativeConvLargeHall();
                break;
            case 4:
                activity.nativeConvCarParking();
                break;
            case 5:
                activity.nativeConvCinemaRoom();
                break;
            case 6:
                activity.nativeConvConcertHall();
                break;
            case 7:
                activity.nativeConvEchoPlates();
                break;
            case 8:
                activity.nativeConvGatedChamber();
                break;
            case 9:
                activity.nativeConvHillSide();
                break;
            case 10:
                activity.nativeConvLargeWoodenRoom();
                break;
            case 11:
                activity.nativeConvMyDream();
                break;
            case 12:
                activity.nativeConvNorthChurch();
                break;
            case 13:
                activity.nativeConvShortHall();
                break;
        }

        // Cleared after the switch whatever the index was, so processing resumes with the new
        // effect; an index of 3 applies the large hall first.
        activity.effectBusy = false;
        activity.convolutionLoading = false;
    }

}
