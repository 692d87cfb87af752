/*
 * Drives the list page of MainActivity through its year and month header rows and workout rows,
 * their totals and comparisons, and a workout row that expands to show its note. It also opens the
 * chart from a month row, filtered to that month, and uses the long-press menu to edit and delete.
 * Each row is rebuilt with the adapter's getView, so a check sees what the adapter shows now.
 * settle lets the pager's scroll finish by advancing the clock and drawing. The last check passes
 * an expanded row back as convertView after new data, to show that no note carries over from the
 * row it showed before.
 */
package pl.pb.jogger;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.PolishLocaleMonthNameFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
    }

    @Test
    public void listShowsPeriodsNewestFirstAndOpensTheChartOnAMonth() throws Exception {
        // Month indices are 0-based: 10 and 11 fall in the earlier year, 0 and 1 in the next.
        Fixtures.store(2013, 10, 20, 4f, 1440);
        Fixtures.store(2013, 11, 5, 6f, 2100);
        Fixtures.store(2013, 11, 20, 8f, 2880);
        Workout noted = Fixtures.workout(2014, 0, 10, 5f, 1500);
        noted.quickNote = "easy";
        Fixtures.db().saveWorkout(noted);
        Fixtures.store(2014, 0, 25, 10f, 3300);
        Workout feb = Fixtures.store(2014, 1, 3, 7f, 2200);
        MainActivity main = Fixtures.startMain();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.hint_list_click)));

        main.getActionBar().setSelectedNavigationItem(1);
        settle(main);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            rows.append(texts(row(list, i), R.id.list_year, R.id.list_month, R.id.list_date)).append('|');
        // Each year and month header comes before its workouts, newest first, so row 3 is
        // January's header and row 6 the earlier year's. January's pace is (1500 + 3300) s over 15
        // km = 320 s, December's (2100 + 2880) s over 14 km, about 355 s.
        assertEquals("2014|February|3. February 2014|January|25. January 2014|10. January 2014|"
                + "2013|December|20. December 2013|5. December 2013|November|20. November 2013|", rows.toString());
        // January against December: 15 km against 14, pace 5:20 against 5:55, 2 of 31 days
        assertEquals("15.0 +7 5:20 -9 2 6", texts(row(list, 3), R.id.list_dst_sum, R.id.list_dst_percentage,
                R.id.list_pace, R.id.list_pace_percentage, R.id.list_trainings, R.id.list_trainings_percentage));
        // The earlier year's header: 4 + 6 + 8 = 18 km over three workouts gives an average of
        // 6.0, and 1440 + 2100 + 2880 = 6420 s shows as 1:47:00.
        assertEquals("18.0 6.0 1:47:00", texts(row(list, 6), R.id.list_dst_sum, R.id.list_dst_avg, R.id.list_time_sum));

        // the workout with a note opens and closes
        tap(list, 5);
        // The row is rebuilt after the tap, and the noted workout's row shows its note and
        // extended part while open.
        assertEquals("easy", texts(row(list, 5), R.id.quick_note));
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.extendedLayout).getVisibility());
        // A second tap on the same row closes it again.
        tap(list, 5);
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.extendedLayout).getVisibility());

        // December's row: the chart summary counts its two workouts only
        tap(list, 7);
        settle(main);
        // Only the two December workouts count: 6 + 8 = 14 km, and the date range spans just their
        // days.
        assertEquals("2 14.00 5 Dec 2013 - 20 Dec 2013",
                texts(main.getWindow().getDecorView(), R.id.gs_trainings, R.id.gs_dst_sum, R.id.gs_data));

        // long press: Edit opens the add screen, Delete asks first
        main.getActionBar().setSelectedNavigationItem(1);
        settle(main);
        // Row 2 is the February workout, the newest; menu item 0 is Edit, and the intent carries
        // its database id.
        longPressAndPick(list, 2, 0);
        assertEquals(feb.id, shadowOf(main).getNextStartedActivity().getLongExtra("edit", 0));
        longPressAndPick(list, 2, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        // Six workouts were stored; the delete leaves five.
        assertEquals(5, Fixtures.db().list.size());
        // With its only workout gone, February's header disappears too, so January's header moves
        // up to row 1.
        assertEquals("2014 January", texts(row(list, 0), R.id.list_year) + " " + texts(row(list, 1), R.id.list_month));

        // a workout added above an open note: the row now open there shows no stale note
        tap(list, 3);
        // After the delete, the rows are the year, January, the later January workout and then, at
        // row 3, the noted one, now open.
        View open = row(list, 3);
        assertEquals("easy", texts(open, R.id.quick_note));
        // Dated later than both January workouts, this one takes row 2 and pushes the noted
        // workout down, so row 3 becomes a workout without a note.
        Fixtures.store(2014, 0, 28, 6f, 1900);
        main.onDataChange();
        // The old open view goes back in as convertView; an empty note shows that the adapter
        // rewrote it rather than keeping the recycled text.
        assertEquals("", texts(list.getAdapter().getView(3, open, list), R.id.quick_note));
    }

    @Test
    public void polishMonthNamesBecomeNominative() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, Calendar.JANUARY);
        // The filter is expected to turn the name Calendar gives for the Polish January into
        // "styczeń" and to pass an English name through unchanged.
        assertEquals("styczeń", PolishLocaleMonthNameFilter.filter(
                c.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("pl"))));
        assertEquals("January", PolishLocaleMonthNameFilter.filter("January"));
    }

    private static View row(ListView list, int pos) {
        // A null convertView makes every call build a fresh row from the adapter's current state.
        return list.getAdapter().getView(pos, null, list);
    }

    /** The texts of those of the ids that the view holds, joined by spaces. */
    private static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        // Ids missing from the view are skipped, so one call can ask for fields that only some
        // kinds of row have.
        for (int id : ids)
            if (v.findViewById(id) != null) b.append(' ').append(((TextView) v.findViewById(id)).getText());
        return b.toString().trim();
    }

    private static void tap(ListView list, int pos) {
        // The click goes through the ListView's item listener with the adapter's id; idle then
        // runs whatever the listener posted.
        list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
        Fixtures.idle();
    }

    private static void longPressAndPick(ListView list, int pos, int item) {
        // The child index is the adapter position minus the first visible position. The context
        // menu shows as an AlertDialog list, and its item is picked by index.
        list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition()));
        Fixtures.idle();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(menu.getChildAt(item), item, menu.getAdapter().getItemId(item));
        Fixtures.idle();
    }

    /** The pager scrolls only when drawn: let its time pass, draw the last step and the settling. */
    private static void settle(MainActivity main) {
        Fixtures.idle();
        // Advancing the clock by a second lets the pager's scroll animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
        decor.draw(new Canvas(frame));
        Fixtures.idle();
    }
}
