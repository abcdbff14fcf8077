/*
 * Filters a directory listing for the file picker so folders stay browsable and files appear only
 * when their name ends with one of the given suffixes.
 */
package id.web.michsan.adhannotifier.activity;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {

    final FilePickerActivity activity;

    private final String[] suffixes;

    public ExtensionFilter(FilePickerActivity activity, String[] suffixes) {
        this.activity = activity;
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Directories always pass; files must match one of the suffixes when any are given
        if (new File(dir, name).isDirectory() ||
                suffixes == null || suffixes.length <= 0) {
            return true;
        }
        // Matching is case-sensitive and uses the raw name: with suffix ".mp3", "a.mp3" passes and
        // "a.MP3" is rejected.
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
