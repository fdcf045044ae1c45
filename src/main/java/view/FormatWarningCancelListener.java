package view;

import android.content.DialogInterface;

/***
 * Helper class definition that handles Cancel on the unknown-format warning
 */
final class FormatWarningCancelListener implements DialogInterface.OnClickListener {

    private AMIDesignerForVideoActivity activity;

    FormatWarningCancelListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /***
     * Dismisses the dialog, marks playback as running and handles back navigation
     * @param dialog
     * @param which
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // Makes sure playback is flagged as running before handleBack, which may depend on that
        // flag.
        if (!activity.isPlaying) {
            activity.isPlaying = true;
        }
        activity.handleBack();
    }

}
