/*
 * Orders the file picker's entries so that directories come before files, and entries of the same
 * kind sort by name, ignoring case.
 */
package id.web.michsan.adhannotifier.activity;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {

    final FilePickerActivity activity;

    FileComparator(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles((File) lhs, (File) rhs);
    }

    public int compareFiles(File left, File right) {
        if (left == right) {
            return 0;
        } else if (left.isDirectory() && right.isFile()) {
            return -1;
        } else if (left.isFile() && right.isDirectory()) {
            return 1;
        }
        // Reached for any pair the checks above do not separate, such as two directories, two
        // files, or a path that is neither; "alpha" sorts before "Beta".
        return left.getName().compareToIgnoreCase(right.getName());
    }
}
