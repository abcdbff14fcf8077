/*
 * Preference screen for the prayer-time calculation settings, built on DelegatePreferenceActivity.
 * On a single pane (any API below Honeycomb, or any screen smaller than extra-large), onPostCreate
 * fills one screen from three XML resources. Two added categories separate them, and the summary
 * of each listed key is bound. On extra-large Honeycomb or later screens, it instead loads headers
 * that open the allowed fragments. validatePreferenceValue checks typed text against the format
 * its key expects, and updateSummary turns a stored value into a readable label. Both use the same
 * " min" suffix for minute values.
 */
package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;

import java.util.Arrays;
import java.util.List;

public class CalculationSettingsActivity extends DelegatePreferenceActivity
{

    /**
     * Masks the size bits out of screenLayout and compares them as ordered constants, so XLARGE or
     * any larger size class counts.
     */
    private static boolean isXLargeTablet(Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static boolean isSinglePane(Context context)
    {
        // Single pane on any API below Honeycomb, or on any screen smaller than extra-large; e.g.
        // a large but not extra-large tablet on a recent API is still single pane.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
    }

    /**
     * Returns an error message for the key, or null when the value is accepted. Keys ending in
     * "_param", and "fajr_angle", accept a plain number or an "N min" value. Keys ending in
     * "_minutes" accept only "N min". Any other key is always accepted.
     */
    @Override
    protected String validatePreferenceValue(String key, String value, Preference preference)
    {

        String error;

        // String.valueOf turns a null value into the text "null", which then fails both format
        // checks for the angle and minute keys; trimming lets " 18 " pass as 18.
        value = String.valueOf(value).trim();

        // fajr_angle is named directly because it has neither suffix; e.g. "18.5" and "10 min"
        // pass here, "10min" fails.
        if (key.endsWith("_param") || key.equals("fajr_angle"))
        {
            if (!isNumeric(value))
            {
                if (!isMinutesValue(value))
                {
                    error = getString(R.string.accept_minutes_angle);
                }
                else
                {
                    error = null;
                }
            }
            else
            {
                error = null;
            }
        }
        else if (key.endsWith("_minutes"))
        {
            // Minute keys take no bare numbers: "15" fails, "15 min" passes.
            if (!isMinutesValue(value))
            {
                error = getString(R.string.accept_minutes);
            }
            else
            {
                error = null;
            }
        }
        else
        {
            error = null;
        }

        return error;
    }

    private boolean isMinutesValue(String value)
    {
        boolean result = false;
        // The suffix is exactly one space then "min", and the text before it must parse as a whole
        // int, so "-5 min" passes while "5.5 min", "10  min" or an out-of-range int fail.
        if (value.endsWith(" min"))
        {
            try
            {
                // Only whether parsing succeeds matters; the parsed number is discarded.
                Integer.parseInt(value.substring(0, value.length() - 4));
                result = true;
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    private boolean isNumeric(String str)
    {
        boolean result;
        try
        {
            // Double.parseDouble accepts decimals and exponent forms such as "1e1", and ignores
            // surrounding whitespace.
            Double.parseDouble(str);
            result = true;
        }
        catch (NumberFormatException e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Angle keys: an empty value shows the default label, "N min" shows a plural minutes text, and
     * anything else is shown in degrees ("18" becomes "18°"). Offset keys: empty or 0 shows on
     * time, positive shows late, negative shows early ("-2" as "2 minutes early"). Other keys go
     * to the superclass.
     */
    @Override
    protected void updateSummary(Preference pref, String value)
    {
        String key = pref.getKey();
        Resources res = getResources();
        // asr_method and highlat_method are bound in updateAngleSummaries but are not in this
        // list, so their summaries fall through to the superclass.
        List<String> keys = Arrays.asList("imsak_param", "fajr_angle", "dhuhr_minutes", "maghrib_param", "isha_param");
        if (keys.contains(key))
        {
            if (value.length() == 0)
            {
                pref.setSummary(R.string.label_default);
            }
            else if (value.endsWith(" min"))
            {
                // Removes each " min" before parsing, e.g. "10 min" gives 10; text with anything
                // non-numeric left over throws NumberFormatException.
                int minutes = Integer.parseInt(value.replace(" min", ""));
                String summary = "?";

                // minutes is passed twice: once to pick the plural form and once as the format
                // argument. fajr_angle has no branch here, so a minutes value for it keeps the
                // summary "?".
                if (key.equals("imsak_param"))
                {
                    summary = res.getQuantityString(R.plurals.imsak_minutes, minutes, minutes);
                }
                else if (key.equals("dhuhr_minutes"))
                {
                    summary = res.getQuantityString(R.plurals.dhuhr_minutes, minutes, minutes);
                }
                else if (key.equals("maghrib_param"))
                {
                    summary = res.getQuantityString(R.plurals.maghrib_minutes, minutes, minutes);
                }
                else if (key.equals("isha_param"))
                {
                    summary = res.getQuantityString(R.plurals.isha_minutes, minutes, minutes);
                }
                pref.setSummary(summary);
            }
            else
            {
                // Any other non-empty value is shown as degrees by appending the degree sign, e.g.
                // "18.5" becomes "18.5°".
                pref.setSummary(String.format("%1$s\u00B0", value));
            }
        }
        else
        {
            keys = Arrays.asList("imsak_offset", "fajr_offset", "sunrise_offset", "dhuhr_offset", "asr_offset", "maghrib_offset", "isha_offset", "midnight_offset");
            if (keys.contains(key))
            {
                if (value.length() == 0)
                {
                    pref.setSummary(R.string.pref_description_offset_on_time);
                }
                else
                {
                    // Offsets must be plain integers here; "5" picks the late plural with 5, "-2"
                    // the early plural with 2, and "0" keeps the on-time text set just below.
                    int minutes = Integer.parseInt(value);
                    String summary = getString(R.string.pref_description_offset_on_time);

                    if (minutes > 0)
                    {
                        summary = res.getQuantityString(R.plurals.pref_description_offset_late, minutes, minutes);
                    }
                    else if (minutes < 0)
                    {
                        // The sign is dropped so both the plural choice and the shown count are
                        // positive.
                        summary = res.getQuantityString(R.plurals.pref_description_offset_early, -minutes, -minutes);
                    }
                    pref.setSummary(summary);
                }
            }
            else
            {
                // Keys outside both lists, such as asr_method or calculation_method, are handled
                // by DelegatePreferenceActivity.
                super.updateSummary(pref, value);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setUpActionBar();
    }

    /**
     * Shows the home item as Up only when an action bar exists. Without one, nothing happens.
     */
    private void setUpActionBar()
    {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Preferences are added only after onCreate, including the action bar setup, has
        // completed.
        addPreferences();
    }

    private void addPreferences()
    {
        // In two-pane mode nothing is added here; the header list and its fragments supply the
        // preferences instead.
        if (isSinglePane(this))
        {

            // Calculation method
            addPreferencesFromResource(R.xml.pref_calc_basic);
            bindPreferenceSummary(findPreference("calculation_method"));

            // Method Adjustment category and its preferences
            PreferenceCategory methodAdjCategory = new PreferenceCategory(this);
            methodAdjCategory.setTitle(R.string.pref_header_calc_method_adjustment);
            methodAdjCategory.setSummary(R.string.pref_description_calc_method_adjustment);
            // Each category is appended to the root screen before its XML is inflated, so the
            // inflated items follow it and appear under its heading.
            getPreferenceScreen().addPreference(methodAdjCategory);

            addPreferencesFromResource(R.xml.pref_calc_method_adjustment);
            // Summaries are bound only after the matching resource is inflated, because
            // findPreference cannot find a key before then.
            updateAngleSummaries(getPreferenceManager());

            // Result Offset category and its preferences
            PreferenceCategory resultOffsetCategory = new PreferenceCategory(this);
            resultOffsetCategory.setTitle(R.string.pref_header_calc_result_offset);
            resultOffsetCategory.setSummary(R.string.pref_description_calc_result_offset);
            getPreferenceScreen().addPreference(resultOffsetCategory);

            addPreferencesFromResource(R.xml.pref_calc_result_offset);
            updateOffsetSummaries(getPreferenceManager());
        }
    }

    /**
     * Looks keys up through the given PreferenceManager rather than this activity, so any code
     * holding a manager for these preferences can bind them.
     */
    void updateAngleSummaries(PreferenceManager manager)
    {
        bindPreferenceSummary(manager.findPreference("imsak_param"));
        bindPreferenceSummary(manager.findPreference("fajr_angle"));
        bindPreferenceSummary(manager.findPreference("dhuhr_minutes"));
        bindPreferenceSummary(manager.findPreference("asr_method"));
        bindPreferenceSummary(manager.findPreference("maghrib_param"));
        bindPreferenceSummary(manager.findPreference("isha_param"));
        bindPreferenceSummary(manager.findPreference("highlat_method"));
    }

    void updateOffsetSummaries(PreferenceManager manager)
    {
        bindPreferenceSummary(manager.findPreference("imsak_offset"));
        bindPreferenceSummary(manager.findPreference("fajr_offset"));
        bindPreferenceSummary(manager.findPreference("sunrise_offset"));
        bindPreferenceSummary(manager.findPreference("dhuhr_offset"));
        bindPreferenceSummary(manager.findPreference("asr_offset"));
        bindPreferenceSummary(manager.findPreference("maghrib_offset"));
        bindPreferenceSummary(manager.findPreference("isha_offset"));
        bindPreferenceSummary(manager.findPreference("midnight_offset"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane()
    {
        // Amounts to extra-large on Honeycomb or later, the exact opposite of isSinglePane.
        return isXLargeTablet(this) && !isSinglePane(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target)
    {
        // Headers are loaded only in two-pane mode; on a single pane the list stays empty and
        // addPreferences fills the screen instead.
        if (!isSinglePane(this))
        {
            loadHeadersFromResource(R.xml.pref_calc_headers, target);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // Only these four fragment class names may be opened from a header; any other name is
        // refused.
        return PreferenceFragment.class.getName().equals(fragmentName) || BasicCalculationFragment.class.getName().equals(fragmentName) || ResultOffsetFragment.class.getName().equals(fragmentName) || MethodAdjustmentFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Up closes this activity instead of navigating to a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
