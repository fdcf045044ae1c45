/*
 * Plays the video at the tapped card of the video grid. It marks the row selected, reads the file
 * path from the DATA column of videoCursor at that position, then shows the player view, locks
 * landscape and starts playback.
 */
package view;

import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

final class FileSelectClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;

	FileSelectClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		System.gc();

		activity.trackAdapter.setSelectedPosition(position);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no DATA column;
		// the tapped position is used as a cursor row, so list and cursor must share their order.
		int columnIndex = activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		activity.videoCursor.moveToPosition(position);
		activity.mediaPath = activity.videoCursor.getString(columnIndex);

		AMIDesignerForVideoActivity.markFolderSelected(activity, false);

		//Set requested orientation to landscape...
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		//Start playing video file...
		AMIDesignerForVideoActivity.playVideo(activity, activity.mediaPath, position);
	}
}
