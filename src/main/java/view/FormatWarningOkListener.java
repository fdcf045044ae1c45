package view;

import android.content.DialogInterface;

/***
 * Helper class definition that handles OK on the unknown-format warning.
 */
final class FormatWarningOkListener implements DialogInterface.OnClickListener {

    private AMIDesignerForVideoActivity activity;

    FormatWarningOkListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /***
     * Dismisses the dialog, marks the warning accepted and toggles play/pause
     * @param dialog
     * @param which
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // Set before toggling so togglePlayPause plays the file without warning again.
        activity.warningAccepted = true;

        activity.togglePlayPause();
    }
}
