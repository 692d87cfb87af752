/*
 * Holds the app's settings as static fields, loads them from SharedPreferences at startup, and
 * supplies unit-aware workout math and formatting. initDefaults reads the unit system first. If
 * the stored system changed, it converts every saved workout and refreshes statistics. It then
 * loads hint, graph and backup flags, counts the run and reads the cached weight. initActions then
 * uses those loaded flags to run a periodic backup and possibly show a one-time rating prompt. The
 * calorie, pace and speed helpers read UNIT_SYSTEM and weight, so their results depend on
 * initDefaults having run.
 */
package pl.pb.jogger.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;

import pl.pb.jogger.R;
import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.database.Statistics;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.utils.billing.InAppProductsHelper;
import pl.pb.jogger.widgets.graphview.Set;

public class Util
{
    public static final String	CALORIES = "kcal";

    /**
     * IMPERAL and METRIC are the only values setUnitSystem maps to labels; they are compared with
     * UNIT_SYSTEM throughout.
     */
    public static final int		IMPERAL = 1;

    public static final int		METRIC = 0;

    private static final String	DISTANCE_IMPERAL = "mi";

    private static final String	DISTANCE_METRIC = "km";

    private static final String	PACE_IMPERAL = "min/mi";

    private static final String	PACE_METRIC = "min/km";

    private static final String	SPEED_IMPERAL = "mph";

    private static final String	SPEED_METRIC = "km/h";

    /* stałe */
    private static final float	CAL_FACTOR = 1.1f;

    /**
     * Miles to kilometres; METRIC_TO_IMPERAL below is its reciprocal (0.62137 × 1.60935 ≈ 1), so
     * converting one way and back returns about the same value.
     */
    private static final float	IMPERAL_TO_METRIC = 1.60934720f;

    private static final float	METRIC_TO_IMPERAL = 0.62136996f;

    public static int			GRAPH_VIEWPORT_SIZE = 15;

    public static int			GRAPH_INITIAL = 0;

    public static float			GRAPH_MAX_ICON_WIDTH = 100;

    /**
     * Set through setUnitSystem so that DISTANCE, SPEED and PACE stay in step with it.
     */
    public static int			UNIT_SYSTEM = METRIC;

    /**
     * Holds its default true until initDefaults reads "auto_backup", and checkAutoBackup reads it,
     * so initActions should run after initDefaults.
     */
    public static boolean		AUTO_BACKUP = true;

    public static boolean		ONSTART_ANIMATION = true;

    /* Graf staStistycs */
    public static boolean		GS_TIME = true;

    public static boolean		GS_DISTANCE = true;

    public static boolean		GS_TRAININGS = true;

    public static boolean		GS_PACE = true;

    public static boolean		GS_CALORIES = true;

    public static boolean		GS_EXTENDED = true;

    /* log pokazowy */
    public static boolean		HINT_MAIN = true;

    public static boolean		HINT_ADD = true;

    /**
     * Starts false and is read from preferences only once there are more than 15 workouts; below
     * that it keeps its current value.
     */
    public static boolean		HINT_LIST = false;

    public static boolean		HINT_ADS = false;

    public static boolean		HINT_PREMIUM = false;

    public static boolean		GRAPH_EVEN_ODD = true;

    public static String		DISTANCE = DISTANCE_METRIC;

    public static String		SPEED = SPEED_METRIC;

    public static String		PACE = PACE_METRIC;

    /* cachowanie wagi */
    public static float			weight;

    /**
     * Any value other than METRIC or IMPERAL is stored but leaves the three unit labels as they
     * were.
     */
    public synchronized static void setUnitSystem(int _UNIT_SYSTEM)
    {
        UNIT_SYSTEM = _UNIT_SYSTEM;
        switch (UNIT_SYSTEM)
        {
        case METRIC:
            DISTANCE = DISTANCE_METRIC;
            SPEED = SPEED_METRIC;
            PACE = PACE_METRIC;
            break;
        case IMPERAL:
            DISTANCE = DISTANCE_IMPERAL;
            SPEED = SPEED_IMPERAL;
            PACE = PACE_IMPERAL;
            break;

        }
    }

