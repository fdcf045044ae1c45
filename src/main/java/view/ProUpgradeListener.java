/*
 * "Upgrade now" of the upgrade dialog: opens the products page; it unlocks nothing itself.
 */
package view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ProUpgradeListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;

	ProUpgradeListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.example/products.html")));
	}
}
