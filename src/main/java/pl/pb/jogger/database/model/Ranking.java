/*
 * Holds ranking place values for one scope, one per tracked statistic.
 */
package pl.pb.jogger.database.model;

public class Ranking {
    public int scope;

    public float dst_sum_place;
    public int time_sum_place;
    public int time_avg_place;
    public int calories_sum_place;
    public int training_days_place;
    public int pace_avg_place;
}
