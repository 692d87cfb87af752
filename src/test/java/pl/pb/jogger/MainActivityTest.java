/*
 * Checks MainActivity's start: list navigation in the action bar, and a two-page pager that holds
 * the chart summary and the workout list. It also checks that menu taps made while the background
 * start is still running neither break the start nor block opening the settings. The second test
 * holds the start's AsyncTask runnable in a list and runs it by hand afterwards.
 */
package pl.pb.jogger;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.pb.jogger.database.model.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The dropdown has one item for each pager page.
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
        // One year header, one month header and two workouts, since both workouts fall in the same
        // month.
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 is the first workout row, the newest one, 10 km.
        Workout newest = (Workout) list.getAdapter().getItem(2);
        assertEquals(10f, newest.distance, 0.001);
        assertTrue(list.getAdapter().getItem(3) instanceof Workout);
    }

    @Test
    public void zoomWhileTheStartLoadsIsIgnoredAndSettingsStillOpen() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        // the background start is held back, as on a slow phone
        final List<Runnable> held = new ArrayList<Runnable>();
        // Runnables are queued instead of run, so the background start stays unfinished until the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                held.add(r);
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The zoom arrives before any data is loaded; the test expects it to be ignored rather
        // than to throw.
        shadowOf(main).clickMenuItem(R.id.menu_zoom_1);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first held runnable is run as the start's task; after it, awaiting the start must
        // still load the one stored workout.
        held.remove(0).run();
        Screens.awaitStart(main);
        assertEquals("1", ((TextView) main.findViewById(R.id.gs_trainings)).getText().toString());
    }
}
