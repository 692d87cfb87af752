/*
 * Creates and upgrades the SQLite file behind DataBase: a workout table whose column order
 * getWorkouts reads by index, and a runtimes table of app-start times.
 */
package pl.pb.jogger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pl.pb.jogger.db";
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists workout(id integer primary key autoincrement, category integer, date_ long, route integer, distance float, time integer, type integer, day_part integer, draining integer, pace_mpk integer, pace_kph float, calories integer,quicknote text);");
        db.execSQL("create table if not exists runtimes(run_date long);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVewsion) {
        db.execSQL("create table if not exists runtimes(run_date long);");
        // The only older version is 1, which lacks runtimes and quicknote; adding quicknote last
        // keeps it at index 12, as in a new table.
        db.execSQL("alter table workout add column quicknote text;");
    }
}
