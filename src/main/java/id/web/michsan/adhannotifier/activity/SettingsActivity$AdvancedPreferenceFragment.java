package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;

/**
 * This fragment shows advanced preferences only. It is used when the
 * activity is showing a two-pane settings UI.
 */
@TargetApi(11)
public class SettingsActivity$AdvancedPreferenceFragment extends PreferenceFragment {
    /**
     * Shown only in two-pane mode. setHasOptionsMenu lets this fragment receive the home item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_advanced);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Home starts a new SettingsActivity rather than finishing the current one.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
