/*
 * When the activity's file play limit flag is set, stops audio output, flushes the audio track,
 * resets both start times to 1 and the seek bar to 0, then shows an upgrade alert; otherwise it
 * does nothing.
 */
package view;

final class UpgradePromptRunnable implements Runnable {
    private AMIDesignerForVideoActivity activity;
    UpgradePromptRunnable(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.filePlayLimit) {
            activity.outputRunning = false;
            // Short pause before flushing the track.
            try {Thread.sleep(200);}catch (InterruptedException e){}
            activity.audioTrack.flush();
            activity.audioStartTime = 1;
            activity.videoStartTime = 1;
            activity.seekBar.setProgress(0);
            activity.showAlert("Upgrade to Pro version !",
                    "Upgrade to Pro version to continue to listen to this song.");
        }
    }
}
