/*
 * Dialog button handler that has the activity release its resources and then kills the current
 * process.
 */
package view;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    ExitDialogClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Release must come first, because nothing runs once the process ends.
        activity.releaseResources();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
