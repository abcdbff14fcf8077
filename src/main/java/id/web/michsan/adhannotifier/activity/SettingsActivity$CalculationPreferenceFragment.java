package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;

/**
 * This fragment shows calculation - basic preferences only. It is used when the
 * activity is showing a two-pane settings UI.
 */
@TargetApi(11)
public class SettingsActivity$CalculationPreferenceFragment extends PreferenceFragment
{

    /**
     * Used in two-pane mode. The options menu is enabled so the home item reaches
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_calculation);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Home opens SettingsActivity anew instead of finishing the host.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
