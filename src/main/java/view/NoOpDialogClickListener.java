/*
 * Dialog button handler whose click does nothing; the activity given to the constructor is
 * ignored.
 */
package view;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener{
    NoOpDialogClickListener(AMIDesignerForVideoActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {}
}
