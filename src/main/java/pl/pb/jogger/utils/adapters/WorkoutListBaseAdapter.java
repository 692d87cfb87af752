/*
 * Turns a list of workouts into one flat list of rows that mixes yearly summary rows, monthly
 * summary rows and workout rows, or holds a single empty-state marker. getItemViewType maps each
 * element to a row type. getView inflates a portrait or landscape layout for that type and caches
 * its child views in a ViewHolder, then fills them from Workout or Stats fields. Unit labels come
 * from Util, so they show the unit system current at bind time.
 */
package pl.pb.jogger.utils.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.pb.jogger.R;
import pl.pb.jogger.database.Statistics;
import pl.pb.jogger.database.model.Stats;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.PolishLocaleMonthNameFilter;
import pl.pb.jogger.utils.Util;

public class WorkoutListBaseAdapter extends BaseAdapter
{
    /**
     * These arrays are indexed directly by w.exhausting (0–4), w.time_of_day (0–3) and w.type
     * (0–3). A value outside those ranges throws ArrayIndexOutOfBoundsException in getView.
     */
    private static final Integer[]							ic_exhausting	 = { R.drawable.ic_exhausting_1_list,
                                                                                R.drawable.ic_exhausting_2_list,
                                                                                R.drawable.ic_exhausting_3_list,
                                                                                R.drawable.ic_exhausting_4_list,
                                                                                R.drawable.ic_exhausting_5_list	};

    private static final Integer[]							ic_workouttype	 = {
                                                                                R.drawable.ic_training_cardio_list,
                                                                                R.drawable.ic_training_interval_list,
                                                                                R.drawable.ic_training_speed_list,
                                                                                R.drawable.ic_training_competitions_list	 };

    private static final Integer[]							ic_timeofday	 = { R.drawable.ic_timeofday_1_list,
                                                                                R.drawable.ic_timeofday_2_list,
                                                                                R.drawable.ic_timeofday_3_list,
                                                                                R.drawable.ic_timeofday_4_list	 };

    /**
     * The types getItemViewType returns for real rows are 0–3, which fit within getViewTypeCount's
     * 4 so recycled views are matched by type.
     */
    private static final int								TYPE_WORKOUT	 = 0;

    private static final int								TYPE_MONTH		 = 1;

    private static final int								TYPE_YEAR		 = 2;

    private static final int								TYPE_EMPTY		 = 3;

    private static final int								TYPE_NO			 = 4;

    /**
     * Each element is a Workout, a Stats summary or, only for an empty input, null.
     */
    List<Object>											elements;

    /**
     * Set in the constructor: true for any orientation other than landscape, and it picks the
     * non-horizontal layouts.
     */
    private boolean											verticalOrientation = false;

    LayoutInflater											mInflater;

    Statistics												stats;

