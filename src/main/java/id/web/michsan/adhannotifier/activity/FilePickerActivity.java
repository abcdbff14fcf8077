package id.web.michsan.adhannotifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import id.web.michsan.adhannotifier.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists one directory, filtered by extension and hidden status. Extras: file_path (start
 * directory), show_hidden_files and accepted_file_extensions.
 */
public class FilePickerActivity extends AppCompatActivity
{
    @Bind(R.id.listView)
    ListView mListView;

    // Initial File directory
    protected File startDir;

    protected File currentDir;

    // Current Directory content in Files
    protected List fileList;

    // Accepted file extensions (see ExtensionFilter)
    protected String[] acceptedExtensions;

    // Adapter to fill the list and handle updates
    protected FileListAdapter fileAdapter;

    // Flag to show or hide Hidden files
    protected boolean showHiddenFiles = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_picker);
        ButterKnife.bind(this);
        setUpToolbar();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewEmpty = inflater.inflate(R.layout.file_picker_empty_view, null);
        ((ViewGroup) mListView.getParent()).addView(viewEmpty);
        mListView.setEmptyView(viewEmpty);

        // Defaults to the filesystem root. startDir stays null unless file_path is passed, and
        // then back climbs all the way to the root.
        currentDir = new File("/");

        fileList = new ArrayList<File>();
        fileAdapter = new FileListAdapter(this, this, fileList);

        mListView.setAdapter(fileAdapter);

        // Starts as an empty array and is replaced only when the extra exists.
        acceptedExtensions = new String[]{};
        Intent intent = getIntent();

        // check for directory passed as extra
        if (intent.hasExtra("file_path"))
        {
            currentDir = new File(intent.getStringExtra("file_path"));
            startDir = currentDir;
        }

        // check whether to show hidden files
        if (intent.hasExtra("show_hidden_files"))
        {
            showHiddenFiles = intent.getBooleanExtra("show_hidden_files", false);
        }

        // check for accepted extension
        if (getIntent().hasExtra("accepted_file_extensions"))
        {
            acceptedExtensions = intent.getStringArrayExtra("accepted_file_extensions");
        }

        setUpListeners();

    }

    private void setUpToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reloads the directory content
     */
    protected void onResume()
    {
        // Also covers the first display, since onResume follows onCreate.
        reloadFiles();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reload the fileList with the files in the new currentDir
     */
    protected void reloadFiles()
    {
        // The same list instance is reused because the adapter holds it. Replacing it would leave
        // the adapter on the old list.
        fileList.clear();

        ExtensionFilter filter = new ExtensionFilter(this, acceptedExtensions);
        // listFiles returns null when the directory cannot be read or is not a directory, which
        // leaves the list empty.
        File[] files = currentDir.listFiles(filter);

        if (files != null && files.length > 0)
        {
            for (File f : files)
            {
                if (f.isHidden() && !showHiddenFiles)
                {
                    // skip hidden file
                }
                else
                {
                    fileList.add(f);
                }
            }

            Collections.sort(fileList, new FileComparator(this));
        }
        // Notifies even when nothing was added, so a cleared list shows the empty view.
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Steps back to the parent directory until the start directory is reached
     */
    @Override
    public void onBackPressed()
    {
        // if we're NOT at the root of the initial directory, then backstep
        if (!currentDir.equals(startDir) && currentDir.getParentFile() != null)
        {
            // getParentFile is null only at the root, which stops the climb.
            currentDir = currentDir.getParentFile();
            reloadFiles();
        }
        else
        {
            // otherwise let the System.onBackPressed() handle event (exit)
            super.onBackPressed();
        }
    }


    private void setUpListeners()
    {
        mListView.setOnItemClickListener(new FileItemClickListener(this));
    }
}
