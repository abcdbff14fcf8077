/*
 * Serves a fixed array of fragments to a ViewPager by position. Position 0 is titled timetable and
 * every other position qibla. setFragments must be called before the adapter is attached, because
 * getItem and getCount read the array.
 */
package id.web.michsan.adhannotifier;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TabPagerAdapter extends FragmentPagerAdapter {

  private Fragment[] fragments;
  final MainActivity activity;

  public TabPagerAdapter(MainActivity activity, FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }

  @Override public Fragment getItem(int position) {
    return fragments[position];
  }

  @Override public int getCount() {
    return fragments.length;
  }

  @Override public CharSequence getPageTitle(int position) {
    if (position == 0)
      return activity.getString(R.string.timetable);
    else
      return activity.getString(R.string.qibla);
  }

  /**
   * The varargs array is stored as passed, and its order sets the tab positions.
   */
  public void setFragments(Fragment... fragments) {
    this.fragments = fragments;
  }
}
