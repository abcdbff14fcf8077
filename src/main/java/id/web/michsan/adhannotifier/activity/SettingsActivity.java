package id.web.michsan.adhannotifier.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.view.AudioPickerPreference;

import java.util.List;

/**
 * A {@link android.preference.PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity extends DelegatePreferenceActivity

{
    /**
     * In two-pane mode, the page shown beside the headers; null in the single list.
     */
    private PreferenceFragment shownPage;

    /**
     * The masked screen-size bucket is compared with XLARGE, so only extra-large screens qualify.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Headers need API 11, so older devices and smaller screens use the single list.
     */
    private static boolean isSinglePane(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
    }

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

    /**
     * Single-pane only. Each category is added before its XML so that its preferences appear after
     * the heading. The audio pickers are attached last, once pref_general is on the screen.
     */
    private void addPreferences()
    {
        if (isSinglePane(this))
        {
            // General category and its preferences
            addPreferencesFromResource(R.xml.pref_general);

            // Calculation category and its preferences
            PreferenceCategory calculationCategory = new PreferenceCategory(this);
            calculationCategory.setTitle(R.string.pref_header_calculation);
            getPreferenceScreen().addPreference(calculationCategory);

            addPreferencesFromResource(R.xml.pref_calculation);

            // Advanced category and its preferences
            PreferenceCategory advancedCategory = new PreferenceCategory(this);
            advancedCategory.setTitle(R.string.pref_header_advanced);
            getPreferenceScreen().addPreference(advancedCategory);

            addPreferencesFromResource(R.xml.pref_advanced);

            // Request codes 1 and 2 keep the two pickers' results apart.
            initAudioPicker(findPreference("recitation_all"), this, 1);
            initAudioPicker(findPreference("recitation_fajr"), this, 2);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // True only on xlarge screens running API 11 or newer.
        return isXLargeTablet(this) && !isSinglePane(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        if (!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * Only these fragment class names may be launched from headers.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || AdvancedPreferenceFragment.class.getName().equals(fragmentName)
                || CalculationPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * The preference must be an AudioPickerPreference, otherwise the cast throws. A null
     * preference makes the call throw.
     */
    static void initAudioPicker(Preference preference, Activity activity, int requestCode)
    {
        ((AudioPickerPreference) preference).attach(activity, requestCode);
    }

    private static void forwardAudioResult(Preference preference, int requestCode, int resultCode, Intent data)
    {
        ((AudioPickerPreference) preference).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        shownPage = (PreferenceFragment) fragment;
    }

    /**
     * Forwards results to the audio picker preferences
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both pickers receive every result together with its request code. In two-pane mode they
        // are the shown page's preferences, not this activity's.
        super.onActivityResult(requestCode, resultCode, data);
        PreferenceScreen screen = shownPage != null ? shownPage.getPreferenceScreen() : getPreferenceScreen();
        forwardAudioResult(screen.findPreference("recitation_all"), requestCode, resultCode, data);
        forwardAudioResult(screen.findPreference("recitation_fajr"), requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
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

    /**
     * This fragment shows calculation - basic preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CalculationPreferenceFragment extends PreferenceFragment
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

    /**
     * This fragment shows advanced preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AdvancedPreferenceFragment extends PreferenceFragment {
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
}
