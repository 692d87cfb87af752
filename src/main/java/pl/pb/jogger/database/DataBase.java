/*
 * Keeps the workout table in memory. One shared instance loads every row into list, sorted by
 * date, and readers use list instead of querying. Each insert, update, delete or clear refreshes
 * list and hands it to Statistics.dispatchWorkouts, so the per-period groups follow the table. A
 * separate runtimes table only records app starts and counts them.
 */
package pl.pb.jogger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.pb.jogger.database.model.Workout;

public class DataBase {
    /**
     * Created by the first getInstance and then shared; later calls ignore their context.
     */
    private static DataBase instance = null;
    private SQLiteDatabase rdb;
    private SQLiteDatabase wdb;
    /**
     * Sorted oldest first after each change; indices into it are the ids used by
     * getStatisticsForIds and the chart viewport.
     */
    public ArrayList<Workout> list;
    private Statistics stats;
    CustomComparator comparator = new CustomComparator();

    private DataBase(SQLiteDatabase rdb, SQLiteDatabase wdb) {
        this.rdb = rdb;
        this.wdb = wdb;
        stats = Statistics.getInstance();
        list = new ArrayList<Workout>();
        // getWorkouts already returns rows by ascending date, so statistics are grouped before the
        // sort without changing their order.
        list.addAll(getWorkouts());
        stats.dispatchWorkouts(list);
        Collections.sort(list, comparator);
    }

    /**
     * Walks from the newest workout back, using day numbers of year * 365 + day of year. With
     * workouts about 3, 10 and 20 days old and days = 14, the loop stops at the 20-day one with j
     * = 3, giving 2. A workout exactly days old is not counted, and any exception, such as a null
     * date, gives 0.
     */
    public int getAmountForLast(int days) {
        int ret = 0;
        if (list.size() == 0) {
            ret = 0;
        } else {
            try {
                Calendar c = Calendar.getInstance();
                int today = c.get(Calendar.YEAR) * 365 + c.get(Calendar.DAY_OF_YEAR);
                int day;
                int j = 0;
                int i = list.size() - 1;
                do {
                    c = list.get(i).date;
                    day = c.get(Calendar.YEAR) * 365 + c.get(Calendar.DAY_OF_YEAR);
                    j++;
                    i--;
                } while (today - days < day && i >= 0);
                // j also counted the first workout that fell outside the range. With none outside,
                // the loop stops after the oldest, and j - 1 is the viewport size that shows all.
                ret = j - 1;
            } catch (Exception e) {
                ret = 0;
            }
        }
        return ret;

    }

    public Workout getWorkoutFromList(long id) {
        for (Workout w : list) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    /**
     * Statistics.getStatisticsForIds calls this with null, which works only once an instance
     * exists.
     */
    public static DataBase getInstance(final Context c) {
        if (instance == null) {
            final DatabaseHelper dbh = new DatabaseHelper(c);
            instance = new DataBase(dbh.getReadableDatabase(), dbh.getWritableDatabase());
        }
        return instance;
    }

    /**
     * Empties the table and list and also clears the statistics groups.
     */
    public void clearDB() {
        wdb.execSQL("delete from workout;");
        list = new ArrayList<Workout>();
        stats.dispatchWorkouts(list);
    }

    /**
     * Each saved workout gets a new id from the insert and is added to list by saveWorkout.
     */
    public void restoreBackup(ArrayList<Workout> newList) {
        clearDB();
        list = new ArrayList<Workout>();
        for (Workout w : newList) {
            saveWorkout(w);
        }
        stats.dispatchWorkouts(list);
    }

    /**
     * insert returns the new row id, or -1 on failure; only a successful insert changes list and
     * the statistics. The id is cast to int.
     */
    public int saveWorkout(Workout w) {
        int r = (int) wdb.insert("workout", "distance", w.getContentValue());
        if (r != -1) {
            w.id = r;
            list.add(w);
            Collections.sort(list, comparator);
            stats.dispatchWorkouts(list);
        }
        return r;
    }

    public void registerAppRun() {
        ContentValues cv = new ContentValues();
        cv.put("run_date", System.currentTimeMillis());
        wdb.insert("runtimes", "run_date", cv);
    }

    public int getRuntimesCount() {
        Cursor res = rdb.rawQuery("select count(*) from runtimes;", null);
        res.moveToFirst();
        int cnt = res.getInt(0);
        res.close();
        return cnt;
    }

    public boolean updateWorkout(Workout w) {
        // Only the row is written; list is re-sorted but not reloaded, so it shows the change only
        // when w is the object held in list.
        if (wdb.update("workout", w.getContentValue(), "id=" + w.id, null) > 0) {
            Collections.sort(list, comparator);
            stats.dispatchWorkouts(list);
            return true;
        }
        return false;
    }

    public boolean deleteWorkout(Workout w) {
        // After a delete, list is rebuilt from the table rather than edited in place.
        if (wdb.delete("workout", "id=" + w.id, null) > 0) {
            list = new ArrayList<Workout>();
            list.addAll(getWorkouts());
            Collections.sort(list, comparator);
            stats.dispatchWorkouts(list);
            return true;
        }
        return false;
    }

    public List<Workout> getWorkouts() {
        List<Workout> wl = new ArrayList<Workout>();
        // Columns are read by position in the order DatabaseHelper creates them; day_part and
        // draining land in time_of_day and exhausting.
        final Cursor res = rdb.rawQuery("SELECT * FROM workout ORDER BY date_ asc;", null);
        if (res.moveToFirst()) {
            while (true) {
                Workout w = new Workout();
                Calendar c = Calendar.getInstance();
                w.id = res.getInt(0);
                w.category = res.getInt(1);
                c.setTimeInMillis(res.getLong(2));
                w.date = c;
                w.route = res.getInt(3);
                w.distance = res.getFloat(4);
                w.time = res.getInt(5);
                w.type = res.getInt(6);
                w.time_of_day = res.getInt(7);
                w.exhausting = res.getInt(8);
                w.pace_mpk = res.getInt(9);
                w.pace_kph = res.getFloat(10);
                w.calories = res.getInt(11);
                w.quickNote = res.getString(12);
                wl.add(w);
                if (!res.moveToNext())
                    break;
            }
        }
        res.close();
        return wl;
    }

    public int getWorkoutCount() {
        Cursor res = rdb.rawQuery("select count(*) from workout;", null);
        res.moveToFirst();
        int cnt = res.getInt(0);
        res.close();
        return cnt;
    }

    class CustomComparator implements Comparator<Workout> {
        @Override
        public int compare(Workout o1, Workout o2) {
            try {
                return o1.date.compareTo(o2.date);
            } catch (NullPointerException e) {
                Log.e("DataBase", e.toString());
            }
            return 0;
        }
    }
}
