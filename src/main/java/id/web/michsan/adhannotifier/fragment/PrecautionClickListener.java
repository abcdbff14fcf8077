/*
 * Forwards each click to the target TimetableFragment's showPrecautionAlarm; the
 * DebouncingOnClickListener base filters rapid repeat clicks, so doClick is overridden instead of
 * onClick.
 */
package id.web.michsan.adhannotifier.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PrecautionClickListener extends DebouncingOnClickListener {
    final TimetableFragment$$ViewBinder binder;
    final TimetableFragment target;

    PrecautionClickListener(TimetableFragment$$ViewBinder binder, TimetableFragment target) {
        this.binder = binder;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.showPrecautionAlarm();
    }
}
