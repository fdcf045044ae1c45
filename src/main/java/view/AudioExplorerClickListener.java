/*
 * Handles a tap in the audio explorer list by querying the audio cursor for that position,
 * switching screenMode to AUDIO_EXPLORER_VIEW and refreshing the track list, in that order.
 */
package view;

import android.view.View;
import android.widget.AdapterView;

final class AudioExplorerClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;

	AudioExplorerClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		AMIDesignerForVideoActivity.playAlbumTrackFor(activity, position);

		activity.screenMode = ScreenMode.AUDIO_EXPLORER_VIEW;

		//Call load tracks here...
		activity.refreshAudioTracks();
	}
}
