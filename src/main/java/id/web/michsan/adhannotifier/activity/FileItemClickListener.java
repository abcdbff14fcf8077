/*
 * Handles taps in the file picker list. A tapped regular file ends the picker with its absolute
 * path as the result. Any other entry becomes the new current directory.
 */
package id.web.michsan.adhannotifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    final FilePickerActivity activity;

    FileItemClickListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        File item = (File) activity.mListView.getItemAtPosition(position);
        if (item.isFile()) {
            Intent i = new Intent();
            // The caller reads the chosen path back from the "file_path" extra.
            i.putExtra("file_path", item.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        } else {
            // Anything that is not a regular file takes this branch, and currentDir is assigned
            // before the list is reloaded.
            activity.currentDir = item;
            activity.reloadFiles();
        }
    }
}
