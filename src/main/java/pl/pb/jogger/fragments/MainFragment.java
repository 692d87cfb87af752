/*
 * Draws the shared workout list from DataBase as a scrollable, scalable graph with a distance
 * series and a pace series, and in portrait shows a summary panel for the visible range. The graph
 * reports back through JoggerCallback: a viewport change fills the summary from Statistics, and a
 * data change or a settled scroll rebuilds the graph. Other code asks for a rebuild through the
 * static DATA_CHANGED and VIEWPORT_SIZE_CHANGED flags, which prepareGraph clears. The start
 * position and viewport size live in Util static fields, and onPause stores them in preferences.
 * The static SummaryViews are bound in inflateGraphSummary before prepareGraph, which reads them.
 */
package pl.pb.jogger.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import pl.pb.jogger.MainActivity;
import pl.pb.jogger.R;
import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.database.Statistics;
import pl.pb.jogger.database.model.Stats;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.interfaces.JoggerCallback;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.widgets.graphview.GraphView;
import pl.pb.jogger.widgets.graphview.GraphViewCore;
import pl.pb.jogger.widgets.graphview.GraphViewSeries;

/**
 * Graph view for extended workouts information.
 *
 * Contains information about currently displaying workouts:
 *  -date range
 *  -summary of information
 *
 */
public class MainFragment extends Fragment implements JoggerCallback
{
    private SharedPreferences shp;
    private GraphView graphView;
    private LinearLayout graph;

    private DataBase db;
    private Statistics stat;
    /**
     * Set from the orientation in onCreateView; only the portrait layout has summary views, so
     * every summary access checks this first.
     */
    private boolean portrait;

    /**
     * Static references shared by all instances; assigned only by inflateGraphSummary in portrait
     * and read only when portrait is true.
     */
    static class SummaryViews
    {

        public static TextView calories_unit_4;
        public static TextView calories_unit_3;
        public static TextView calories_unit_2;
        public static TextView calories_unit;
        public static TextView distance_unit_4;
        public static TextView distance_unit_3;
        public static TextView distance_unit_2;
        public static TextView distance_unit;
        public static TextView pace_unit;
        public static TextView date;
        /** distance values from summary layout **/
        public static TextView dst_max;
        public static TextView dst_min;
        public static TextView dst_avg;
        public static TextView dst_sum;
        public static TextView tm_sum;
        public static TextView tm_avg;
        public static TextView tm_max;
        public static TextView tm_min;

        public static TextView trainings;
        public static TextView trainings_percentage;

        public static TextView pace;
        public static TextView pace_max;
        public static TextView pace_min;

        public static TextView calories_sum;
        public static TextView calories_max;
        public static TextView calories_min;
        public static  TextView calories_avg;

        /**  Section views of the graph summary **/
        public static RelativeLayout rl_calories_ext;
        public static RelativeLayout rl_calories;
        public static RelativeLayout rl_pace;
        public static RelativeLayout rl_trainings;
        public static RelativeLayout rl_time;
        /** VISIBLE only when extended summary is enabled **/
        public static RelativeLayout rl_time_ext;
        public static RelativeLayout rl_dst;
        /** VISIBLE only when extended summary is enabled **/
        public static RelativeLayout rl_dst_ext;

    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MainFragment()
    {
    }

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        // DataBase is a singleton, so db.list is the same list that WorkoutListFragment shows and
        // edits.
        db = DataBase.getInstance(getActivity());
        shp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        stat = Statistics.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rl = null;
        // Picks the landscape or portrait layout; the choice also sets portrait, which later steps
        // depend on.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            rl = (RelativeLayout)inflater.inflate(R.layout.fragment_main_landscape, container, false);
            portrait = false;
        }
        else
        {
            rl = (RelativeLayout)inflater.inflate(R.layout.fragment_main, container, false);
            portrait = true;
        }

        // Must be found before prepareGraph, which clears this container and adds the new
        // GraphView to it.
        graph = (LinearLayout)rl.findViewById(R.id.graph);

        // Summary views are bound first because prepareGraph reads SummaryViews.date in portrait.
        inflateGraphSummary(rl);
        prepareGraph();

