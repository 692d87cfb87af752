package pl.pb.jogger.database.model;

import android.content.ContentValues;

import java.util.Calendar;

import pl.pb.jogger.utils.Util;

/**
 * Class to hold workout information - one row from databse
 *
 */
public class Workout {

    public Calendar date;
    public float distance;
    public int time;
    /**
     * One of TYPE_* constants
     */
    public int type;

    public int time_of_day;
    /**
     * How demanding was this work out
     */
    public int exhausting;

    /**
     * Pace
     */
    public int pace_mpk;
    /**
     * Speed
     */
    public float pace_kph;
    /**
     * Number of kilocalories burnt during this workout
     */
    public int calories;
    /**
     * Other information about this workout
     */
    public String quickNote;
    /**
     * Id of route
     */
    public int route;
    /**
     * Id of workout
     */
    public int id;

    /**
     * Category of this workout
     */
    public int category = CATEGORY_JOGGING;

    /**
     * Cardio
     */
    public static final int TYPE_CARDIO = 1;

    /**
     * On competitions
     */
    public static final int TYPE_COMPETITIONS = 2;

    /**
     * On interval trening
     */
    public static final int TYPE_INTERVAL = 3;

    /**
     * On speed trening
     */
    public static final int TYPE_SPEED = 4;


    /**
     * Jogging
     */
    public static final int CATEGORY_JOGGING = 1;


    /** Gets ContentValue for this workout for data to be handled by SQLite manager
     *
     * @return ContentValues object and its content
     */
    public ContentValues getContentValue()
    {
        // Three keys differ from the field names: date goes to "date_", time_of_day to "day_part"
        // and exhausting to "draining".
        ContentValues cv = new ContentValues();
        cv.put("category", category);
        // Stored as epoch milliseconds; a null date throws here.
        cv.put("date_", date.getTimeInMillis());
        cv.put("route", route);
        cv.put("distance", distance);
        cv.put("time", time);
        cv.put("type", type);
        cv.put("day_part", time_of_day);
        cv.put("draining", exhausting);
        cv.put("pace_mpk", pace_mpk);
        cv.put("pace_kph", pace_kph);
        cv.put("calories", calories);
        cv.put("quicknote", quickNote);
        return cv;
    }

    /** Multiplies distance by the given factor and recomputes pace and speed from distance and time
     * @param factor conversion factor for distance
     */
    public void convert(float factor)
    {
        // Distance is scaled first so pace and speed are recomputed from the converted distance.
        distance *= factor;
        pace_mpk = Util.getPaceForDb(distance, time);
        pace_kph = Util.getSpeedForDb(distance, time);
    }

    /** Check if this workout has information about itself
     *
     * @return true if a quick note is set
     */
    public boolean hasExtraInfo()
    {
        // Only null counts as missing; an empty note still returns true.
        return quickNote != null;
    }

    /**
     * Gets integer that is equals for given time unit.
     * For two dates in same year/month/week same integer represents them
     * @param type
     *            date resolution - Calendar.YEAR, Calendar.MONTH or Calendar.WEEK_OF_YEAR
     * @return yyyy for years, yyyyMM for months and yyyyww for weeks, 0 for other types
     */
    public int getCalendarKey(int type)
    {
        int key = 0;
        switch (type) {
            case Calendar.YEAR: {
                key = date.get(Calendar.YEAR);
                break;
            }
            case Calendar.MONTH: {
                // Calendar.MONTH is zero-based, so May 2014 gives 201404.
                key = date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH);
                break;
            }
            case Calendar.WEEK_OF_YEAR: {
                // Weeks are multiplied by 10000, e.g. week 5 of 2014 gives 20140005, so for
                // four-digit years week keys never match month or year keys.
                key = date.get(Calendar.YEAR) * 10000 + date.get(Calendar.WEEK_OF_YEAR);
                break;
            }
        }
        return key;
    }

    /**
     * Return string of all variables (for debugging purpouses)
     */

    @Override
    public String toString() {
      // Throws if date is null.
      return "ID:"+id+" category:"+category+" date:" + date.getTime().toString() + " distance:"+distance+" time:"+time
              + " type:"+type+ " time_of_day:"+time_of_day+ " exhausting:"+exhausting
              + " pace_mpk:"+pace_mpk+" calories:"+calories;
    }
}
