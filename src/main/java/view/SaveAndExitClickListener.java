/*
 * Dialog button handler that releases the activity's resources, saves its effect icon index and
 * selected effect index as integer preferences, then kills the current process, so the save has to
 * happen before the kill.
 */
package view;

import android.content.DialogInterface;

final class SaveAndExitClickListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    SaveAndExitClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.releaseResources();
        activity.saveIntPreferences("effectIconIndex",activity.effectIconIndex,
                "selectedEffectIndex", activity.selectedEffectIndex);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
