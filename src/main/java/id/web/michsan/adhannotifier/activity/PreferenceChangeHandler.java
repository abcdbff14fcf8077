/*
 * Runs before a bound preference stores a new value. It asks the owning activity to validate the
 * value as a string. If a message comes back, it shows the message and blocks the change;
 * otherwise it updates the summary.
 */
package id.web.michsan.adhannotifier.activity;

import android.preference.Preference;

class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

    final DelegatePreferenceActivity owner;

    PreferenceChangeHandler(DelegatePreferenceActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();
        boolean preferenceChanged = true;

        String invalidMessage = owner.validatePreferenceValue(preference.getKey(), stringValue, preference);

        if (invalidMessage != null) {
            preferenceChanged = false;
            owner.showInvalidInputDialog(invalidMessage);
        } else {
            owner.updateSummary(preference, stringValue);
        }

        // Returning false tells Android not to save the new value, so a rejected entry leaves the
        // old one in place.
        return preferenceChanged;
    }
}
