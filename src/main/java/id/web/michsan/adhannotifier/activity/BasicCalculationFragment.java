/*
 * Shows the basic calculation settings page from an XML resource inside
 * CalculationSettingsActivity. It keeps the calculation method's summary in step with its value
 * through the host, and it closes the host when the toolbar's home button is pressed.
 */
package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BasicCalculationFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_calc_basic);
        // Without this, the home button press never reaches onOptionsItemSelected below.
        setHasOptionsMenu(true);
        ((CalculationSettingsActivity) getActivity()).bindPreferenceSummary(findPreference("calculation_method"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
