/*
 * Checks the chart page's summary against totals computed from the stored workouts while the
 * viewport is dragged, zoomed from the menu, shown in landscape or left without data. Each test
 * resets the app's static state, stores workouts through Fixtures, then starts MainActivity and
 * waits for its background start before it reads any view. assertSummary recomputes distance,
 * time, calories, pace and the date range for an inclusive index range of the stored list. A
 * summary matches only if the chart covers exactly that range.
 */
package pl.pb.jogger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.widgets.graphview.GraphView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /**
     * Filled by store12 in storing order, which is also date order: index 0 is the oldest workout
     * and 11 the newest, and assertSummary addresses workouts by these indices.
     */
    private final List<Workout> stored = new ArrayList<Workout>();

    @Before
    public void setUp() throws Exception {
        // Static singletons and preferences survive between Robolectric tests; without this reset
        // a test would see the previous test's database and viewport.
        Fixtures.newProcess();
    }

    /** 12 workouts, four a month from January to March 2014, oldest first. */
    private void store12() {
        // Example: i = 5 gives month index 1, day 3 + 1 * 7 = 10, distance 3 + 0 * 1.5 = 3 km and
        // 3 * 325 = 975 s, so the pace grows by 5 s/km from one workout to the next.
        for (int i = 0; i < 12; i++) {
            float km = 3f + (i % 5) * 1.5f;
            stored.add(Fixtures.store(2014, i / 4, 3 + (i % 4) * 7, km, (int) (km * (300 + i * 5))));
        }
    }

    @Test
    public void summaryFollowsScrollAndZoom() throws Exception {
        store12();
        // commit writes synchronously, so the activity started next already reads a viewport size
        // of 5.
        PreferenceManager.getDefaultSharedPreferences(Fixtures.context()).edit()
                .putInt("GRAPH_VIEWPORT_SIZE", 5).commit();
        MainActivity main = Fixtures.startMain();
        // opens on the newest six
        assertSummary(main, 6, 11);

        // a drag to the right shows older workouts, and the pager stays on the chart
        int[] at = new int[2];
        main.findViewById(R.id.graph).getLocationInWindow(at);
        // The touch starts 10 px inside the chart's left edge and 100 px down, in window
        // coordinates because the events go to the activity, not to the chart view.
        float x = at[0] + 10, y = at[1] + 100;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 px, 20 ms apart, carry the finger 300 px to the right; the up event
        // lands there at 220 ms.
        for (int i = 1; i <= 10; i++)
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + i * 30, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + 300, y, 0));
        Fixtures.idle();
        // Page 0 is the chart: had the pager taken the horizontal drag, it would have moved to the
        // list page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertSummary(main, 0, 5);

        // zoom 5: size 10, newest again
        shadowOf(main).clickMenuItem(R.id.menu_zoom_5);
        // The menu's work is posted to the main looper; idle runs it before the summary is read.
        Fixtures.idle();
        assertSummary(main, 1, 11);

        // zoom 9: all
        shadowOf(main).clickMenuItem(R.id.menu_zoom_9);
        Fixtures.idle();
        assertSummary(main, 0, 11);
    }

    @Test
    public void everyWorkoutShowsUntilAZoomAndWithinTheLastDays() throws Exception {
        // a first start without workouts, paused (as for the add screen), saves its viewport
        ActivityController<MainActivity> empty = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.awaitStart(empty.get());
        // Pausing lets the empty activity save its viewport before any workout exists; the next
        // start must still count all five workouts.
        empty.pause();
        // Each workout is 5 km in 1500 s, dated relative to today, so the oldest, 25 days back,
        // stays inside a 31-day window whenever the test runs.
        for (int daysAgo : new int[] {25, 18, 11, 6, 1}) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -daysAgo);
            Fixtures.store(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 5f, 1500);
        }
        MainActivity main = Fixtures.startMain();
        assertEquals("5", text(main, R.id.gs_trainings));
        // 31 days: every workout lies within
        shadowOf(main).clickMenuItem(R.id.menu_zoom_2);
        Fixtures.idle();
        assertEquals("5", text(main, R.id.gs_trainings));
    }

    private void assertSummary(MainActivity main, int first, int last) {
        float km = 0;
        int seconds = 0, kcal = 0;
        // The range is inclusive: assertSummary(main, 6, 11) sums six workouts and expects "6"
        // trainings.
        for (int i = first; i <= last; i++) {
            km += stored.get(i).distance;
            seconds += stored.get(i).time;
            kcal += stored.get(i).calories;
        }
        SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy");
        assertEquals(f.format(stored.get(first).date.getTime()) + " - "
                + f.format(stored.get(last).date.getTime()), text(main, R.id.gs_data));
        // String.format uses the default locale, so the expected text has that locale's decimal
        // separator.
        assertEquals(String.format("%.2f", km), text(main, R.id.gs_dst_sum));
        assertEquals("" + (last - first + 1), text(main, R.id.gs_trainings));
        // Pace comes from the totals, not from an average of per-workout paces: total seconds over
        // total km, turned into Util's database form and then into text.
        assertEquals(Util.getPace(Util.getPaceForDb(km, seconds)), text(main, R.id.gs_pace));
        assertEquals("" + kcal, text(main, R.id.gs_cal_sum));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsChartWithoutSummary() throws Exception {
        store12();
        MainActivity main = Fixtures.startMain();
        // The chart is the first child of the graph container; a height above zero shows that the
        // landscape layout laid it out.
        View chart = ((ViewGroup) main.findViewById(R.id.graph)).getChildAt(0);
        assertTrue(chart instanceof GraphView && chart.getHeight() > 0);
        // Null means the landscape layout has no view with the summary's date id.
        assertNull(main.findViewById(R.id.gs_data));
    }

    @Test
    public void noWorkoutsGiveAnEmptyChart() throws Exception {
        MainActivity main = Fixtures.startMain();
        View chart = ((ViewGroup) main.findViewById(R.id.graph)).getChildAt(0);
        // Bitmap.createBitmap throws for a zero width or height, so this line also requires the
        // empty chart to be laid out; the draw must then pass with no data points.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("", text(main, R.id.gs_data));
    }
}
