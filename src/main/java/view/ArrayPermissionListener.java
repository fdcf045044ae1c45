/*
 * Dialog button handler that asks the system for every permission in paths on behalf of the
 * activity, using request code 0, which the activity's permission result callback then receives.
 */
package view;

import android.content.DialogInterface;

/***
 * helper class definition that requests the given permissions
 */
final class ArrayPermissionListener implements DialogInterface.OnClickListener {

    private AMIDesignerForVideoActivity activity;
    private  String[] paths;

    ArrayPermissionListener(final AMIDesignerForVideoActivity activity, final String[] paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        android.support.v4.app.ActivityCompat.requestPermissions(activity, paths, 0);
    }
}
