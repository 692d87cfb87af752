package pl.pb.jogger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.database.Statistics;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.fragments.MainFragment;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.utils.billing.IabHelper;
import pl.pb.jogger.utils.billing.InAppProductsHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support. Robolectric keeps static fields between tests, so each test starts with the
 * app's singletons dropped, as in a new process with its new (empty) app data.
 */
public class Fixtures {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: no database handle, no statistics, no billing state, the code's defaults. */
    public static void newProcess() throws Exception {
        clear(DataBase.class);
        clear(Statistics.class);
        clear(InAppProductsHelper.class);
        IabHelper.clearOwnedForTest();
        Util.setUnitSystem(Util.METRIC);
        Util.GRAPH_INITIAL = 0;
        // the metric default that initDefaults reads, so stored workouts get real calories
        Util.weight = 80;
        Util.AUTO_BACKUP = true;
        Util.HINT_LIST = false;
        Util.ONSTART_ANIMATION = false;
        MainFragment.DATA_CHANGED = false;
        MainFragment.VIEWPORT_SIZE_CHANGED = false;
        // No first-run screens unless a test asks for them.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("HINT_MAIN", false).putBoolean("HINT_ADD", false)
                .putBoolean("HINT_ADS", false).putBoolean("onstart_animation", false).commit();
    }

    private static void clear(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static DataBase db() {
        return DataBase.getInstance(context());
    }

    /** A workout as the add screen stores it, with calories and pace from Util. */
    public static Workout workout(int year, int month, int day, float distance, int seconds) {
        Workout w = new Workout();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 18, 0);
        w.date = c;
        w.distance = distance;
        w.time = seconds;
        w.calories = Util.getCalories(distance, seconds);
        w.pace_mpk = Util.getPaceForDb(distance, seconds);
        w.pace_kph = Util.getSpeedForDb(distance, seconds);
        return w;
    }

    public static Workout store(int year, int month, int day, float distance, int seconds) {
        Workout w = workout(year, month, day, distance, seconds);
        db().saveWorkout(w);
        return w;
    }

    /** Starts MainActivity as the launcher does and waits for its background start. */
    public static MainActivity startMain() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.awaitStart(a);
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws Exception {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, next).setup().get();
        idle();
        return a;
    }
}
