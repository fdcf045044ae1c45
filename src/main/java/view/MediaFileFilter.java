package view;

import java.io.File;
import java.io.FilenameFilter;

/***
 * Helper class definition that checks Media file filter
 */
final class MediaFileFilter implements FilenameFilter {

    private String extensions[];

    public MediaFileFilter(final AMIDesignerForVideoActivity activity, final String extensions[]) {

        this.extensions = extensions;
    }

    /***
     * Accepts directories and files ending with one of the extensions
     * @param file
     * @param name
     * @return
     */
    @Override
    public final boolean accept(final File file, final String name) {

        // Directories are always accepted so that folders can be browsed.
        boolean accept = new File(file, name).isDirectory();

        if (!accept) {

            if (extensions != null && extensions.length > 0) {

                for (int i = 0; i < extensions.length; i++) {
                    // Matches by suffix and is case sensitive, so the extensions must include the
                    // dot and the expected case.
                    if (name.endsWith(extensions[i])) {
                        accept = true;
                        break;
                    }
                }
            }
            else {
                // A null or empty list accepts every file.
                accept = true;
            }
        }

        return accept;
    }

}
