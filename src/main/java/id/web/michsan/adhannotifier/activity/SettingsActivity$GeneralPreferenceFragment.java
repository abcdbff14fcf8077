package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;

/**
 * This fragment shows general preferences only. It is used when the
 * activity is showing a two-pane settings UI.
 */
@TargetApi(11)
public class SettingsActivity$GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);

        // Uses the same request codes, 1 and 2, as the single-pane list in SettingsActivity.
        SettingsActivity.initAudioPicker(findPreference("recitation_all"), getActivity(), 1);
        SettingsActivity.initAudioPicker(findPreference("recitation_fajr"), getActivity(), 2);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Unlike the other fragments, home finishes the host activity.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