    /**
     * The unit system is set before checkUnitSystemChange because that method picks its conversion
     * factor from the new UNIT_SYSTEM. A "units" value other than "metric" or "imperal" leaves the
     * current system in place.
     */
    public synchronized static void initDefaults(SharedPreferences sp, Context c)
    {

        /* unity */
        String us = sp.getString("units", "metric");
        if (us.compareTo("metric") == 0) setUnitSystem(METRIC);
        else if (us.compareTo("imperal") == 0) setUnitSystem(IMPERAL);
        checkUnitSystemChange(sp);
        /* wskazowki */
        HINT_MAIN = sp.getBoolean("HINT_MAIN", true);
        HINT_ADD = sp.getBoolean("HINT_ADD", true);
        HINT_ADS = sp.getBoolean("HINT_ADS", true);
        HINT_PREMIUM = sp.getBoolean("HINT_PREMIUM", true);
        if (DataBase.getInstance(c).getWorkoutCount() > 15) HINT_LIST = sp.getBoolean("HINT_LIST", true);
        /* wygladzenie - wylaczenie niektorych elementow wykresu */
        GS_TIME = sp.getBoolean("gs_time", true);
        GS_DISTANCE = sp.getBoolean("gs_dst", true);
        GS_TRAININGS = sp.getBoolean("gs_trainings", true);
        GS_PACE = sp.getBoolean("gs_pace", true);
        GS_CALORIES = sp.getBoolean("gs_calories", true);
        GS_EXTENDED = sp.getBoolean("gs_extended", true);
        ONSTART_ANIMATION = sp.getBoolean("onstart_animation", true);
        AUTO_BACKUP = sp.getBoolean("auto_backup", AUTO_BACKUP);
        /* statystyki */
        statistics(sp, c);
        /* elementy wykresu */
        Set.setGraphExtraElemente(sp.getBoolean("graph_ic_exhausting", Set.EXTRA_EXHAUSTING),
            sp.getBoolean("graph_ic_type", Set.EXTRA_TYPE), sp.getBoolean("graph_ic_time_of_day", Set.EXTRA_TIME_OF_DAY),
            sp.getBoolean("graph_info_dst", Set.EXTRA_QI_DISTANCE), sp.getBoolean("graph_info_pace", Set.EXTRA_QI_PACE),
            sp.getBoolean("graph_info_cal", Set.EXTRA_QI_CALORIES));
        /* wartosci wykresu */
        // every workout, also those added later, until the user zooms or pinches
        GRAPH_VIEWPORT_SIZE = sp.getInt("GRAPH_VIEWPORT_SIZE", Integer.MAX_VALUE);
        GRAPH_INITIAL = sp.getInt("GRAPH_INITIAL_VALUE", GRAPH_INITIAL);
        // Default 80 in METRIC and 190 in IMPERAL, read as an int and then kept as a float.
        if (UNIT_SYSTEM == METRIC) weight = sp.getInt("weight", 80);
        else weight = sp.getInt("weight", 190);
    }

    /**
     * Run after initDefaults, so that AUTO_BACKUP and the "runtimes" count used by clickToRate are
     * already current.
     */
    public synchronized static void initActions(SharedPreferences sp, Context c)
    {
        checkAutoBackup(sp, c);
        clickToRate(sp, c);
    }

    private synchronized static void statistics(SharedPreferences sp, final Context c)
    {
        DataBase.getInstance(c).registerAppRun();
        // Counts every start, including the current one, so clickToRate sees a value of at least
        // 1.
        sp.edit().putInt("runtimes", sp.getInt("runtimes", 0) + 1).commit();
        // Records the versionCode only on the first run; later runs find the key and keep the
        // first value.
        if (!sp.contains("app_initial_version"))
        {
            try
            {
                sp.edit().putInt("app_initial_version", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode).commit();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                L.e("NameNotFoundException");
            }
        }
    }

