/*
 * Groups workouts by year, month and week and computes totals and averages for one period or a
 * range of list positions. dispatchWorkouts must run after every data change: it rebuilds the
 * groups and drops cached results. getStats builds a period key and the key of the period before
 * it, and the result is computed once per key and cached until the next dispatch.
 * getStatisticsForIds instead reads DataBase's list directly and is never cached.
 */
package pl.pb.jogger.database;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.pb.jogger.database.model.Stats;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.Util;

public class Statistics {
    private static Statistics instance = null;
    /**
     * Cache of results per period key, filled lazily by getStatsCore.
     */
    private Map<Integer, Stats> stats;
    /**
     * Each workout appears three times: under its year, month and week key from
     * Workout.getCalendarKey.
     */
    private Map<Integer, List<Workout>> workouts;

    private Statistics() {
        resetMaps();
    }

    public static Statistics getInstance() {
        if (instance == null) {
            instance = new Statistics();
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    private void resetMaps() {
        workouts = new HashMap<Integer, List<Workout>>();
        stats = new HashMap<Integer, Stats>();
    }

    public void dispatchWorkouts(List<Workout> lv) {
        // New maps each time, so stats from earlier data are never reused.
        resetMaps();
        int key;
        for (Workout w : lv) {
            key = w.getCalendarKey(Calendar.YEAR);
            if (!workouts.containsKey(key))
                workouts.put(key, new ArrayList<Workout>());
            workouts.get(key).add(w);

            key = w.getCalendarKey(Calendar.MONTH);
            if (!workouts.containsKey(key))
                workouts.put(key, new ArrayList<Workout>());
            workouts.get(key).add(w);

            key = w.getCalendarKey(Calendar.WEEK_OF_YEAR);
            if (!workouts.containsKey(key))
                workouts.put(key, new ArrayList<Workout>());
            workouts.get(key).add(w);
        }
    }

    /**
     * Keys must equal those from Workout.getCalendarKey for a lookup to find workouts. Month
     * values are 0-based: March 2024 is 202402 with previous 202401, and January 2024 is 202400
     * with previous 202311. Week 1 of 2024 is 20240001 with previous 20230052; year 2024 has
     * previous 2023. An unknown type keeps key -1.
     */
    public Stats getStats(int type, int value, int year) {
        int key = -1;
        int keyPrev = -1;
        switch (type) {
            case Calendar.YEAR:
                key = value;
                break;
            case Calendar.MONTH:
                key = year * 100 + value;
                break;
            case Calendar.WEEK_OF_YEAR:
                key = year * 10000 + value;
                break;
        }

        switch (type) {
            case Calendar.YEAR:
                keyPrev = key - 1;
                break;
            case Calendar.MONTH:
                if (value == 0) {
                    keyPrev = (year - 1) * 100 + 11;
                } else
                    keyPrev = year * 100 + value - 1;
                break;
            case Calendar.WEEK_OF_YEAR:
                if (value == 1) {
                    keyPrev = (year - 1) * 10000 + 52;
                } else
                    keyPrev = year * 10000 + value - 1;
                break;
        }

        return getStatsCore(key, keyPrev, type);
    }

    private Stats getStatsCore(int key, int keyPrev, int type) {
        // Unknown period type: empty statistics.
        if (key == -1) {
            return new Stats();
        }
        if (!stats.containsKey(key)) {
            stats.put(key, getStatisticsForList(workouts.get(key), type));
        }
        if (keyPrev != -1) {
            if (!stats.containsKey(keyPrev)) {
                stats.put(keyPrev, getStatisticsForList(workouts.get(keyPrev), type));
            }
            // calculateAdvanced runs on every call, with the previous period's cached stats, even
            // when the current ones came from the cache.
            stats.get(key).calculateAdvanced(stats.get(keyPrev));
        }
        return stats.get(key);
    }

    /**
     * A null list means no workouts in that period, which gives an empty Stats. The pace comes
     * from the summed distance and time, not from averaging each workout's pace.
     */
    private Stats getStatisticsForList(List<Workout> lw, int type) {
        Stats s = new Stats();
        float i = 0;
        if (lw != null) {
            for (Workout w : lw) {
                s.type = type;
                s.distacne_sum += w.distance;
                s.calories_sum += w.calories;
                s.time_sum += w.time;
                i++;
            }
            if (i != 0) {
                // Groups keep the order of the list given to dispatchWorkouts, so this is the
                // first workout in that order.
                s.first = lw.get(0).date;
                s.training_days = (int) i;
                s.distacne_avg = s.distacne_sum / i;
                s.pace_avg = Util.getPaceForDb(s.distacne_sum, s.time_sum);
                s.calories_avg = (int) (s.calories_sum / i);
                s.time_avg = (int) (s.time_sum / i);
                // workouts divided by the period's own length: 2 in February 2023 give 2 / 28
                s.training_days_percent = i / getNoOfDays(s.first, type);
            }
        }
        return s;
    }

    /**
     * first and last are inclusive positions in DataBase's list; last is clamped to the final
     * index, while first must be a valid index. With an empty list last becomes -1, the loop does
     * not run and an empty Stats is returned.
     */
    public Stats getStatisticsForIds(int first, int last) {
        Stats s = new Stats();
        float i = 0;
        int firstDay = 0, lastDay = 0;
        final ArrayList<Workout> alw = DataBase.getInstance(null).list;
        if (last > alw.size() - 1) {
            last = alw.size() - 1;
        }
        Workout w;
        for (int j = first; j < last + 1; j++) {
            w = alw.get(j);
            s.distacne_sum += w.distance;
            s.calories_sum += w.calories;
            s.time_sum += w.time;
            i++;
            if (w.distance > s.distacne_max) {
                s.distacne_max = w.distance;
            }
            if (w.distance < s.distacne_min) {
                s.distacne_min = w.distance;
            }
            if (w.pace_mpk > s.pace_max) {
                s.pace_max = w.pace_mpk;
            }
            if (w.pace_mpk < s.pace_min) {
                s.pace_min = w.pace_mpk;
            }
            if (w.time > s.time_max) {
                s.time_max = w.time;
            }
            if (w.time < s.time_min) {
                s.time_min = w.time;
            }
            if (w.calories > s.calories_max) {
                s.calories_max = w.calories;
            }
            if (w.calories < s.calories_min) {
                s.calories_min = w.calories;
            }
            if (j == first) {
                firstDay = w.date.get(Calendar.YEAR) * 365 + w.date.get(Calendar.DAY_OF_YEAR);
            }
            if (j == last) {
                lastDay = w.date.get(Calendar.YEAR) * 365 + w.date.get(Calendar.DAY_OF_YEAR);
            }
        }
        if (i != 0) {
            s.first = alw.get(first).date;
            s.training_days = (int) i;
            s.distacne_avg = s.distacne_sum / i;
            s.pace_avg = Util.getPaceForDb(s.distacne_sum, s.time_sum);
            s.calories_avg = (int) (s.calories_sum / i);
            s.time_avg = (int) (s.time_sum / i);
            // The span uses the same approximate day number as getAmountForLast and counts its
            // first and last day: 5 workouts spread over 20 days give 0.25, one workout gives 1.
            int days = lastDay - firstDay + 1;
            if (days != 0) {
                s.training_days_percent = i / days;
            }
        }
        return s;
    }

    /**
     * Length of the period that contains c: days in its year or month, or the seven days of a
     * week.
     */
    private int getNoOfDays(Calendar c, int type) {
        switch (type) {
            case Calendar.YEAR:
                return c.getActualMaximum(Calendar.DAY_OF_YEAR);
            case Calendar.MONTH:
                return c.getActualMaximum(Calendar.DAY_OF_MONTH);
            case Calendar.WEEK_OF_YEAR:
                return c.getActualMaximum(Calendar.DAY_OF_WEEK);
            default:
                return 0;
        }
    }
}
