package view;

import android.content.DialogInterface;

/***
 * Helper class definition that handles the exit confirmation dialog
 */
final class ExitDialogListener implements DialogInterface.OnClickListener{

    private AMIDesignerForVideoActivity activity;

    ExitDialogListener(final AMIDesignerForVideoActivity activity) {

        this.activity = activity;
    }

    /***
     * Dismisses the dialog, releases resources and finishes the activity
     * @param dialog
     * @param which
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Dismisses before releasing, then finishes, so no callback on the dialog runs against
        // released resources.
        dialog.dismiss();

        activity.releaseResources();

        activity.finish();
    }

}
