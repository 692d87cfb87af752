/*
 * Builds a version-1 workout database by hand, with one row and no note column, then starts the
 * main screen on that file. It checks that the row keeps its values with a null note, that a new
 * workout can store a note, and that the file reports version 2 afterwards.
 */
package pl.pb.jogger.database;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pl.pb.jogger.Fixtures;
import pl.pb.jogger.database.model.Workout;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void versionOneDatabaseOpensAsVersionTwoWithItsRows() throws Exception {
        Fixtures.newProcess();
        File file = Fixtures.context().getDatabasePath("pl.pb.jogger.db");
        // The databases directory may not exist in a fresh process, and opening a file there fails
        // without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("create table workout(id integer primary key autoincrement, category integer, date_ long, route integer, distance float, time integer, type integer, day_part integer, draining integer, pace_mpk integer, pace_kph float, calories integer);");
        v1.execSQL("insert into workout(category, date_, route, distance, time, type, day_part, draining, pace_mpk, pace_kph, calories) values (1, 1394000000000, 0, 5.5, 1650, 2, 1, 3, 300, 12.0, 400);");
        // SQLite's user_version: the value 1 set here is what the final check expects to find
        // raised to 2.
        v1.setVersion(1);
        v1.close();

        // the start opens it, counts the run and shows the old row
        Fixtures.startMain();
        DataBase db = Fixtures.db();
        Workout w = db.list.get(0);
        // Old columns map to new fields here: day_part 1 becomes time_of_day and draining 3
        // becomes exhausting.
        assertEquals("1 5.5 1650 2 1 3 400 null", db.list.size() + " " + w.distance + " " + w.time + " "
                + w.type + " " + w.time_of_day + " " + w.exhausting + " " + w.calories + " " + w.quickNote);
        assertEquals(1, db.getRuntimesCount());
        // the new column takes a note
        w = Fixtures.workout(2014, 3, 1, 8f, 2400);
        w.quickNote = "new";
        db.saveWorkout(w);
        assertEquals("new", db.getWorkouts().get(1).quickNote);
        SQLiteDatabase v2 = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, v2.getVersion());
        v2.close();
    }
}
