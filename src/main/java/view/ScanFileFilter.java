/*
 * Decides which entries scanFolder walks for the media scanner. Directories are always accepted so
 * they can be walked; files pass when their lower-cased name ends in one of five media extensions.
 * The activity given to the constructor is not kept.
 */
package view;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class ScanFileFilter implements FileFilter
{
	ScanFileFilter(AMIDesignerForVideoActivity activity)
	{

	}

	/*
	 * Filter supported video/audio formats for the media scan...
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
