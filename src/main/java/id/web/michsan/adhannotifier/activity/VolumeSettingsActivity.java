/*
 * Preference screen holding only the volume adjustment preference, inflated from its own XML in
 * onPostCreate. When the activity is destroyed, it asks that preference to save its settings
 * first, then lets the superclass tear down. Up in the action bar simply finishes.
 */
package id.web.michsan.adhannotifier.activity;

import android.os.Bundle;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.view.VolumeAdjustmentPreference;

/**
 * A {@link android.preference.PreferenceActivity} that presents the volume
 * adjustment preference only.
 */
public class VolumeSettingsActivity extends DelegatePreferenceActivity
{

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar();
    }

    private void setUpActionBar() {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferences();
    }

    private void addPreferences()
    {
        addPreferencesFromResource(R.xml.pref_volume_only);
    }

    @Override
    protected void onDestroy() {
        ((VolumeAdjustmentPreference) findPreference("vol_adjustment")).saveSettings();
        // saveSettings runs before super.onDestroy, while the preference is still on the screen.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Up ends this screen rather than opening a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
