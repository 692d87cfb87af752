/*
 * Starts the activity that the manifest marks as launcher and waits for its start through
 * Screens.awaitStart. It then prints every visible, non-empty text in the view tree, reports any
 * activity the screen started by itself, and saves the decor view as a PNG through Screens.
 */
package pl.pb.jogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, not a test: launches the app through its launcher intent, prints the texts the main
 * screen shows and writes target/screens/main.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest through the package manager, so this starts
        // the same activity a device would.
        Intent launcher = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(
                launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        Screens.awaitStart(activity);

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(decor);
        // peek leaves the intent queued, unlike getNextStartedActivity, and only reports which
        // activity the screen asked for.
        Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("== and it starts " + next.getComponent().getShortClassName());
        }
        File png = Screens.save(decor, "main");
        System.out.println("== screenshot: " + png.getPath());
    }

    private static void printTexts(View v) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside it are
        // never printed, whatever their own visibility.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        // Children are visited in index order, depth first, so the printout follows layout order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
