/*
 * Feeds Statistics five workouts from January 2013, December 2013 and January 2014. It then checks
 * per-month and per-year totals, month-to-month change across a year boundary, and the share of a
 * period's days that hold training.
 */
package pl.pb.jogger.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.pb.jogger.Fixtures;
import pl.pb.jogger.database.model.Stats;
import pl.pb.jogger.database.model.Workout;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Statistics stats;

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
        // Months are zero-based as in Calendar, so 0 is January and 11 December; each entry gives
        // distance in km and time in seconds.
        List<Workout> l = new ArrayList<Workout>();
        l.add(Fixtures.workout(2013, 0, 15, 3f, 1080));
        l.add(Fixtures.workout(2013, 11, 5, 6f, 2100));
        l.add(Fixtures.workout(2013, 11, 20, 8f, 2880));
        l.add(Fixtures.workout(2014, 0, 10, 5f, 1500));
        l.add(Fixtures.workout(2014, 0, 25, 10f, 3300));
        stats = Statistics.getInstance();
        stats.dispatchWorkouts(l);
    }

    @Test
    public void periodKeysSeparateYearsAndMonths() {
        // January 2014 holds neither January 2013 nor December 2013
        Stats jan = stats.getStats(Calendar.MONTH, 0, 2014);
        // January 2014 holds 5 + 10 = 15 km on two days.
        assertEquals(2, jan.training_days);
        assertEquals(15f, jan.distacne_sum, 0.001);
        assertEquals(1, stats.getStats(Calendar.MONTH, 0, 2013).training_days);
        assertEquals(3, stats.getStats(Calendar.YEAR, 2013, 2013).training_days);
        // 2013 adds up to 3 + 6 + 8 = 17 km.
        assertEquals(17f, stats.getStats(Calendar.YEAR, 2013, 2013).distacne_sum, 0.001);
    }

    @Test
    public void januaryIsComparedWithDecemberOfTheYearBefore() {
        Stats dec = stats.getStats(Calendar.MONTH, 11, 2013);
        Stats jan = stats.getStats(Calendar.MONTH, 0, 2014);
        // 15 km against 14, pace 320 s/km against 4980 / 14
        assertEquals(1f / 14, jan.distacne_sum_change_percent, 0.0001);
        // January's 1500 + 3300 = 4800 s over 15 km gives 320 s/km. The change is the plain
        // difference from December's pace, and the percent divides that difference by December's
        // pace.
        assertEquals(320 - dec.pace_avg, jan.pace_avg_change);
        assertEquals((320f - dec.pace_avg) / dec.pace_avg, jan.pace_avg_change_percent, 0.0001);
        // November 2013 has no workouts: December keeps no change
        assertEquals(0f, dec.distacne_sum_change_percent, 0);
        assertEquals(0, dec.pace_avg_change);
    }

    @Test
    public void percentOfDaysCountsThePeriodsOwnDays() {
        // three days in a row in February 2023, as stored (the chart summary reads the database)
        for (int d = 10; d <= 12; d++) Fixtures.store(2023, 1, d, 5f, 1500);
        // The divisor is the number of days in that period: 28 for February 2023, a non-leap year,
        // and 365 for the whole year.
        assertEquals(3f / 28, stats.getStats(Calendar.MONTH, 1, 2023).training_days_percent, 1e-6);
        assertEquals(3f / 365, stats.getStats(Calendar.YEAR, 2023, 2023).training_days_percent, 1e-6);
        // the span counts its first and last day
        assertEquals(1f, stats.getStatisticsForIds(0, 2).training_days_percent, 1e-6);
        assertEquals(1f, stats.getStatisticsForIds(1, 1).training_days_percent, 1e-6);
    }
}