    public WorkoutListBaseAdapter(List<Workout> wl, Context c)
    {
        super();
        mInflater = LayoutInflater.from(c);
        stats = Statistics.getInstance();
        prepareList(wl);
        if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) verticalOrientation = false;
        else verticalOrientation = true;
    }

    /**
     * Walks wl from last to first, so rows appear in the reverse of wl's order. A year header is
     * added when the year differs from the previous workout's. A month header is added when the
     * month or the year differs, and it follows any year header. An empty wl yields a single null,
     * which maps to TYPE_EMPTY.
     */
    public void prepareList(List<Workout> wl)
    {
        elements = new ArrayList<Object>();
        if (wl.size() == 0)
        {
            elements.add(null);
        }
        else
        {
            // The -1 starting values make the first workout visited always add both a year and a
            // month header. For example, wl=[Jan Y, Mar Y, Feb Y+1] gives [year Y+1, Feb, w, year
            // Y, Mar, w, Jan, w]. Headers compare only with the previous workout, so a list not
            // grouped by month can repeat a month header.
            int mp = -1;
            int yp = -1;
            for (int i = wl.size() - 1; i > -1; i--)
            {
                Workout w = wl.get(i);
                int m = w.date.get(Calendar.MONTH);
                int y = w.date.get(Calendar.YEAR);
                if (y != yp) elements.add(stats.getStats(Calendar.YEAR, y, y));
                if (m != mp || y != yp) elements.add(stats.getStats(Calendar.MONTH, m, y));
                elements.add(w);
                mp = m;
                yp = y;
            }
        }
    }

    @Override
    @TargetApi(9)
    public View getView(int pos, View cv, ViewGroup parent)
    {
        // A new view and its holder are built only when cv is null. A recycled cv already carries
        // a holder for the same type.
        ViewHolder h;
        if (cv == null)
        {
            h = new ViewHolder();
            switch (getItemViewType(pos))
            {
            case TYPE_WORKOUT:
                // Workout rows get a portrait or landscape layout, and the holder stores every
                // field the binding step below sets.
                if (verticalOrientation) cv = mInflater.inflate(R.layout.list_basic_element, null);
                else cv = mInflater.inflate(R.layout.list_basic_element_horizontal, null);
                h.calories = (TextView) cv.findViewById(R.id.list_calories);
                h.calories_unit = (TextView) cv.findViewById(R.id.list_calories_unit);
                h.date = (TextView) cv.findViewById(R.id.list_date);
                h.day_of_week = (TextView) cv.findViewById(R.id.list_day_of_week);
                h.distance = (TextView) cv.findViewById(R.id.list_dst);
                h.distance_unit = (TextView) cv.findViewById(R.id.list_dst_unit);
                h.pace = (TextView) cv.findViewById(R.id.list_pace);
                h.pace_unit = (TextView) cv.findViewById(R.id.list_pace_unit);
                h.speed = (TextView) cv.findViewById(R.id.list_speed);
                h.speed_unit = (TextView) cv.findViewById(R.id.list_speed_unit);
                h.time = (TextView) cv.findViewById(R.id.list_time);
                h.ic_exhausting = (ImageView) cv.findViewById(R.id.list_ic_exhausting);
                h.ic_time_of_day = (ImageView) cv.findViewById(R.id.list_ic_timeofday);
                h.ic_type = (ImageView) cv.findViewById(R.id.list_ic_training_type);
                break;
            case TYPE_MONTH:
                if (verticalOrientation) cv = mInflater.inflate(R.layout.list_month, null);
                else cv = mInflater.inflate(R.layout.list_month_horizontal, null);
                // Month rows put the month name into the year field, so the holder field name does
                // not match its use here.
                h.year = (TextView) cv.findViewById(R.id.list_month);
                h.distance = (TextView) cv.findViewById(R.id.list_dst_sum);
                h.distance_unit = (TextView) cv.findViewById(R.id.list_dst_unit);
                h.dst_avg = (TextView) cv.findViewById(R.id.list_dst_percentage);
                h.pace = (TextView) cv.findViewById(R.id.list_pace);
                h.pace_unit = (TextView) cv.findViewById(R.id.list_pace_unit);
                h.time_avg = (TextView) cv.findViewById(R.id.list_pace_percentage);
                h.trainings = (TextView) cv.findViewById(R.id.list_trainings);
                h.trainings_percentage = (TextView) cv.findViewById(R.id.list_trainings_percentage);
                break;
            case TYPE_YEAR:
                if (verticalOrientation) cv = mInflater.inflate(R.layout.list_year, null);
                else cv = mInflater.inflate(R.layout.list_year_horizontal, null);
                h.year = (TextView) cv.findViewById(R.id.list_year);
                h.dst_sum = (TextView) cv.findViewById(R.id.list_dst_sum);
                h.dst_avg = (TextView) cv.findViewById(R.id.list_dst_avg);
                h.distance_unit = (TextView) cv.findViewById(R.id.list_dst_unit);
                h.time_sum = (TextView) cv.findViewById(R.id.list_time_sum);
                h.time_avg = (TextView) cv.findViewById(R.id.list_time_avg);
                break;
            case TYPE_EMPTY:
                // The empty-state row has no fields to find, and the binding switch has no case
                // for it, so it is shown as inflated.
                cv = mInflater.inflate(R.layout.empty_db, null);
                break;
            default:
            }
            // The holder is stored as the tag so a recycled view skips the findViewById calls.
            cv.setTag(h);
        }
        else
        {
            h = (ViewHolder) cv.getTag();
        }
        switch (getItemViewType(pos))
        {
        case TYPE_WORKOUT:
            Workout w = (Workout) getItem(pos);
            h.calories.setText("" + w.calories);
            h.calories_unit.setText(Util.CALORIES);
            // Shows the day without padding, the full month name in the default locale, then the
            // year.
            h.date.setText(String.format("%te. %tB %tY", w.date, w.date, w.date));
            h.day_of_week.setText(w.date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
            h.distance.setText(String.format("%.1f", w.distance));
            h.distance_unit.setText(Util.DISTANCE);
            h.pace.setText(Util.getPace(w.pace_mpk));
            h.pace_unit.setText(Util.PACE);
            h.speed.setText(String.format("%.2f", w.pace_kph));
            h.speed_unit.setText(Util.SPEED);
            h.time.setText(Util.getTime(w.time));
            h.ic_exhausting.setImageResource(ic_exhausting[w.exhausting]);
            h.ic_time_of_day.setImageResource(ic_timeofday[w.time_of_day]);
            h.ic_type.setImageResource(ic_workouttype[w.type]);
            // Saturday and Sunday rows get one colour and other days another. Both branches set a
            // colour, so a recycled row never keeps the previous one.
            if (w.date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || w.date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) h.day_of_week
                .setTextColor(Color.parseColor("#0099cc"));
            else h.day_of_week.setTextColor(Color.parseColor("#669900"));
            break;
        case TYPE_MONTH:
            Stats s = (Stats) getItem(pos);
            h.year.setText(PolishLocaleMonthNameFilter.filter(s.first.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
            h.distance.setText(String.format("%.1f", s.distacne_sum));
            h.distance_unit.setText(Util.DISTANCE);
            // toPercent turns a fraction into a signed whole percent.
            h.dst_avg.setText(toPercent(s.distacne_sum_change_percent));
            h.pace.setText(Util.getPace(s.pace_avg));
            h.pace_unit.setText(Util.PACE);
            h.time_avg.setText(toPercent(s.pace_avg_change_percent));
            h.trainings.setText("" + s.training_days);
            // The fraction is turned into a whole percent, truncated, with no sign added.
            h.trainings_percentage.setText("" + (int) (s.training_days_percent * 100));
            break;
        case TYPE_YEAR:
            Stats s2 = (Stats) getItem(pos);
            h.year.setText("" + s2.first.get(Calendar.YEAR));
            h.dst_sum.setText(String.format("%.1f", s2.distacne_sum));
            h.dst_avg.setText(String.format("%.1f", s2.distacne_avg));
            h.time_sum.setText(Util.getTime(s2.time_sum));
            h.time_avg.setText(Util.getTime(s2.time_avg));
            h.distance_unit.setText(Util.DISTANCE);
            break;
        default:
            break;
        }
        return cv;
    }

    private String toPercent(float pr)
    {
        int p = (int) (pr * 100);
        return (p < 0 ? "" + p : "+" + p);
    }

    /**
     * Stats type Calendar.MONTH means month and Calendar.YEAR means year, as in prepareList.
     */
    @Override
    public int getItemViewType(int pos)
    {
        // A Stats whose type is neither Calendar.MONTH nor Calendar.YEAR falls through to -1.
        Object o = elements.get(pos);
        if (o == null) return TYPE_EMPTY;
        if (o instanceof Workout) return TYPE_WORKOUT;
        if (o instanceof Stats)
        {
            int i = ((Stats) o).type;
            if (i == Calendar.MONTH) return TYPE_MONTH;
            else if (i == Calendar.YEAR) return TYPE_YEAR;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount()
    {
        // Covers types 0–3: workout, month, year and empty.
        return 4;
    }

    @Override
    public int getCount()
    {
        return elements.size();
    }

    @Override
    public Object getItem(int position)
    {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Only workout rows return their database id, and headers and the empty row return -1. The
        // check is exact class equality, so a subclass of Workout would also get -1.
        if (elements.get(position) != null)
            if (elements.get(position).getClass() == Workout.class) return ((Workout) elements.get(position)).id;
        return -1;
    }

    /**
     * One holder class serves all row types. Only the fields for the inflated type are set, and
     * the rest stay null.
     */
    static class ViewHolder
    {
        TextView	year, day_of_week, date;

        // trening
        TextView	time, distance, speed, pace, calories, distance_unit, pace_unit, speed_unit, calories_unit;

        ImageView	ic_exhausting, ic_type, ic_time_of_day;

        // miesiac
        TextView	trainings, trainings_percentage;

        TextView	dst_avg, time_avg;

        // rok
        TextView	dst_sum, time_sum;
    }

}
