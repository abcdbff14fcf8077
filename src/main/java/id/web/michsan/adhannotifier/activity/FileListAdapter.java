/*
 * Renders each entry of the file picker as a row showing the entry's name and an icon. Regular
 * files get the audio icon and everything else gets the folder icon. A row is inflated only when
 * Android has no old row to hand back, and rows are otherwise reused for later positions.
 */
package id.web.michsan.adhannotifier.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.web.michsan.adhannotifier.R;

import java.io.File;
import java.util.List;

class FileListAdapter extends ArrayAdapter {

    final FilePickerActivity activity;

    private final List files;

    public FileListAdapter(FilePickerActivity activity, Context context, List files) {
        super(context, R.layout.file_picker_list_item, android.R.id.text1, files);
        this.activity = activity;
        this.files = files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Android passes back a row that scrolled off screen for reuse. A new row is inflated only
        // when there is none, and it is not attached, because the list attaches it itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.file_picker_list_item, parent, false);
        }
        // Reads from the list given to the constructor, so positions here match those of the
        // adapter's items.
        File fileOrDirectory = (File) files.get(position);
        ImageView imageView = convertView.findViewById(R.id.file_picker_image);
        TextView textView = convertView.findViewById(R.id.file_picker_text);
        textView.setSingleLine(true);
        textView.setText(fileOrDirectory.getName());

        // Both branches set the icon, so a reused row that showed a folder does not keep that icon
        // for a file.
        if (fileOrDirectory.isFile()) {
            imageView.setImageResource(R.mipmap.ic_audio);
        } else {
            imageView.setImageResource(R.mipmap.ic_folder);
        }
        return convertView;
    }
}
