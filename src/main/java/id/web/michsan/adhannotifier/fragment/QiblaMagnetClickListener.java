/*
 * Hands a debounced click on to QiblaFragment.onMagnetViewClicked.
 */
package id.web.michsan.adhannotifier.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * One debounced click runs the click handler.
 */
class QiblaMagnetClickListener extends DebouncingOnClickListener {
    final QiblaFragment$$ViewBinder binder;
    final QiblaFragment fragment;

    QiblaMagnetClickListener(QiblaFragment$$ViewBinder binder, QiblaFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // The clicked view is dropped because onMagnetViewClicked takes no arguments.
        fragment.onMagnetViewClicked();
    }
}
