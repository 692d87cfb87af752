/*
 * Holds summary statistics for a group of workouts: sums, averages and extremes of distance, time,
 * calories and pace, training-day counts, and changes against a previous period. The extreme
 * fields start at opposite type limits so that any counted value can replace them.
 * calculateAdvanced fills the change fields from another Stats. initializeScope packs a year and
 * month into scope, and toString prints the current values followed by the changes.
 */
package pl.pb.jogger.database.model;

import java.util.Calendar;

import pl.pb.jogger.utils.Util;

/**
 * Summary statistics for a set of workouts
 *
 */
public class Stats {

    public int scope;
    public int type;
    /**
     * Max fields start at their type's MIN_VALUE, pairing with the MAX_VALUE start of the min
     * fields below.
     */
    public int calories_max = Integer.MIN_VALUE;
    /**
     * For min values standard MAX_VALUE is used
     */
    public int calories_min = Integer.MAX_VALUE;
    public int calories_sum;
    public int calories_avg;
    public float distacne_sum;
    public float distacne_avg;
    public float distacne_max = Float.MIN_VALUE;
    public float distacne_min = Float.MAX_VALUE;
    /**
     * Changes since previous period
     */
    public float distacne_sum_change;
    public float distacne_avg_change;
    public float distacne_sum_change_percent;
    public float distacne_avg_change_percent;
    public int time_sum;
    public int time_avg;
    public int time_max = Integer.MIN_VALUE;
    public int time_min = Integer.MAX_VALUE;
    public float training_days_percent;
    public int training_days;
    public int pace_max = Integer.MIN_VALUE;
    public int pace_min = Integer.MAX_VALUE;
    public int pace_avg;
    public int pace_avg_change;
    public float pace_avg_change_percent;
    public Calendar first;
    /**
     * Read from Util.UNIT_SYSTEM when the object is created, so a later change to that field does
     * not alter Stats that already exist.
     */
    public int unit = Util.UNIT_SYSTEM;

    /** Calculate advanced information - changes compared to the previous period
     *
     * @param before statistics of the previous period
     */
    public void calculateAdvanced(Stats before)
    {
        // Skips the work when the previous period has a zero pace average or zero calories, or
        // when any change field is already nonzero, which keeps a repeated call from recomputing.
        if (before.pace_avg == 0 || before.calories_avg == 0 || before.calories_sum == 0 ||
                distacne_sum_change != 0 || distacne_avg_change != 0 || pace_avg_change != 0)
            return;

        // Each change is this period minus the previous one, so a positive value is an increase.
        distacne_sum_change = distacne_sum - before.distacne_sum;
        distacne_avg_change = distacne_avg - before.distacne_avg;
        pace_avg_change = pace_avg - before.pace_avg;
        // Percent fields are plain fractions, not multiplied by 100: a pace_avg of 330 against 300
        // gives a change of 30 and 0.1.
        pace_avg_change_percent = (float)pace_avg_change/before.pace_avg;
        distacne_sum_change_percent = distacne_sum_change / before.distacne_sum;
        distacne_avg_change_percent = distacne_avg_change / before.distacne_avg;
    }

    public void initializeScope(int year, int month)
    {
        // Month takes the last two digits: year 12 and month 7 give 1207.
        scope = year*100 + month;
    }

    @Override
    public String toString() {

        String previous = "\ndistacne_sum_change:" + distacne_sum_change + " distacne_avg_change:"+distacne_avg_change
                + " distacne_sum_change_percent:"+ distacne_sum_change_percent+ " distacne_avg_change_percent:"+
                distacne_avg_change_percent+ " pace_avg_change:"+pace_avg_change+ " pace_avg_change_percent:"+
                pace_avg_change_percent;


        String thiss = "distacne_sum:"+distacne_sum+ " distacne_avg:"+distacne_avg + " pace_avg:"+pace_avg
                + " calories_avg:"+calories_avg+ " calories_sum:" + calories_sum + " training_days_percent:"+training_days_percent
                + " time_sum:"+time_sum + " time_avg:"+time_avg;

        // Current values come first, then the changes on a new line.
        return thiss + previous;
    }
}
