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
    protected final void onPreExecute() {
        // Set on the UI thread as the task starts, so MediaScanReceiver skips overlapping reloads
        // (even a broadcast that comes before doInBackground runs) until onPostExecute clears it.
        activity.loading = true;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        activity.queryMediaCursors();

        return null;
    }


    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((String) result);

        if (activity.scanDialog != null) {
            if (activity.scanDialog.isShowing()) {
                activity.scanDialog.dismiss();
            }
        }

        // When storage is unavailable, the pending load flags are left set and loading stays true.
        if (activity.videoCursor == null || activity.albumCursor == null) {
            activity.showMassStorageWarning();
            return;
        }

        AMIDesignerForVideoActivity.clearMediaLists(activity);
        AMIDesignerForVideoActivity.fillVideoMetaData(activity);
        AMIDesignerForVideoActivity.fillAudioMetaData(activity);
        AMIDesignerForVideoActivity.setupVideoGrid(activity);
        AMIDesignerForVideoActivity.setupAlbumGrid(activity);

        // Only a requested load plays the pending request or the last session, chooses between the
        // grid and the current media and scans the storage folder.
        if (activity.loadRequested) {
            final boolean playChanged = activity.forceReload;
            activity.gridViewLayout.setVisibility(View.GONE);
            if (activity.playRequest.isPending()) {
                AMIDesignerForVideoActivity.playPendingRequest(activity);
            } else {
                AMIDesignerForVideoActivity.restoreLastSession(activity);
            }
            if (activity.mediaPath == null) {
                activity.gridViewLayout.setVisibility(View.VISIBLE);
                AMIDesignerForVideoActivity.showActionBarFor(activity);
            } else {
                activity.toggleControls();
            }
            AMIDesignerForVideoActivity.scanFolderFor(activity, activity.rootFolder);
        }

        // The flags are reset last, after every branch above has read them.
        activity.forceReload = false;
        activity.loadRequested = false;
        activity.loading = false;
    }
}