    private synchronized static void clickToRate(SharedPreferences sp, final Context c)
    {
        // Returns at once unless adsDisabled() is true, so only that case can ever reach the
        // prompt.
        if (!InAppProductsHelper.getInstance(c).adsDisabled()) return;
        DataBase db = DataBase.getInstance(c);
        // The prompt needs more than 5 workouts and more than 5 starts, and it appears only while
        // "click_to_rate" is absent.
        if (!sp.contains("click_to_rate") && db.getWorkoutCount() > 5 && sp.getInt("runtimes", 0) > 5)
        {
            // The flag is written before the dialog is shown, so the prompt never returns,
            // whichever button is pressed.
            sp.edit().putBoolean("click_to_rate", true).commit();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
            dialogBuilder.setTitle(R.string.rate_title);
            dialogBuilder.setMessage(R.string.rate_message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // If no activity handles the store's market scheme, the catch opens the
                        // same listing as a web page instead.
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pl.pb.jogger")));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=pl.pb.jogger")));
                    }
                }
            });
            dialogBuilder.setNegativeButton(R.string.rate_negative, null);
            dialogBuilder.setIcon(R.drawable.ic_zoom_9);
            dialogBuilder.create().show();

        }
    }

    private synchronized static void checkUnitSystemChange(SharedPreferences sp)
    {
        // The first run is treated as metric, so a first choice of imperial counts as a change and
        // converts existing workouts.
        if (!sp.contains("units_old"))
            sp.edit().putString("units_old", "metric").commit();
        String oldUs = sp.getString("units_old", "");
        String us = sp.getString("units", "metric");
        if (us.compareTo(oldUs) != 0)
        {
            // zachodzi zmiana ukladow
            float factor = 1f;
            // The factor goes toward the new system. Switching to METRIC gives 1.609…, so each
            // workout is converted with that factor and saved.
            if (UNIT_SYSTEM == METRIC) factor = IMPERAL_TO_METRIC;
            if (UNIT_SYSTEM == IMPERAL) factor = METRIC_TO_IMPERAL;
            DataBase db = DataBase.getInstance(null);
            // over a copy: updateWorkout re-sorts db.list, which breaks an iterator over it
            for (Workout w : new ArrayList<Workout>(db.list))
            {
                w.convert(factor);
                db.updateWorkout(w);
            }
            // Statistics are rebuilt from the converted list so cached sums match the new units.
            Statistics.getInstance().dispatchWorkouts(db.list);
            // Storing the new system as the old one makes the conversion happen once per change,
            // not on every start.
            sp.edit().putString("units_old", us).commit();
        }
        if (UNIT_SYSTEM == METRIC) weight = sp.getInt("weight", 80);
        else weight = sp.getInt("weight", 190);
    }

    private synchronized static void checkAutoBackup(SharedPreferences sp, Context c)
    {
        if (AUTO_BACKUP)
        {
            Calendar calendar = Calendar.getInstance();
            // Builds a day key as year×366 plus day of year. Because a year never has more than
            // 366 days, keys keep rising across years. The last day of year Y (day 365) is
            // Y×366+365 and the next day is Y×366+367, so a new-year gap counts one extra day.
            int today = calendar.get(Calendar.YEAR) * 366 + calendar.get(Calendar.DAY_OF_YEAR);
            // A missing key reads as 0, so the first run backs up. After that, a backup runs once
            // the key is at least 14 greater than the stored one.
            if ((sp.getInt("last_auto_backup", 0) + 13) < today)
            {
                // A backup that could not be written is tried again at the next start.
                if (Backup.backup(c, false))
                    sp.edit().putInt("last_auto_backup", today).commit();
            }
        }
    }

    /**
     * Writes the graph position under the same keys that initDefaults reads back.
     */
    public synchronized static void saveDefaults(SharedPreferences sp)
    {
        sp.edit().putInt("GRAPH_VIEWPORT_SIZE", GRAPH_VIEWPORT_SIZE).commit();
        sp.edit().putInt("GRAPH_INITIAL_VALUE", GRAPH_INITIAL).commit();
    }

    /**
     * Distance per hour of time gives speed, converted to km/h under IMPERAL and clamped to 8–17.
     * For example, 10 km in 3600 s gives s=10 and z≈0.0986. At 80 kg this gives 80/0.0986≈811, and
     * 3600×811×1.1/3600 ≈ 892 kcal.
     */
    public synchronized static int getCalories(float odleglosc, int czas) // czas in s
    {
        float s = odleglosc / (czas / 3600f); // km/h
        if (UNIT_SYSTEM == IMPERAL) s = s * IMPERAL_TO_METRIC;
        if (s < 8f) s = 8f;
        if (s > 17f) s = 17f;
        float z = 0.0007420859f * (s * s) - 0.0262091480f * s + 0.28652912f;
        float w = weight;
        // Pounds to kilograms, since the formula expects kilograms.
        if (UNIT_SYSTEM == IMPERAL) w = (float) (w * 0.45359237);
        L.v("weight: " + weight);
        z = w / z;
        return (int) (czas * z * CAL_FACTOR / 3600f);
    }

    /**
     * Divides the time by the distance to get seconds per unit, then splits that into minutes and
     * zero-padded seconds. For example, 1630 s over 5 gives 326, shown as "5:26". If formatting
     * throws, an empty string is returned.
     */
    public static String getPace(float odleglosc, int czas) // in mm:ss
    {
        float t = czas / odleglosc;
        String s = "";
        int t_m = (int) (t / 60);
        t = t - t_m * 60;
        int t_s = (int) t;
        try
        {
            s = "" + t_m + ":" + String.format("%02d", t_s);
        }
        catch (Exception ex)
        {
        }
        return s;
    }

    /**
     * Takes a pace already stored in seconds per unit, for example from getPaceForDb. An input of
     * 326 gives "5:26".
     */
    public static String getPace(int czas) // in mm:ss
    {
        int t = czas;
        String s = "";
        int t_m = t / 60;
        t = t - t_m * 60;
        int t_s = t;
        try
        {
            s = "" + t_m + ":" + String.format("%02d", t_s);
        }
        catch (Exception ex)
        {
        }
        return s;
    }

    /**
     * Example: 3725 s gives h=1, m=2 and s=5, shown as "1:02:05". Hours are not padded and have no
     * upper limit.
     */
    public static String getTime(int t)
    {
        int h = t / 3600;
        int m = (t - (h * 3600)) / 60;
        int s = t - (h * 3600) - (m * 60);
        return "" + h + String.format(":%02d:", m) + String.format("%02d", s);
    }

    public static int getPaceForDb(float odleglosc, int czas) // in s
    {
        // Seconds per distance unit, truncated toward zero. This is the value that getPace(int)
        // formats.
        return (int) (czas / odleglosc);
    }

    public static float getSpeedForDb(float odleglosc, int czas) // in km/h
    {
        // Distance units per hour. For example, 5 units in 1800 s gives 10.
        return odleglosc / (czas / 3600f);
    }
}
