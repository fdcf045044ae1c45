package view;

import android.os.AsyncTask;
import android.view.View;

/***
 * helper class definition that handles the background process operations by using LoadTask
 */
final class MediaLoadTask extends AsyncTask {
    private AMIDesignerForVideoActivity activity;

    MediaLoadTask(final AMIDesignerForVideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Set on the background thread so MediaScanReceiver skips overlapping reloads until
        // onPostExecute clears it.
        activity.loading = true;
        activity.clearCursors();
        activity.queryMediaCursors();

        return null;
    }


    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((String) result);

        activity.refreshMediaLists();
        activity.processLoadedTracks();
        if (activity.loadingDialog != null) {
            if (activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
        }

        // When storage is unavailable, the pending load flags are left set and loading stays true.
        if (activity.storageState.isUnavailable()) {
            activity.showStorageUnavailableDialog();
            return;
        }

        // Only a requested load starts the service and worker and chooses between the grid and the
        // current media.
        if (activity.loadRequested) {
            final boolean playChanged = activity.forceReload;
            activity.gridViewLayout.setVisibility(View.GONE);
            activity.startService();
            activity.startWorkerThread();
            if (activity.mediaPath == null) {
                activity.gridViewLayout.setVisibility(View.VISIBLE);
                activity.showGridView();
            } else {
                activity.toggleTimeBar();
            }
            activity.showView(activity.currentFolder);
        }

        // The flags are reset last, after every branch above has read them.
        activity.forceReload = false;
        activity.loadRequested = false;
        activity.loading = false;
    }
}
