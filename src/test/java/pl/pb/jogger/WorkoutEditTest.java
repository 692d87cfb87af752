/*
 * Drives AddWorkoutActivity through adding, editing and deleting workouts. Distance and time are
 * set with rulers dragged by raw touch events and with a typed distance dialog, the date with a
 * dialog's DatePicker, and the other fields with spinners. Each edit is then saved or cancelled
 * from the menu and checked in the database, the toasts and the main screen. setUp runs AsyncTasks
 * synchronously, so a ruler's snap is computed at once and its result is posted to the main looper
 * for Fixtures.idle. Editing starts from a long press on list row 2, and each return to the main
 * screen builds a new MainActivity whose start must be awaited.
 */
package pl.pb.jogger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.hintactivities.HintAddActivity;
import pl.pb.jogger.utils.Util;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkoutEditTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
        // the rulers' snap tasks run at once, their results on idle()
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                r.run();
            }
        });
    }

    @Test
    public void addStoresTheEnteredValuesAndIsTheNextTemplate() throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Fixtures.context());
        // With this flag set, the add screen starts its hint; the test dismisses it and expects
        // the flag to be cleared.
        sp.edit().putBoolean("HINT_ADD", true).commit();
        MainActivity main = Fixtures.startMain();
        shadowOf(main).clickMenuItem(R.id.menu_add_workout);
        AddWorkoutActivity add = Fixtures.startNext(main);
        // the first time the hint comes on top; its button stores that it was seen
        Activity hint = Fixtures.startNext(add);
        assertTrue(hint instanceof HintAddActivity);
        hint.findViewById(R.id.h_bt).performClick();
        assertFalse(sp.getBoolean("HINT_ADD", true));
        // no workout yet: the defaults
        assertEquals(String.format("%.2f km", 5f), text(add, R.id.distance_value));
        // With no stored workout to start from, the time shows 27 minutes.
        assertEquals("00:27:00", text(add, R.id.time_value));

        // an empty entry keeps the ruler's value; one below 1 is kept as typed
        typeDistance(add, "");
        assertEquals(String.format("%.2f km", 5f), text(add, R.id.distance_value));
        // "0,5" uses a comma as the decimal mark, and 0.5 is shown as typed.
        typeDistance(add, "0,5");
        assertEquals(String.format("%.2f km", 0.5f), text(add, R.id.distance_value));
        // held below the 0.1 floor, the label already shows the floor
        hold(add, R.id.distance_picker, 126); // 280 px a unit
        assertEquals(String.format("%.2f km", 0.1f), text(add, R.id.distance_value));
        // The typed 7.456 sets the distance although the earlier hold was never released, and the
        // saved values below depend on it.
        typeDistance(add, "7,456");
        // A move to the left raises the value: 140 / 70 = 2 minutes, so 27 becomes 29.
        drag(add, R.id.minutesPicker1, -140); // 70 px a minute
        // 216 / 45 = 4.8 s, snapped to 5, gives 29:05, which is 1745 s.
        drag(add, R.id.secondsPicker1, -216); // 45 px a second: 4.8 s, snapped to the nearest
        assertEquals("00:29:05", text(add, R.id.time_value));
        // Calories and pace on screen use the typed 7.456 km, not the two-decimal value that is
        // stored later.
        assertEquals("" + Util.getCalories(7.456f, 1745), text(add, R.id.cal_value));
        assertEquals(Util.getPace(7.456f, 1745), text(add, R.id.pace_value));
        // DatePicker months are 0-based: 4 is the fifth month, which day() encodes as 20140420.
        openDateDialog(add).updateDate(2014, 4, 20);
        press(BUTTON_POSITIVE);
        select(add, R.id.spinner_exhausting, 4);
        select(add, R.id.spinner_timeofday, 3);
        shadowOf(add).clickMenuItem(R.id.menu_save);

        assertEquals("Workout saved", ShadowToast.getTextOfLatestToast());
        Workout w = stored(1).get(0);
        // The stored distance keeps two decimals, so 7.456 becomes 7.46.
        assertEquals(7.46f, w.distance, 0.0001);
        assertEquals(1745, w.time);
        assertEquals(Util.getCalories(7.456f, 1745), w.calories);
        assertEquals(Util.getPaceForDb(7.456f, 1745), w.pace_mpk);
        assertEquals(20140420, day(w.date));
        assertEquals(4, w.exhausting);
        assertEquals(3, w.time_of_day);
        // An empty note field is stored as null, not as an empty string.
        assertNull(w.quickNote);

        // up to the main screen: chart and list show it, and the next add starts from it
        assertTrue(add.isFinishing());
        // Saving finished the add screen and asked for the main screen; startNext builds that
        // activity.
        MainActivity back = Fixtures.startNext(add);
        Screens.awaitStart(back);
        assertEquals("1", text(back, R.id.gs_trainings));
        // Row 2 is the only workout, after its year and month headers, and its adapter id is its
        // database id.
        assertEquals(w.id, listPage(back).getAdapter().getItemId(2));
        shadowOf(back).clickMenuItem(R.id.menu_add_workout);
        AddWorkoutActivity next = Fixtures.startNext(back);
        // The hint flag was cleared above, so no hint follows this add screen.
        assertNull(shadowOf(next).getNextStartedActivity());
        // The next add starts from the last saved workout's values, the distance and the effort
        // alike.
        assertEquals(String.format("%.2f km", 7.46f), text(next, R.id.distance_value));
        assertEquals(4, position(next, R.id.spinner_exhausting));
    }

    @Test
    public void editFromTheListUpdatesTheWorkout() throws Exception {
        Workout w = Fixtures.workout(2014, 2, 3, 5f, 1500);
        // The type 3 and the note "hills" must reach the edit screen's spinner and note field.
        w.type = 3;
        w.quickNote = "hills";
        Fixtures.db().saveWorkout(w);
        MainActivity main = Fixtures.startMain();
        contextMenu(main, "Edit");
        AddWorkoutActivity edit = Fixtures.startNext(main);
        // 1500 s is shown as 00:25:00.
        assertEquals("00:25:00", text(edit, R.id.time_value));
        assertEquals("hills", text(edit, R.id.quicknote));
        assertEquals(3, position(edit, R.id.spinner_workouttype));
        // the date dialog opens on the workout's day
        DatePicker picker = openDateDialog(edit);
        // The stored month index 2 gives 20140203, by the same encoding as day().
        assertEquals(20140203, picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth());
        picker.updateDate(2014, 2, 4);
        press(BUTTON_POSITIVE);
        // A move of 56 px to the left raises the distance by 0.2, from 5.0 to 5.2.
        drag(edit, R.id.distance_picker, -56); // 280 px a unit, snapped to the tenth
        ((EditText) edit.findViewById(R.id.quicknote)).setText("");
        select(edit, R.id.spinner_workouttype, 0);
        shadowOf(edit).clickMenuItem(R.id.menu_save);

        assertEquals("Workout updated", ShadowToast.getTextOfLatestToast());
        Workout u = stored(1).get(0);
        assertEquals(w.id, u.id);
        assertEquals(5.2f, u.distance, 0.0001);
        // Calories are recomputed for the new distance with the unchanged 1500 s.
        assertEquals(Util.getCalories(5.2f, 1500), u.calories);
        assertEquals(20140204, day(u.date));
        // Only the day changes; the 18:00 that Fixtures gives every workout stays.
        assertEquals(18, u.date.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, u.type);
        // Clearing the note stores null, as it does on add.
        assertNull(u.quickNote);
    }

    @Test
    public void deleteAsksFirstFromEditAndFromTheList() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        Fixtures.store(2014, 3, 7, 8f, 2700);
        MainActivity main = Fixtures.startMain();
        // Cancel while adding only leaves
        shadowOf(main).clickMenuItem(R.id.menu_add_workout);
        AddWorkoutActivity add = Fixtures.startNext(main);
        shadowOf(add).clickMenuItem(R.id.menu_cancel);
        // Null: cancelling a new workout opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(add.isFinishing());

        // Cancel while editing asks: No keeps the workout, Yes deletes it
        contextMenu(main, "Edit");
        AddWorkoutActivity edit = Fixtures.startNext(main);
        shadowOf(edit).clickMenuItem(R.id.menu_cancel);
        // No keeps the editor open, and both workouts stay stored.
        press(BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        stored(2);
        shadowOf(edit).clickMenuItem(R.id.menu_cancel);
        press(BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals("Workout deleted", ShadowToast.getTextOfLatestToast());
        // The deleted workout was the newest, 8 km; the 5 km workout remains.
        assertEquals(5f, stored(1).get(0).distance, 0.0001);

        // Delete from the list asks too; then the list shows the empty-database row
        MainActivity back = Fixtures.startNext(edit);
        Screens.awaitStart(back);
        contextMenu(back, "Delete");
        press(BUTTON_POSITIVE);
        stored(0);
        assertNull(listPage(back).getAdapter().getItem(0));
    }

    private static List<Workout> stored(int count) {
        List<Workout> l = Fixtures.db().getWorkouts();
        // The count is asserted first, so each caller gets a list of known size.
        assertEquals(count, l.size());
        return l;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int day(Calendar c) {
        // Months stay 0-based: year 2014, month index 2 and day 3 give 20140203.
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * setSelection sets the position directly; no touch on the dropdown is simulated.
     */
    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
    }

    private static int position(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
    }

    /** Its click arrives through the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Fixtures.idle();
    }

    /** A finger put down and moved by dx, not lifted. */
    private static void hold(Activity a, int id, float dx) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down at x 200, y 10 in the view's own coordinates, then one move to 200 + dx with the
        // same timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
    }

    /** A finger drag by dx, released where it stopped (a snap, no fling). */
    private static void drag(Activity a, int id, float dx) {
        hold(a, id, dx);
        long t = SystemClock.uptimeMillis();
        // The up event comes at the stopping point with no time passed, and idle then delivers the
        // snap's posted result.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
        Fixtures.idle();
    }

    /** Types into the distance dialog and presses OK. */
    private static void typeDistance(Activity a, String text) {
        // Clicking the distance label opens the input dialog, and idle lets it show before its
        // field is looked up.
        a.findViewById(R.id.distance_value).performClick();
        Fixtures.idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.editTextDialogUserInput)).setText(text);
        press(BUTTON_POSITIVE);
    }

    /** Touches the date field; returns the day picker of the dialog it opens. */
    private static DatePicker openDateDialog(Activity a) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the date field opens its dialog on the touch itself, without a
        // click.
        a.findViewById(R.id.datePicker1).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Fixtures.idle();
        // The dialog's custom container holds the DatePicker as its first child.
        return (DatePicker) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static ListView listPage(MainActivity main) {
        // Item 1 of the action-bar dropdown selects the list page.
        main.getActionBar().setSelectedNavigationItem(1);
        Fixtures.idle();
        return (ListView) main.findViewById(android.R.id.list);
    }

    /** Long press on the newest workout (row 2, after its year and month), then Edit or Delete. */
    private static void contextMenu(MainActivity main, String title) {
        // getChildAt counts laid-out children, which here matches the adapter position because the
        // list is at its top.
        assertTrue(listPage(main).getChildAt(2).performLongClick());
        Fixtures.idle();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The menu item is found by comparing the title with item 0's label, so any other title
        // picks item 1.
        int item = title.equals(menu.getAdapter().getItem(0).toString()) ? 0 : 1;
        menu.performItemClick(null, item, item);
        Fixtures.idle();
    }
}
