/*
 * Moves the file browser up one directory on click and reloads it with the parent folder. At a
 * root, getParentFile is null and the click does nothing.
 */
package view;

import android.view.View;

final class ParentFolderClickListener implements View.OnClickListener
{
	private AMIDesignerForVideoActivity activity;

	ParentFolderClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		if (activity.rootFolder.getParentFile() != null)
		{
			/*Folder has a parent directory, move up a directory...*/
			activity.rootFolder = activity.rootFolder.getParentFile();

			activity.fileViewText.setText("Browse Files");

			//Reload the browser with the parent folder...
			activity.loadFileBrowser();
		}
	}
}
