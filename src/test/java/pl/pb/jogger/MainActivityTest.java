package pl.pb.jogger;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pb.jogger.database.model.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
    }

    @Test
    public void startShowsDropdownChartAndList() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        Fixtures.store(2014, 2, 10, 10f, 3300);

        MainActivity main = Fixtures.startMain();

        ActionBar bar = main.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(2, bar.getNavigationItemCount());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        // chart page: its summary counts both workouts
        assertEquals("2", ((TextView) main.findViewById(R.id.gs_trainings)).getText().toString());
        assertEquals(String.format("%.2f", 15f),
                ((TextView) main.findViewById(R.id.gs_dst_sum)).getText().toString());

        // list page: year, month and the two workouts, newest first
        bar.setSelectedNavigationItem(1);
        Fixtures.idle();
        assertEquals(1, pager.getCurrentItem());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        Workout newest = (Workout) list.getAdapter().getItem(2);
        assertEquals(10f, newest.distance, 0.001);
        assertTrue(list.getAdapter().getItem(3) instanceof Workout);
    }
}
