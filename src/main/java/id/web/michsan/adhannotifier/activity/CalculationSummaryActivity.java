/*
 * Read-only digest of the current calculation settings. onCreate sets the layout, lets Butter
 * Knife fill mSummaryView, then populateSummary loads a PrayerSettings, writes it as simple HTML
 * and renders that into the view. The bind must come before populateSummary, or the field is still
 * null.
 */
package id.web.michsan.adhannotifier.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import id.web.michsan.praytimes.Prayer;
import id.web.michsan.praytimes.PrayerAdjustment;
import id.web.michsan.adhannotifier.R;
import id.web.michsan.adhannotifier.prayer.PrayerSettings;
import id.web.michsan.adhannotifier.prayer.PrayerSettingsLoader;

public class CalculationSummaryActivity extends AppCompatActivity
{
    @Bind(R.id.content)
    TextView mSummaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculation_summary);
        ButterKnife.bind(this);

        setUpActionBar();
        populateSummary();
    }


    private void populateSummary()
    {
        // Settings are read once per onCreate, so the text does not change until the activity is
        // created again.
        PrayerSettings settings = new PrayerSettingsLoader(this).loadSettings();
        StringBuilder sb = new StringBuilder();
        // Sections appear in this order: method name, per-prayer method adjustments, the three
        // optional methods, then per-prayer minute offsets.
        sb.append("<h2>" + getResources().getString(R.string.calculation_method) + "</h2>");
        sb.append("<p>" + settings.getMethod().getName() + "</p>");
        sb.append("<h2>" + getResources().getString(R.string.pref_header_calc_method_adjustment) + "</h2>");
        for (Prayer prayer : settings.getTimeAdjustments().keySet()) {
            PrayerAdjustment adjustment = settings.getTimeAdjustments().get(prayer);
            // type 1 is an angle, any other type is in minutes
            String value = adjustment.getType() == 1
                    ? adjustment.getValue() + " °"
                    : adjustment.getValue() + " min";
            sb.append("<div>" + prayer + ": " + value + "</div>");
        }
        // Each optional setting gets a paragraph only when it is non-null; otherwise it is left
        // out of the text.
        if (settings.getAsrFactor() != null)
            sb.append("<p>" + getResources().getString(R.string.asr_factor) + ": " + settings.getAsrFactor() + "</p>");

        if (settings.getMidnightMethod() != null)
            sb.append("<p>" + getResources().getString(R.string.midnight_method) + ": " + settings.getMidnightMethod() + "</p>");

        if (settings.getHighLatitudeMethod() != null)
            sb.append("<p>" + getResources().getString(R.string.highlat) + ": " + settings.getHighLatitudeMethod() + "</p>");

        sb.append("<h2>" + getResources().getString(R.string.pref_header_calc_result_offset) + "</h2>");
        for (Prayer prayer : settings.getMinuteAdjustments().keySet()) {
            Integer value = settings.getMinuteAdjustments().get(prayer);
            // Offsets always carry a min suffix, e.g. a value of -2 shows as "-2 min".
            sb.append("<div>" + prayer + ": " + value + " min</div>");
        }

        // Html.fromHtml turns the tags into styled text, so the h2 lines appear as headings and
        // each div as its own line.
        mSummaryView.setText(Html.fromHtml(sb.toString()));
    }

    private void setUpActionBar() {
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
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
}
