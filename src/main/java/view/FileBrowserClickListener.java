/*
 * Opens whatever the file browser row at the tapped position holds. A file ending in .mp3 starts
 * audio playback and shows the audio player; a file ending in .mp4 locks landscape and starts the
 * video player. A folder becomes rootFolder and the browser reloads.
 */
package view;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileBrowserClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;

	FileBrowserClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		File item = activity.fileAdapter.getFile(pos);

		// A null entry is ignored; other file names, including upper-case extensions and the other
		// formats the filter accepts, fall through with no action.
		if (item != null)
		{
			if (item.isFile())
			{
				/*item is a file, open it...*/
				if (item.getName().endsWith(".mp3"))
				{
					//Audio file, start playing music...
					String path = item.getAbsolutePath();

					activity.pendingName = item.getName();

					activity.playAudio(path, pos);

					AMIDesignerForVideoActivity.markFolderSelected(activity, true);
				}
				else if (item.getName().endsWith(".mp4"))
				{
					//Video file, open video player...
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); /*Lock to landscape orientation...*/
					String path = item.getAbsolutePath();

					// playVideo takes the video's row in the grid, whose names it shows and steps through.
					AMIDesignerForVideoActivity.playVideo(activity, path, activity.appConfig.getNames().indexOf(item.getName()));

					AMIDesignerForVideoActivity.markFolderSelected(activity, true);
				}
			}
			else
			{
				/*item is a folder, browse sub elements...*/
				activity.rootFolder = item;

				activity.fileViewText.setText("Browse Files");

				//Reload the browser with the selected folder...
				activity.loadFileBrowser();
			}
		}
	}
}
