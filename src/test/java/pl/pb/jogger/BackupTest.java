/*
 * Robolectric tests of workout backups kept in a "jogger" folder on external storage. Export
 * writes one semicolon-separated line per workout to backup.jgr, writes an identical dated copy,
 * and offers the file through a chooser. Import reads the file back, skips malformed lines, and
 * parses older comma-decimal rows with their stale pace and calories. Clearing waits for dialog
 * confirmation. A start writes an automatic backup once last_auto_backup is 14 or more day numbers
 * old. When writing fails, the old day is kept so the backup is tried again. setUp turns
 * auto_backup on, so a helper removes the files a start writes.
 */
package pl.pb.jogger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.Util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Every test checks files under this folder; startWithTwo and the auto-backup tests depend on
     * its existence or contents.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "jogger");
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
        sp = PreferenceManager.getDefaultSharedPreferences(Fixtures.context());
        sp.edit().putBoolean("auto_backup", true).commit();
    }

    /** Adds a second March 2014 workout, starts, and removes the start's auto-backup files. */
    private MainActivity startWithTwo() throws Exception {
        Fixtures.store(2014, 2, 10, 10f, 3300);
        MainActivity main = Fixtures.startMain();
        // Relies on the start having created dir: listFiles returns null for a missing folder.
        // Clearing it means later checks see only files from explicit exports.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return main;
    }

    /** The day number that the auto-backup stores. */
    private static int today() {
        Calendar c = Calendar.getInstance();
        // Multiplying the year by 366 keeps every day of a year below the next year's numbers, so
        // the count still rises across a year boundary; day 40 of year Y becomes Y*366+40, and 14
        // days earlier is Y*366+26.
        return c.get(Calendar.YEAR) * 366 + c.get(Calendar.DAY_OF_YEAR);
    }

    private static String read(File f) throws Exception {
        // Uses the platform default charset, as the comparisons only involve ASCII text.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** chart summary's training count / list rows */
    private static String pages(MainActivity main) {
        return ((TextView) main.findViewById(R.id.gs_trainings)).getText() + "/"
                + ((ListView) main.findViewById(android.R.id.list)).getCount();
    }

    @Test
    public void exportThenImportRestoresWorkouts() throws Exception {
        Workout w = Fixtures.workout(2014, 2, 3, 7.25f, 2320);
        w.type = 1;
        w.time_of_day = 2;
        w.exhausting = 3;
        // The note holds a semicolon, yet import restores it whole, so the note must be the last
        // field and keep the rest of the line.
        w.quickNote = "hills; 5x200m";
        Fixtures.db().saveWorkout(w);
        MainActivity main = startWithTwo();

        shadowOf(main).clickMenuItem(R.id.menu_backup_export);
        File current = new File(dir, "backup.jgr");
        // Pace is time over distance in seconds per km: 2320/7.25 = 320 and 3300/10 = 330;
        // distance is written with two decimals and an empty note leaves an empty last field.
        assertEquals("1;2014-03-03;7.25;2320;1;2;3;320;" + w.calories + ";hills; 5x200m\n"
                + "1;2014-03-10;10.00;3300;0;0;0;330;" + Fixtures.db().list.get(1).calories + ";\n", read(current));
        String dated = "backup-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".jgr";
        assertEquals(read(current), read(new File(dir, dated)));
        // The started activity is a chooser; its wrapped send intent carries the backup file's uri
        // as the stream.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(current), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // one more workout as written before two decimals (stale pace and calories) and a malformed line
        FileWriter out = new FileWriter(current, true);
        // "8,0" has a comma decimal, and pace 1 and calories 1 are stale; the second line has too
        // few usable fields and must be skipped.
        out.write("1;2014-04-01;8,0;2400;0;0;0;1;1;\nnot;a;workout\n");
        out.close();
        shadowOf(main).clickMenuItem(R.id.menu_backup_import);
        Fixtures.idle();

        assertEquals(main.getString(R.string.onDbResore) + " 3.", ShadowToast.getTextOfLatestToast());
        // Three, the file's valid rows, not those rows added to the two already stored.
        assertEquals(3, Fixtures.db().getWorkoutCount());
        ArrayList<Workout> list = Fixtures.db().list;
        Workout r = list.get(0);
        // An empty note field comes back as null, not as an empty string.
        assertEquals("7.25 2320 1 2 3 hills; 5x200m null", r.distance + " " + r.time + " " + r.type + " "
                + r.time_of_day + " " + r.exhausting + " " + r.quickNote + " " + list.get(1).quickNote);
        assertEquals(w.calories + " " + w.pace_mpk, r.calories + " " + r.pace_mpk);
        assertEquals(Util.getCalories(8f, 2400), list.get(2).calories);
        // Recomputed from the row: 2400 seconds over 8 km gives 300.
        assertEquals(300, list.get(2).pace_mpk);
        // year, April, its workout, March, two workouts
        assertEquals("3/6", pages(main));
    }

    @Test
    public void importWithoutFileChangesNothing() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        MainActivity main = startWithTwo();

        shadowOf(main).clickMenuItem(R.id.menu_backup_import);
        Fixtures.idle();

        // startWithTwo deleted the backup file, so import fails and the two workouts stay.
        assertEquals(main.getString(R.string.onDbResoreFailure), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Fixtures.db().getWorkoutCount());
        // Two workouts; four list rows: year, month and the two workouts.
        assertEquals("2/4", pages(main));
    }

    @Test
    public void clearAsksThenEmptiesAndExportThenWritesNothing() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        MainActivity main = startWithTwo();

        shadowOf(main).clickMenuItem(R.id.menu_backup_clear_db);
        Fixtures.idle();
        // Nothing is removed until the confirmation dialog's positive button is pressed.
        assertEquals(2, Fixtures.db().getWorkoutCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.idle();

        assertEquals(0, Fixtures.db().getWorkoutCount());
        // only the empty-database row, and no summary of the cleared workouts
        assertEquals(1, ((ListView) main.findViewById(android.R.id.list)).getCount());
        assertEquals(View.INVISIBLE, ((View) main.findViewById(R.id.gs_data).getParent()).getVisibility());

        shadowOf(main).clickMenuItem(R.id.menu_backup_export);
        // With an empty database, export writes no file and starts no share activity.
        assertEquals(0, dir.list().length);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void autoBackupRunsOnceFourteenDaysHavePassed() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        int today = today();
        sp.edit().putInt("last_auto_backup", today - 13).commit();
        Fixtures.startMain();
        // 13 days is too soon: no backup, and the folder is not even created.
        assertFalse(dir.exists());

        sp.edit().putInt("last_auto_backup", today - 14).commit();
        Fixtures.startMain();
        assertTrue(new File(dir, "backup.jgr").exists());
        // After a successful automatic backup, the stored day moves to today, so the next one
        // waits another 14 days.
        assertEquals(today, sp.getInt("last_auto_backup", 0));
    }

    @Test
    public void backupThatCannotBeWrittenSaysSoAndIsTriedAgain() throws Exception {
        Fixtures.store(2014, 2, 3, 5f, 1500);
        int today = today();
        sp.edit().putInt("last_auto_backup", today - 14).commit();
        // a file where the backup folder should be
        dir.getParentFile().mkdirs();
        // A plain file with the folder's name stops the folder from being created, so every backup
        // write fails.
        assertTrue(dir.createNewFile());

        MainActivity main = Fixtures.startMain();
        // The failed automatic backup left the day unchanged, so the next start tries again.
        assertEquals(today - 14, sp.getInt("last_auto_backup", 0));
        shadowOf(main).clickMenuItem(R.id.menu_backup_export);
        assertEquals(main.getString(R.string.onDbBackupFailure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
