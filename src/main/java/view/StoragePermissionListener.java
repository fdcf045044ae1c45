/*
 * Dialog button handler that requests READ_EXTERNAL_STORAGE for the activity with request code
 * 123, which the activity's permission result callback receives.
 */
package view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;

/***
 *helper class definition that requests the storage read permission
 */
final class  StoragePermissionListener implements DialogInterface.OnClickListener {

    private AMIDesignerForVideoActivity activity;

    StoragePermissionListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * The target is JELLY_BEAN because the READ_EXTERNAL_STORAGE constant was added in API 16.
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public final void onClick(final DialogInterface dialog, final int which) {
        // Code 123 tells this request apart from the code 0 used by ArrayPermissionListener.
        android.support.v4.app.ActivityCompat.requestPermissions(activity,new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 123);
    }
}
