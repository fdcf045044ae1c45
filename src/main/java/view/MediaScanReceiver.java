package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * Reloads the media lists when the media scanner has finished
 */
public final class MediaScanReceiver extends BroadcastReceiver {

    private AMIDesignerForVideoActivity activity;

    /*** broadcast receiver that starts the media reload in background
     * @param activity
     */
    public MediaScanReceiver(final AMIDesignerForVideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Throws if the intent has no action.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            // Skips the reload while one is running, so scans finishing in a burst do not start
            // parallel loads.
            if (!activity.loading) {
                activity.resetMediaState();
                activity.dismissView();
                if (activity.loadTask != null) {
                    activity.loadTask = null;
                }
                activity.loadTask = new MediaLoadTask(activity);
                if (activity.loadingDialog != null) {
                    if (activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    // An old dialog is dismissed and dropped before a new one is shown, so only
                    // one dialog is ever tracked.
                    activity.loadingDialog = null;
                }
                activity.loadingDialog = ProgressDialog.show(activity, "", "Loading...");
                activity.loadingDialog.setContentView(R.layout.progress_dialog);
                // The "start" argument is not read by doInBackground.
                activity.loadTask.execute(new String[]{"start"});
            }
        }
    }
}
