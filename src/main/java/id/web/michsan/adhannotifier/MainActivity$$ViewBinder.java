/*
 * Fills MainActivity's pager field from the layout's pager view when ButterKnife binds the
 * activity. findRequiredView throws if that view is missing, and unbind clears the field.
 */
package id.web.michsan.adhannotifier;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder implements ButterKnife.ViewBinder<MainActivity> {
  @Override
  public void bind(ButterKnife.Finder finder,
      final MainActivity target, Object source) {
    target.mViewPager = finder.castView(finder.findRequiredView(
        source, R.id.pager, "field 'mViewPager'"), R.id.pager,
        "field 'mViewPager'");
  }

  @Override public void unbind(MainActivity target) {
    target.mViewPager = null;
  }
}
