/*
 * Closes the dialog on any button press; the activity passed to the constructor is not stored.
 */
package view;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener{

    DismissDialogClickListener(AMIDesignerForVideoActivity activity) {}

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
