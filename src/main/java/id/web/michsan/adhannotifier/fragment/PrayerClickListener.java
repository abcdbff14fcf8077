/*
 * Each instance is tied to one Prayer; a click opens the fragment's precaution input for that
 * prayer, so one listener is needed per prayer row.
 */
package id.web.michsan.adhannotifier.fragment;

import android.view.View;

import id.web.michsan.praytimes.Prayer;

class PrayerClickListener implements View.OnClickListener {
    final TimetableFragment fragment;
    final Prayer prayer;

    PrayerClickListener(TimetableFragment fragment, Prayer prayer) {
        this.fragment = fragment;
        this.prayer = prayer;
    }

    @Override
    public void onClick(View v) {
        fragment.showPrecautionInput(prayer);
    }
}
