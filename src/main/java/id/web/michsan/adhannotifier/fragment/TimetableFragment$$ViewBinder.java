/*
 * Connects TimetableFragment's view fields and click handlers to the views of an inflated layout
 * through ButterKnife's Finder. bind looks up each id in source, casts the view to the field's
 * type and stores it, and attaches listener objects to the cache location and alarm buttons.
 * unbind sets the same fields back to null. The description strings name the field or method and
 * are passed to the Finder for its error messages.
 */
package id.web.michsan.adhannotifier.fragment;

import android.view.View;

import butterknife.ButterKnife;

import id.web.michsan.adhannotifier.R;

public class TimetableFragment$$ViewBinder implements ButterKnife.ViewBinder<TimetableFragment> {

  public TimetableFragment$$ViewBinder() {
  }

  @Override
  public void bind(final ButterKnife.Finder finder, final TimetableFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, so the layout must contain every
    // id bound here.
    view = finder.findRequiredView(source, R.id.hijri_date_text, "field 'mHijriDateText'");
    target.mHijriDateText = finder.castView(view, R.id.hijri_date_text, "field 'mHijriDateText'");
    view = finder.findRequiredView(source, R.id.city_text, "field 'mCityText'");
    target.mCityText = finder.castView(view, R.id.city_text, "field 'mCityText'");
    view = finder.findRequiredView(source, R.id.cache_loc_button, "field 'mWarningCacheLocationBtn' and method 'showDialogToUseAutoDetectLocation'");
    target.mWarningCacheLocationBtn = finder.castView(view, R.id.cache_loc_button, "field 'mWarningCacheLocationBtn'");
    // This view gets both a field and an AutoDetectClickListener that holds this binder and the
    // target.
    view.setOnClickListener(new AutoDetectClickListener(this, target));
    view = finder.findRequiredView(source, R.id.prayer_times_layout, "field 'mPrayerTimesLayout'");
    target.mPrayerTimesLayout = finder.castView(view, R.id.prayer_times_layout, "field 'mPrayerTimesLayout'");
    view = finder.findRequiredView(source, R.id.humanized_time_text, "field 'mHumanizedTimeText'");
    target.mHumanizedTimeText = finder.castView(view, R.id.humanized_time_text, "field 'mHumanizedTimeText'");
    view = finder.findRequiredView(source, R.id.background_holder, "field 'mBackgroundHolder'");
    target.mBackgroundHolder = finder.castView(view, R.id.background_holder, "field 'mBackgroundHolder'");
    view = finder.findRequiredView(source, R.id.scrollview_timetable, "field 'mTimetableScrollView'");
    // No castView is needed here because the field type is plain View.
    target.mTimetableScrollView = view;
    // The alarm button only gets a listener and has no field, so unbind has nothing of it to
    // clear.
    view = finder.findRequiredView(source, R.id.alarm_button, "method 'showPrecautionAlarm'");
    view.setOnClickListener(new PrecautionClickListener(this, target));
  }

  @Override
  public void unbind(TimetableFragment target) {
    // Only the fields are cleared; the click listeners set in bind stay on their views.
    target.mHijriDateText = null;
    target.mCityText = null;
    target.mWarningCacheLocationBtn = null;
    target.mPrayerTimesLayout = null;
    target.mHumanizedTimeText = null;
    target.mBackgroundHolder = null;
    target.mTimetableScrollView = null;
  }
}