        return rl;
    }

    @Override
    public void onPause()
    {
        // Keeps the user's zoom for the next rebuild. GRAPH_INITIAL is reset to 0 so the next
        // prepareGraph scrolls to the newest workouts instead of a stale position.
        Util.GRAPH_VIEWPORT_SIZE = (int)graphView.getViewportSize();
        Util.GRAPH_INITIAL = 0;
        Util.saveDefaults(shp);
        super.onPause();
    }


    /**
     * Static variables to detect changes that require graph to be fully refreshed
     */
    public static boolean DATA_CHANGED = false;
    /**
     * WorkoutListFragment sets these; setScrollState rebuilds the graph once scrolling is stable
     * and one of them is true.
     */
    public static boolean VIEWPORT_SIZE_CHANGED = false;

    private void prepareGraph()
    {
        // The graph receives the workout list itself as well as the series built below.
        graphView = new GraphView(getActivity(), db.list);
        // Registers this fragment for onViewPortChange, onDataChange and setScrollState.
        graphView.setCallback(this);

        if (db.list.size() > 0)
        {
            // The x value is the list index, not the date, so points are evenly spaced whatever
            // the gaps between workouts.
            GraphViewCore.GraphViewData[] data = new GraphViewCore.GraphViewData[db.list.size()];
            for (int i = 0; i < data.length; i++)
            {
                Workout w = db.list.get(i);
                // Calendar months are 0-based, so this flag is true for January, March and so on
                // and flips from one month to the next.
                boolean even = w.date.get(Calendar.MONTH) % 2 == 0;
                data[i] = new GraphViewCore.GraphViewData(i, w.distance, even);
            }

            // The legend label joins the localized name and the current distance unit.
            graphView.addSeries(new GraphViewSeries(getResources().getString(R.string.distacne) + " (" + Util.DISTANCE + ")", data, 2));

            GraphViewCore.GraphViewData[] paceData = new GraphViewCore.GraphViewData[db.list.size()];
            for (int i = 0; i < paceData.length; i++) {
                // Pace uses the same index positions, so each pace point lines up with its
                // distance point.
                paceData[i] = new GraphViewCore.GraphViewData(i, db.list.get(i).pace_mpk);
            }
            graphView.addSeries(new GraphViewSeries(getResources().getString(R.string.pace) + " (" + Util.PACE + ")", paceData, 1));
        }

        // Without workouts the graph reports no viewport, so the summary (left from before a clear)
        // is hidden until there are workouts again.
        if (portrait)
            ((View) SummaryViews.date.getParent()).setVisibility(db.list.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        graphView.setViewPager(((MainActivity)getActivity()).getViewPager());
        graphView.setScalable(true); graphView.setScrollable(true);

        graphView.setShowLegend(true);
        graphView.setLegendAlign(GraphViewCore.LegendAlign.TOP_LEFT);

        // Color 0 is fully transparent, so the layout background shows through.
        graphView.setBackgroundColor(0);

        // Removes the previous GraphView so a rebuild replaces it rather than stacking a second
        // one.
        graph.removeAllViews();
        graph.addView(graphView);

        // GRAPH_INITIAL is a 1-based position (navigateToGraph adds 1 to the index). A start of 0
        // means no chosen position, so the view jumps to the newest workouts.
        graphView.setViewPort(Util.GRAPH_INITIAL - 1, Util.GRAPH_VIEWPORT_SIZE);
        if (Util.GRAPH_INITIAL == 0)
            graphView.scrollToEnd();

        // Cleared only after a full rebuild, so a pending request is not lost and the next stable
        // scroll does not rebuild again.
        DATA_CHANGED = false;
        VIEWPORT_SIZE_CHANGED = false;
    }

    /**
     * Called with the first and last indices the graph reports for its viewport; statistics for
     * that index range come from Statistics.
     */
    private void setUpSummary(int first, int last)
    {
        if (portrait)
        {
            // summary views are only set up in portrait layout
            Stats s = stat.getStatisticsForIds(first, last);

            // The date label shows whatever title the graph has for its current range.
            SummaryViews.date.setText(graphView.getTitle());

            // Each value is written only when its section is enabled, so text in hidden sections
            // is not updated.
            if (Util.GS_DISTANCE) SummaryViews.dst_sum.setText(String.format("%.2f", s.distacne_sum));
            if (Util.GS_EXTENDED) SummaryViews.dst_avg.setText(String.format("%.2f", s.distacne_avg));
            if (Util.GS_EXTENDED) SummaryViews.dst_min.setText(String.format("%.2f", s.distacne_min));
            if (Util.GS_EXTENDED) SummaryViews.dst_max.setText(String.format("%.2f", s.distacne_max));

            if (Util.GS_TIME) SummaryViews.tm_sum.setText(Util.getTime(s.time_sum));
            if (Util.GS_EXTENDED) SummaryViews.tm_avg.setText(Util.getTime(s.time_avg));
            if (Util.GS_EXTENDED) SummaryViews.tm_min.setText(Util.getTime(s.time_min));
            if (Util.GS_EXTENDED) SummaryViews.tm_max.setText(Util.getTime(s.time_max));

            if (Util.GS_TRAININGS) SummaryViews.trainings.setText(s.training_days + "");
            // The fraction becomes a percentage with one decimal: 0.25 shows as 25.0.
            if (Util.GS_TRAININGS) SummaryViews.trainings_percentage.setText(String.format("%.1f", s.training_days_percent * 100));
            // Pace max and min depend only on GS_PACE, not on GS_EXTENDED.
            if (Util.GS_PACE) {
                SummaryViews.pace.setText(Util.getPace(s.pace_avg));
                SummaryViews.pace_max.setText(Util.getPace(s.pace_max));
                SummaryViews.pace_min.setText(Util.getPace(s.pace_min));
            }

            // Calories are whole numbers, so %d is used instead of a decimal format.
            if (Util.GS_CALORIES) SummaryViews.calories_sum.setText(String.format("%d", s.calories_sum));
            if (Util.GS_EXTENDED) SummaryViews.calories_avg.setText(String.format("%d", s.calories_avg));
            if (Util.GS_EXTENDED) SummaryViews.calories_max.setText(String.format("%d", s.calories_max));
            if (Util.GS_EXTENDED) SummaryViews.calories_min.setText(String.format("%d", s.calories_min));
        }

    }

    /**
     * Binds every summary view, writes the unit labels, and shows or hides each section from the
     * GS_* preference flags; it does nothing in landscape.
     */
    private void inflateGraphSummary(RelativeLayout rl)
    {
        if (portrait) {

            SummaryViews.date = (TextView) rl.findViewById(R.id.gs_data);
            SummaryViews.dst_sum = (TextView) rl.findViewById(R.id.gs_dst_sum);
            SummaryViews.dst_avg = (TextView) rl.findViewById(R.id.gs_dst_avg);
            SummaryViews.dst_max = (TextView) rl.findViewById(R.id.gs_dst_top);
            SummaryViews.dst_min = (TextView) rl.findViewById(R.id.gs_dst_bottom);
            SummaryViews.tm_avg = (TextView) rl.findViewById(R.id.gs_time_avg);
            SummaryViews.tm_max = (TextView) rl.findViewById(R.id.gs_time_top);
            SummaryViews.tm_min = (TextView) rl.findViewById(R.id.gs_time_bottom);
            SummaryViews.tm_sum = (TextView) rl.findViewById(R.id.gs_time_sum);
            SummaryViews.trainings = (TextView) rl.findViewById(R.id.gs_trainings);
            SummaryViews.trainings_percentage = (TextView) rl.findViewById(R.id.gs_trainings_percentage);
            SummaryViews.pace = (TextView) rl.findViewById(R.id.gs_pace);
            SummaryViews.pace_max = (TextView) rl.findViewById(R.id.gs_pace_top);
            SummaryViews.pace_min = (TextView) rl.findViewById(R.id.gs_pace_bottom);
            SummaryViews.calories_sum = (TextView) rl.findViewById(R.id.gs_cal_sum);
            SummaryViews.calories_max = (TextView) rl.findViewById(R.id.gs_cal_top);
            SummaryViews.calories_min = (TextView) rl.findViewById(R.id.gs_cal_bottom);
            SummaryViews.calories_avg = (TextView) rl.findViewById(R.id.gs_cal_avh);

            SummaryViews.pace_unit = (TextView) rl.findViewById(R.id.gs_pace_unit);
            SummaryViews.distance_unit = (TextView) rl.findViewById(R.id.gs_dst_unit);
            SummaryViews.distance_unit_2 = (TextView) rl.findViewById(R.id.gs_dst_unit_2);
            SummaryViews.distance_unit_3 = (TextView) rl.findViewById(R.id.gs_dst_unit_3);
            SummaryViews.distance_unit_4 = (TextView) rl.findViewById(R.id.gs_dst_unit_4);
            SummaryViews.calories_unit = (TextView) rl.findViewById(R.id.gs_cal_unit);
            SummaryViews.calories_unit_2 = (TextView) rl.findViewById(R.id.gs_cal_unit_2);
            SummaryViews.calories_unit_3 = (TextView) rl.findViewById(R.id.gs_cal_unit_3);
            SummaryViews.calories_unit_4 = (TextView) rl.findViewById(R.id.gs_cal_unit_4);

            // Units are set once here from Util; the value fields are filled later by
            // setUpSummary.
            SummaryViews.pace_unit.setText(Util.PACE);
            SummaryViews.distance_unit.setText(Util.DISTANCE);
            SummaryViews.distance_unit_2.setText(Util.DISTANCE);
            SummaryViews.distance_unit_3.setText(Util.DISTANCE);
            SummaryViews.distance_unit_4.setText(Util.DISTANCE);
            SummaryViews.calories_unit.setText("kcal");
            SummaryViews.calories_unit_2.setText("kcal");
            SummaryViews.calories_unit_3.setText("kcal");
            SummaryViews.calories_unit_4.setText("kcal");
            SummaryViews.rl_time = (RelativeLayout) rl.findViewById(R.id.gs_rl_time);
            SummaryViews.rl_time_ext = (RelativeLayout) rl.findViewById(R.id.gs_rl_time_ext);
            SummaryViews.rl_dst = (RelativeLayout) rl.findViewById(R.id.gs_rl_dst);
            SummaryViews.rl_dst_ext = (RelativeLayout) rl.findViewById(R.id.gs_rl_dst_ext);

            SummaryViews.rl_trainings = (RelativeLayout) rl.findViewById(R.id.gs_rl_trainings);
            SummaryViews.rl_pace = (RelativeLayout) rl.findViewById(R.id.gs_rl_pace);
            SummaryViews.rl_calories = (RelativeLayout) rl.findViewById(R.id.gs_rl_calories);
            SummaryViews.rl_calories_ext = (RelativeLayout) rl.findViewById(R.id.gs_rl_cal_ext);

            // An extended section is shown only when both its section flag and GS_EXTENDED are on;
            // trainings and pace have no extended part.
            if (Util.GS_TIME) {
                SummaryViews.rl_time.setVisibility(View.VISIBLE);
                if (Util.GS_EXTENDED) SummaryViews.rl_time_ext.setVisibility(View.VISIBLE);
                else SummaryViews.rl_time_ext.setVisibility(View.GONE);
            }
            else SummaryViews.rl_time.setVisibility(View.GONE);

            if (Util.GS_DISTANCE) {
                SummaryViews.rl_dst.setVisibility(View.VISIBLE);
                if (Util.GS_EXTENDED) SummaryViews.rl_dst_ext.setVisibility(View.VISIBLE);
                else SummaryViews.rl_dst_ext.setVisibility(View.GONE);
            }
            else SummaryViews.rl_dst.setVisibility(View.GONE);

            if (Util.GS_CALORIES) {
                SummaryViews.rl_calories.setVisibility(View.VISIBLE);
                if (Util.GS_EXTENDED) SummaryViews.rl_calories_ext.setVisibility(View.VISIBLE);
                else SummaryViews.rl_calories_ext.setVisibility(View.GONE);
            }

            else SummaryViews.rl_calories.setVisibility(View.GONE);

            if (Util.GS_TRAININGS) SummaryViews.rl_trainings.setVisibility(View.VISIBLE);
            else SummaryViews.rl_trainings.setVisibility(View.GONE);

            if (Util.GS_PACE) SummaryViews.rl_pace.setVisibility(View.VISIBLE);
            else SummaryViews.rl_pace.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChange()
    {
        // Rebuilds right away, unlike setScrollState, which waits for a stable scroll.
        prepareGraph();
    }

    @Override
    public void onViewPortChange(int first, int last)
    {
        // Each viewport move recomputes the summary for the newly visible workouts.
        setUpSummary(first, last);
    }

    @Override
    public void setScrollState(boolean isStable)
    {
        // A rebuild during scrolling would reset the view, so flagged changes wait until the graph
        // reports a stable state.
        if (isStable && (DATA_CHANGED || VIEWPORT_SIZE_CHANGED))
            prepareGraph();
    }

}
