/*
 * Butter Knife binder for CalculationSummaryActivity: bind finds the view with id content in the
 * given source and stores it in mSummaryView, failing if it is absent; unbind clears the field.
 */
package id.web.michsan.adhannotifier.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import id.web.michsan.adhannotifier.R;

// Generated code from Butter Knife. Do not modify!
public class CalculationSummaryActivity$$ViewBinder implements ViewBinder<CalculationSummaryActivity> {
  @Override public void bind(Finder finder, final CalculationSummaryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mSummaryView'");
    target.mSummaryView = finder.castView(view, R.id.content, "field 'mSummaryView'");
  }

  @Override public void unbind(CalculationSummaryActivity target) {
    target.mSummaryView = null;
  }
}
