/*
 * Turns a list of workouts into one mixed list of year summary rows, month summary rows and
 * workout rows for a ListView, and draws each kind of row. prepareList walks the workouts from
 * last to first. It inserts a Statistics year row whenever the year changes and a month row
 * whenever the month or year changes. An empty input becomes a single null entry, which is shown
 * as the empty-database layout. getItemViewType classifies each entry, and getView inflates a
 * portrait or landscape layout per type, chosen by the orientation read in the constructor. expand
 * records the one workout position whose quick note is shown; the rows change only once the list
 * redraws them.
 */
package pl.pb.jogger.utils.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class WorkoutListExpandableAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns only values 0 to 3 (or -1), which fits the 4 slots reported by
	 * getViewTypeCount; ListView requires every type to be below that count.
	 */
	private static final int TYPE_WORKOUT = 0;
	private static final int TYPE_MONTH = 1;
	private static final int TYPE_YEAR = 2;
	private static final int TYPE_EMPTY = 3;
	private static final int TYPE_NO = 4;

	LayoutInflater mInflater;
	/**
	 * True for any orientation other than landscape, and fixed at construction, so a rotation
	 * needs a new adapter.
	 */
	private boolean verticalOrientation = false;
	/**
	 * Adapter position of the single expanded workout row, or -1 when none is expanded.
	 */
	private int expandedElement = -1;
	/**
	 * Holds null (empty placeholder), Workout or Stats entries, in the order built by prepareList.
	 */
	List<Object> elements;
	Statistics stats;
	/**
	 * Indexed directly by the workout's exhausting value, so it must lie in 0 to 4; the two arrays
	 * below take time_of_day and type in 0 to 3.
	 */
	private static final Integer[] ic_exhausting = { R.drawable.ic_exhausting_1_list,
			R.drawable.ic_exhausting_2_list, R.drawable.ic_exhausting_3_list, R.drawable.ic_exhausting_4_list,
			R.drawable.ic_exhausting_5_list };
	private static final Integer[] ic_workouttype = { R.drawable.ic_training_cardio_list,
			R.drawable.ic_training_interval_list, R.drawable.ic_training_speed_list,
			R.drawable.ic_training_competitions_list };
	private static final Integer[] ic_timeofday = { R.drawable.ic_timeofday_1_list,
			R.drawable.ic_timeofday_2_list, R.drawable.ic_timeofday_3_list, R.drawable.ic_timeofday_4_list };

	public WorkoutListExpandableAdapter(List<Workout> wl, Context c) {
		mInflater = LayoutInflater.from(c);
		stats = Statistics.getInstance();
		prepareList(wl);
		if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			verticalOrientation = false;
		} else {
			verticalOrientation = true;
		}
	}

	/**
	 * Rebuilds elements from scratch and reverses the input order. For input [Jan 2013, Feb 2013,
	 * Mar 2014] the result is: 2014 year, March month, workout, 2013 year, February month,
	 * workout, January month, workout.
	 */
	public void prepareList(List<Workout> wl) {
		elements = new ArrayList<Object>();
		if (wl.size() == 0) {
			elements.add(null);
		} else {
			int mp = -1;
			int yp = -1;
			for (int i = wl.size() - 1; i > -1; i--) {
				Workout w = wl.get(i);
				int m = w.date.get(Calendar.MONTH);
				int y = w.date.get(Calendar.YEAR);
				// A new year also makes the month test below true, so a year row is always
				// followed by a month row, even when the month number repeats, as in Dec 2013
				// followed by Dec 2012.
				if (y != yp) {
					elements.add(stats.getStats(Calendar.YEAR, y, y));
				}
				if (m != mp || y != yp) {
					elements.add(stats.getStats(Calendar.MONTH, m, y));
				}
				elements.add(w);
				mp = m;
				yp = y;
			}
		}
	}

	/**
	 * Inflates a layout and fills a ViewHolder only when no recycled view is passed. This relies
	 * on ListView recycling views only within the same view type. The second switch then binds
	 * data on every call.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public View getView(int pos, View cv, ViewGroup parent) {
		ViewHolder h;
		if (cv == null) {
			h = new ViewHolder();
			switch (getItemViewType(pos)) {
			case TYPE_EMPTY:
				cv = mInflater.inflate(R.layout.empty_db, null);
				break;
			case TYPE_WORKOUT:

				if (verticalOrientation) {
					cv = mInflater.inflate(R.layout.list_basic_element, null);
				} else {
					cv = mInflater.inflate(R.layout.list_basic_element_horizontal, null);
				}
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
				h.expandedArea = (RelativeLayout) cv.findViewById(R.id.extendedLayout);
				h.quicknote = (TextView) cv.findViewById(R.id.quick_note);
				h.extraCorner = cv.findViewById(R.id.extraCorner);

				break;
			case TYPE_YEAR:
				if (verticalOrientation) {
					cv = mInflater.inflate(R.layout.list_year, null);
				} else {
					cv = mInflater.inflate(R.layout.list_year_horizontal, null);
				}

				h.year = (TextView) cv.findViewById(R.id.list_year);

				h.dst_sum = (TextView) cv.findViewById(R.id.list_dst_sum);
				h.dst_avg = (TextView) cv.findViewById(R.id.list_dst_avg);
				h.distance_unit = (TextView) cv.findViewById(R.id.list_dst_unit);

				h.time_sum = (TextView) cv.findViewById(R.id.list_time_sum);
				h.time_avg = (TextView) cv.findViewById(R.id.list_time_avg);
				break;
			case TYPE_MONTH:
				if (verticalOrientation) {
					cv = mInflater.inflate(R.layout.list_month, null);
				} else {
					cv = mInflater.inflate(R.layout.list_month_horizontal, null);
				}

				// Month rows reuse holder fields: year shows the month name, dst_avg the distance
				// change percentage, and time_avg the pace change percentage.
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
			case TYPE_NO:

				break;
			}
			cv.setTag(h);
		} else {
			h = (ViewHolder) cv.getTag();
		}

		switch (getItemViewType(pos)) {
		case TYPE_EMPTY:
			break;
		case TYPE_WORKOUT:

			Workout w = (Workout) getItem(pos);
			h.calories.setText(w.calories + "");
			h.calories_unit.setText("kcal");
			// Day of month, full month name and year, formatted in the default locale.
			h.date.setText(String.format("%te. %tB %tY", w.date, w.date, w.date));
			h.day_of_week.setText(w.date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
					Locale.getDefault()));
			h.distance.setText(String.format("%.2f", w.distance));
			h.distance_unit.setText(Util.DISTANCE);
			h.pace.setText(Util.getPace(w.pace_mpk));
			h.pace_unit.setText(Util.PACE);
			h.speed.setText(String.format("%.2f", w.pace_kph));
			h.speed_unit.setText(Util.SPEED);
			h.time.setText(Util.getTime(w.time));
			h.ic_exhausting.setImageResource(ic_exhausting[w.exhausting]);
			h.ic_time_of_day.setImageResource(ic_timeofday[w.time_of_day]);
			h.ic_type.setImageResource(ic_workouttype[w.type]);
			// Weekdays are drawn green and Saturday or Sunday blue.
			if (w.date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
					&& w.date.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
				h.day_of_week.setTextColor(Color.parseColor("#669900"));
			} else {
				h.day_of_week.setTextColor(Color.parseColor("#0099cc"));
			}

			// The break skips the hiding step below, so only the expanded row keeps its note area
			// visible and its corner marker hidden.
			if (expandedElement == pos) {
				h.expandedArea.setVisibility(View.VISIBLE);
				if (w.quickNote != null) {
					h.quicknote.setText(w.quickNote);
				} else {
					h.quicknote.setText("");
				}
				h.extraCorner.setVisibility(View.GONE);
				break;
			} else {
				// Collapsed rows show the corner marker only when the workout has extra info to
				// expand.
				if (w.hasExtraInfo()) {
					h.extraCorner.setVisibility(View.VISIBLE);
				} else {
					h.extraCorner.setVisibility(View.GONE);
				}
			}

			// Needed because a recycled view may still show the area from an earlier expanded row.
			h.expandedArea.setVisibility(View.GONE);
			break;
		case TYPE_YEAR:

			Stats ys = (Stats) getItem(pos);

			h.year.setText(ys.first.get(Calendar.YEAR) + "");

			h.dst_sum.setText(String.format("%.1f", ys.distacne_sum));
			h.dst_avg.setText(String.format("%.1f", ys.distacne_avg));

			h.time_sum.setText(Util.getTime(ys.time_sum));
			h.time_avg.setText(Util.getTime(ys.time_avg));

			h.distance_unit.setText(Util.DISTANCE);

			break;
		case TYPE_MONTH:

			Stats s = (Stats) getItem(pos);

			h.year.setText(PolishLocaleMonthNameFilter.filter(s.first.getDisplayName(Calendar.MONTH,
					Calendar.LONG, Locale.getDefault())));

			h.distance.setText(String.format("%.1f", s.distacne_sum));
			h.distance_unit.setText(Util.DISTANCE);
			h.dst_avg.setText(toPercent(s.distacne_sum_change_percent));

			h.pace.setText(Util.getPace(s.pace_avg));
			h.pace_unit.setText(Util.PACE);
			h.time_avg.setText(toPercent(s.pace_avg_change_percent));
			h.trainings.setText(s.training_days + "");
			// Shows the fraction as a truncated whole percent without a sign, for example 0.456
			// shows as "45".
			h.trainings_percentage.setText((int) (s.training_days_percent * 100) + "");

			break;
		case TYPE_NO:

			break;
		}

		return cv;
	}

	/**
	 * Converts a fractional change to a signed whole percent, truncating toward zero: 0.125 gives
	 * "+12", -0.078 gives "-7", and 0 gives "+0".
	 */
	private String toPercent(float pr) {
		int p = (int) (100.0f * pr);
		if (p < 0) {
			return p + "";
		} else {
			return "+" + p;
		}
	}

	/**
	 * Tapping the expanded position collapses it. A workout with extra info becomes the expanded
	 * row, while a workout without extra info collapses any expanded row. Both return true. Header
	 * or empty rows also collapse any expanded row but return false.
	 */
	public boolean expand(int pos) {
		if (pos == expandedElement) {
			expandedElement = -1;
			return true;
		} else {
			if (getItemViewType(pos) == TYPE_WORKOUT) {
				if (!((Workout) getItem(pos)).hasExtraInfo()) {
					expandedElement = -1;
					return true;
				} else {
					expandedElement = pos;
					return true;
				}
			} else {
				expandedElement = -1;
				return false;
			}
		}

	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int pos) {
		Object o = elements.get(pos);
		if (o == null) {
			return TYPE_EMPTY;
		} else if (o instanceof Workout) {
			return TYPE_WORKOUT;
		} else if (o instanceof Stats) {
			Stats s = (Stats) o;
			if (s.type == Calendar.YEAR) {
				return TYPE_YEAR;
			}
			if (s.type == Calendar.MONTH) {
				return TYPE_MONTH;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	/**
	 * Uses the workout's database id for workout rows, matching the exact Workout class only.
	 * Headers and the empty placeholder get -1.
	 */
	@Override
	public long getItemId(int position) {
		if (elements.get(position) != null) {
			if (elements.get(position).getClass() == Workout.class) {
				return ((Workout) elements.get(position)).id;
			}
		}
		return -1;
	}

	/**
	 * Caches the child views found for one inflated row, so recycled rows skip repeated
	 * findViewById calls. Only the fields for that row's layout are set; the rest stay null.
	 */
	static class ViewHolder {
		TextView year, calories, calories_unit, distance, distance_unit, time, pace, pace_unit, speed,
				speed_unit, quicknote, date, day_of_week, trainings, trainings_percentage, dst_avg, dst_sum,
				time_avg, time_sum;
		ImageView ic_exhausting, ic_time_of_day, ic_type;
		RelativeLayout expandedArea;
		View extraCorner;
	}

}
