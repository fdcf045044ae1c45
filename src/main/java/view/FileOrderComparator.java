package view;

import java.io.File;
import java.util.Comparator;

/**
 * Helper class definition that implements comparision for file order
 */
final class FileOrderComparator implements Comparator {

    FileOrderComparator(final AMIDesignerForVideoActivity activity) {
    }

    /**
     * method template that handles the file order comparison
     * @param o1, o2
     */
    @Override
    public final int compare(final Object o1, final Object o2) {

        final File file1 = (File) o1;
        final File file2 = (File) o2;
        // Only the same reference short-circuits; equal paths fall through to the name comparison.
        if (file1 == file2) {
            return 0;
        }
        // Entries that are neither file nor directory, such as missing paths, are sorted by name
        // only.
        if (file1.isDirectory() && file2.isFile()) {
            // Directory before file
            return -1;
        }
        if (file1.isFile() && file2.isDirectory()) {
            // File after directory
            return 1;
        }
        // Alphabetic order otherwise
        return file1.getName().compareToIgnoreCase(file2.getName());
    }
}
