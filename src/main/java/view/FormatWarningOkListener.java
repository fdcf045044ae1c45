package view;

import android.content.DialogInterface;

/***
 * Helper class definition that handles the Confirmation dialog.
 */
final class FormatWarningOkListener implements DialogInterface.OnClickListener {

    private AMIDesignerForVideoActivity activity;

    FormatWarningOkListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /***
     * Dismisses the dialog, marks the pause as user requested and toggles play/pause
     * @param dialog
     * @param which
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // Set before toggling so togglePlayPause sees this pause as user requested.
        activity.warningAccepted = true;

        activity.togglePlayPause();
    }
}
