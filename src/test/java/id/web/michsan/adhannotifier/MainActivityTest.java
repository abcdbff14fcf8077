/*
 * Starts MainActivity with Robolectric and checks that its tab strip holds exactly two tabs: the
 * timetable first and the qibla second, with titles taken from the string resources.
 */
package id.web.michsan.adhannotifier;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test public void startsWithTimetableAndQiblaTabs() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tab);
    assertEquals(2, tabs.getTabCount());
    assertEquals(activity.getString(R.string.timetable), tabs.getTabAt(0).getText());
    assertEquals(activity.getString(R.string.qibla), tabs.getTabAt(1).getText());
  }
}
