/*
 * Forwards each click to the target TimetableFragment's showDialogToUseAutoDetectLocation; the
 * DebouncingOnClickListener base filters rapid repeat clicks, so doClick is overridden instead of
 * onClick.
 */
package id.web.michsan.adhannotifier.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AutoDetectClickListener extends DebouncingOnClickListener {
    final TimetableFragment$$ViewBinder binder;
    final TimetableFragment target;

    AutoDetectClickListener(TimetableFragment$$ViewBinder binder, TimetableFragment target) {
        this.binder = binder;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.showDialogToUseAutoDetectLocation();
    }
}
