/*
 * Reloads the media lists when the media scanner's finished broadcast arrives. If no load is
 * running, it clears the current lists, swaps any progress dialog for a fresh "Loading..." one and
 * starts a new MediaLoadTask. The loading flag is set in that task's onPreExecute and cleared in
 * its onPostExecute, so further broadcasts start no overlapping reload.
 */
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
        // Any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            if (!activity.loading) {
                AMIDesignerForVideoActivity.clearMediaLists(activity);
                activity.dismissLoading();
                if (activity.mediaLoadTask != null) {
                    activity.mediaLoadTask = null;
                }
                // A new task is built each time because an AsyncTask can be executed only once.
                activity.mediaLoadTask = new MediaLoadTask(activity);
                if (activity.scanDialog != null) {
                    if (activity.scanDialog.isShowing()) {
                        activity.scanDialog.dismiss();
                    }
                    // The old dialog is dismissed and dropped first, so only one progress dialog
                    // is ever shown.
                    activity.scanDialog = null;
                }
                activity.scanDialog = ProgressDialog.show(activity, "", "Loading...");
                activity.scanDialog.setContentView(R.layout.progress_dialog);
                // doInBackground does not read the "start" argument.
                activity.mediaLoadTask.execute(new String[]{"start"});
            }
        }
    }
}
