/*
 * Looks up a city name for a Location on a background thread through fragment.findCityName, then
 * on the UI thread shows it in the fragment's mCityText or hides that view when the lookup returns
 * null.
 */
package id.web.michsan.adhannotifier.fragment;

import android.location.Location;
import android.os.AsyncTask;
import android.view.View;

class CityLookupTask extends AsyncTask<Location, Void, String> {
    final TimetableFragment fragment;

    CityLookupTask(TimetableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Location[] params) {
        return lookupCity(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showCity(result);
    }

    protected String lookupCity(Location... params) {
        // Only the first Location passed to execute is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        return fragment.findCityName(params[0]);
    }

    protected void showCity(String cityName) {
        if (cityName != null) {
            // The char plus String gives a String, so a result of Bandung is shown as @Bandung.
            fragment.mCityText.setText('@' + cityName);
            fragment.mCityText.setVisibility(View.VISIBLE);
        }
        else {
            fragment.mCityText.setVisibility(View.GONE);
        }
    }
}
