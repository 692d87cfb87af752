/*
 * Walks the three first-run hint screens in the order the app opens them and checks that each
 * dismiss button clears the preference flag that opened it. The flags are set before MainActivity
 * starts. The main hint follows the main screen, the add hint follows the add screen, and the
 * remove-ads screen appears on the next main start once the main hint is gone. With every flag
 * cleared, neither screen may start anything further.
 */
package pl.pb.jogger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pb.jogger.hintactivities.HintAddActivity;
import pl.pb.jogger.hintactivities.HintMainActivity;
import pl.pb.jogger.hintactivities.PremiumEnablerActivity;
import pl.pb.jogger.utils.Util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HintsTest {

    /**
     * The hint must be the expected activity, and its button must finish it.
     */
    private static void dismiss(Activity hint, Class<?> expected) {
        assertEquals(expected, hint.getClass());
        hint.findViewById(R.id.h_bt).performClick();
        assertTrue(hint.isFinishing());
    }

    @Test
    public void eachHintButtonStoresItsFlag() throws Exception {
        Fixtures.newProcess();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Fixtures.context());
        sp.edit().putBoolean("HINT_MAIN", true).putBoolean("HINT_ADD", true)
                .putBoolean("HINT_ADS", true).putBoolean("HINT_PREMIUM", false).commit();

        MainActivity main = Fixtures.startMain();
        // each flag is read under the name it is written with
        assertFalse(Util.HINT_PREMIUM);
        dismiss(Fixtures.startNext(main), HintMainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_add_workout);
        // The first startNext opens the add screen, the second the hint that the add screen
        // starts.
        dismiss(Fixtures.startNext(Fixtures.startNext(main)), HintAddActivity.class);
        // the main hint gone, the next start offers the remove-ads screen
        dismiss(Fixtures.startNext(Fixtures.startMain()), PremiumEnablerActivity.class);

        assertFalse(sp.getBoolean("HINT_MAIN", true) || sp.getBoolean("HINT_ADD", true)
                || sp.getBoolean("HINT_ADS", true));
        main = Fixtures.startMain();
        // Null: with all flags false, the main screen starts no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).clickMenuItem(R.id.menu_add_workout);
        Activity add = Fixtures.startNext(main);
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
