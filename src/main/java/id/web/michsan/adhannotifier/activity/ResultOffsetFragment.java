/*
 * Shows the result offset settings page from an XML resource inside CalculationSettingsActivity
 * and passes this fragment's PreferenceManager to the host's updateOffsetSummaries. The toolbar's
 * home button starts CalculationSettingsActivity again instead of finishing the host.
 */
package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResultOffsetFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_calc_result_offset);
        // Needed so the home button press is delivered to onOptionsItemSelected below.
        setHasOptionsMenu(true);
        ((CalculationSettingsActivity) getActivity()).updateOffsetSummaries(getPreferenceManager());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), CalculationSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
