package view;

import android.content.DialogInterface;

/***
 * Helper class definition that dismisses a dialog.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener{

    /**
     * The activity argument is ignored; it is kept so the constructor matches the other listeners.
     */
    DismissDialogListener(final AMIDesignerForVideoActivity activity) {
    }

    /***
     * Dismisses the dialog
     * @param dialog
     * @param which
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
