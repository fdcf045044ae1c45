/*
 * Opens AMIDesignerForVideoActivity from the given player and finishes the player, so going back
 * does not return to it.
 */
package view;

import android.content.Intent;

final class OpenVideoActivityRunnable implements Runnable
{
	private AMIPlayer player;

	OpenVideoActivityRunnable(AMIPlayer player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		Intent intent = new Intent(player, AMIDesignerForVideoActivity.class);
		player.startActivity(intent);
		player.finish();
	}
}
