/*
 * Decides which entries the file browser and folder view list. Directories are always accepted so
 * they can be opened; files pass when their lower-cased name ends in one of five media extensions.
 * The activity given to the constructor is not kept.
 */
package view;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class MediaFileFilter2 implements FileFilter
{
	MediaFileFilter2(AMIDesignerForVideoActivity activity)
	{

	}

	/*
	 * Filter supported video/audio formats for browser and folder view...
	 */
	@Override
	public final boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}

		// Lower-casing first makes the match case-insensitive: Clip.MP4 becomes clip.mp4 and is
		// accepted.
		String filename = f.getName().toLowerCase(Locale.getDefault());

		// Accept files with a supported format...
		return filename.endsWith(".mp4") || filename.endsWith(".3gp") || filename.endsWith(".mp3") || filename.endsWith(".aac") || filename.endsWith(".wav");
	}
}
