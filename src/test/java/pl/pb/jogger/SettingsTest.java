/*
 * Changes settings through the real preference screen, then goes up to a new MainActivity. There
 * it checks that the units, the weight and the pace section reach the summary, the stored workouts
 * and the calorie figures. setUp stores two workouts at 300 s/km: 10 km in 3000 s and 5 km in 1500
 * s. The second test calls Util.initDefaults directly, twice for each unit system. This shows that
 * stored workouts are converted when the units change, not on every read.
 */
package pl.pb.jogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
        Fixtures.store(2014, 2, 3, 10f, 3000);
        Fixtures.store(2014, 2, 10, 5f, 1500);
    }

    @Test
    public void settingsChangeUnitsWeightAndSummary() throws Exception {
        // imperial: every workout is converted and the summary is in miles
        SettingsActivity settings = openSettings(Fixtures.startMain());
        chooseUnits(settings, 1);
        assertEquals("Imperial", settings.findPreference("units").getSummary());
        MainActivity main = up(settings);
        // 10 km is about 6.21 mi; the list is read after the new MainActivity's start has
        // converted it.
        assertEquals(6.21f, Fixtures.db().list.get(0).distance, 0.005);
        // The 15 km total becomes 9.32 mi.
        assertEquals(String.format("%.2f", 9.32f), text(main, R.id.gs_dst_sum));
        assertEquals("mi", text(main, R.id.gs_dst_unit));
        // 4500 s over 9.32 mi is about 482.8 s a mile, shown as 8:02.
        assertEquals("8:02", text(main, R.id.gs_pace));
        assertEquals("min/mi", text(main, R.id.gs_pace_unit));
        // no weight typed: none is stored, and imperial's 190 lb applies (5 mi in 30 min: 832 kcal)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("weight"));
        assertEquals(832, Util.getCalories(5f, 1800));

        // the weight field opens on the weight in use; back to metric, weight 60 (an emptied field
        // then keeps it), no pace section
        settings = openSettings(main);
        EditTextPreference weight = (EditTextPreference) tap(settings, "weight");
        // The field opens on 190, the imperial default in use, although no weight is stored.
        assertEquals("190", weight.getEditText().getText().toString());
        weight.getDialog().dismiss();
        // Unit index 0 is metric and 1 imperial, in the list's order.
        chooseUnits(settings, 0);
        enterWeight(settings, "60");
        enterWeight(settings, "");
        // The tap on the gs_pace preference turns the pace section off, as the GONE check below
        // shows.
        tap(settings, "gs_pace");
        main = up(settings);
        // Back in km: 10 + 5 = 15.00, converted back from the miles.
        assertEquals(String.format("%.2f", 15f), text(main, R.id.gs_dst_sum));
        assertEquals("km", text(main, R.id.gs_dst_unit));
        assertEquals(View.GONE, main.findViewById(R.id.gs_rl_pace).getVisibility());

        // a new workout from the add screen's template (5 km in 25 min): 348 kcal at 60 kg, 464 at 80
        shadowOf(main).clickMenuItem(R.id.menu_add_workout);
        AddWorkoutActivity add = Fixtures.startNext(main);
        // The untouched template is saved as it is; at the 60 kg set above, its calories must be
        // 348.
        shadowOf(add).clickMenuItem(R.id.menu_save);
        List<Workout> list = Fixtures.db().list;
        assertEquals(3, list.size());
        // The new workout is expected at index 2, after the two from setUp.
        assertEquals(348, list.get(2).calories);
    }

    @Test
    public void unitChangeConvertsEveryWorkoutOnceAndBack() throws Exception {
        Context c = Fixtures.context();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // The stored value is exactly "imperal"; the assertions below expect initDefaults to
        // switch to miles on it.
        sp.edit().putString("units", "imperal").commit();
        // Two calls in a row: the second must leave the distances as they are, because converting
        // twice would turn 10 km into about 3.86 instead of 6.21.
        Util.initDefaults(sp, c);
        Util.initDefaults(sp, c);
        List<Workout> stored = Fixtures.db().getWorkouts();
        assertEquals(6.2137f, stored.get(0).distance, 0.0005);
        assertEquals(3.1068f, stored.get(1).distance, 0.0005);
        // 300 s/km times about 1.609 km/mi is about 482.8 s a mile, stored as 482.
        assertEquals(482, stored.get(0).pace_mpk);
        assertEquals("mi", Util.DISTANCE);

        sp.edit().putString("units", "metric").commit();
        Util.initDefaults(sp, c);
        Util.initDefaults(sp, c);
        stored = Fixtures.db().getWorkouts();
        // Converted back to within 0.0005 of the original kilometres.
        assertEquals(10f, stored.get(0).distance, 0.0005);
        assertEquals(5f, stored.get(1).distance, 0.0005);
        assertEquals(300, stored.get(0).pace_mpk);
        assertEquals("km", Util.DISTANCE);
    }

    private static SettingsActivity openSettings(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        return Fixtures.startNext(main);
    }

    /** A tap on the preference's row. */
    private static Preference tap(SettingsActivity settings, String key) {
        Preference p = settings.findPreference(key);
        // performClick needs the screen that holds the preference; idle lets the dialog it opens
        // appear.
        p.performClick(settings.getPreferenceScreen());
        Fixtures.idle();
        return p;
    }

    private static void chooseUnits(SettingsActivity settings, int which) {
        // The ListPreference dialog reacts to an item click at position which, so no row view is
        // passed.
        ListPreference units = (ListPreference) tap(settings, "units");
        ((AlertDialog) units.getDialog()).getListView().performItemClick(null, which, which);
        Fixtures.idle();
    }

    private static void enterWeight(SettingsActivity settings, String kg) {
        EditTextPreference weight = (EditTextPreference) tap(settings, "weight");
        weight.getEditText().setText(kg);
        ((AlertDialog) weight.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
    }

    /** Up from the settings: a new MainActivity starts and reads them. */
    private static MainActivity up(SettingsActivity settings) throws Exception {
        // android.R.id.home is the action bar's up button, which starts a new MainActivity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        MainActivity main = Fixtures.startNext(settings);
        // The new activity's background start must end before its summary is read.
        Screens.awaitStart(main);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
