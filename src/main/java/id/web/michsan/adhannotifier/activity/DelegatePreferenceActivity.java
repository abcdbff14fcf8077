/*
 * Gives a PreferenceActivity the AppCompat toolbar by routing content views, menus, titles and
 * lifecycle events to an AppCompatDelegate that is created on first use. Subclasses call
 * bindPreferenceSummary for each preference whose summary should show its value. One shared
 * PreferenceChangeHandler then calls back into validatePreferenceValue. On success it calls
 * updateSummary, and for a rejected value it calls showInvalidInputDialog. Subclasses override
 * validatePreferenceValue to reject input.
 */
package id.web.michsan.adhannotifier.activity;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import id.web.michsan.adhannotifier.R;

public abstract class DelegatePreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;
    /**
     * One handler serves every bound preference; it holds this activity so it can reach the
     * validation, summary and dialog methods.
     */
    private Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed and the delegate created before super.onCreate, so
        // views inflated from then on get their AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes through the delegate so it can build its own decor, including the toolbar,
        // around the layout; the framework version would bypass that.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Created lazily because the lifecycle overrides and getSupportActionBar may be called before
     * any other setup has run; a null AppCompatCallback is passed.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /**
     * Attaches the shared listener and at once shows the stored value, read as a String with ""
     * when unset, so the summary is right before any change. The stored value must be a String.
     */
    protected void bindPreferenceSummary(Preference prefs) {
        prefs.setOnPreferenceChangeListener(changeListener);
        updateSummary(prefs,
                PreferenceManager.getDefaultSharedPreferences(prefs.getContext()).getString(prefs.getKey(), ""));
    }

    /**
     * Returns an error message when the value is invalid, or null to accept it.
     */
    protected String validatePreferenceValue(String key, String value, Preference preference) {
        // The base class accepts every value, so PreferenceChangeHandler blocks a change only when
        // a subclass override returns a message.
        return null;
    }

    /**
     * A ListPreference shows the label rather than the stored value: if "isna" is at index 1,
     * entries[1] is shown. A value outside the entry values, such as the "" default, gives index
     * -1 and clears the summary. Other preferences show the raw string.
     */
    protected void updateSummary(Preference preference, String value) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(value);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
        } else {
            preference.setSummary(value);
        }
    }

    /**
     * Package-private so that PreferenceChangeHandler can show the rejection message; the OK
     * button has no listener and only dismisses the dialog.
     */
    void showInvalidInputDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.invalid_input);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
