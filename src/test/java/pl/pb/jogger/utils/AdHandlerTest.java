/*
 * Runs AdHandler.initInterstitialAd with a chosen stored run count and a chosen number of stored
 * workouts, and counts shown interstitials through the log. It pins down when an interstitial is
 * shown, and that none is shown once premium is owned.
 */
package pl.pb.jogger.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pl.pb.jogger.Fixtures;
import pl.pb.jogger.utils.billing.IabHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdHandlerTest {
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Fixtures.newProcess();
        sp = PreferenceManager.getDefaultSharedPreferences(Fixtures.context());
    }

    /** How many interstitials were shown after asking at the given run count. */
    private int shownAt(int runtimes) {
        // commit writes synchronously, so the run count is already in the preferences when
        // AdHandler reads them.
        sp.edit().putInt("runtimes", runtimes).commit();
        AdHandler.initInterstitialAd(sp, Fixtures.context());
        Fixtures.idle();
        // Each show() logs one line under this tag, and the count covers the whole test, so it
        // includes earlier calls. onAdLoaded is posted to the main looper, hence the idle before
        // counting.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void interstitialNeedsMoreThan7WorkoutsAndEvery4thRunAbove20() throws Exception {
        for (int d = 1; d <= 7; d++) Fixtures.store(2014, 2, d, 5f, 1500);
        assertEquals(0, shownAt(24)); // 7 workouts
        Fixtures.store(2014, 2, 8, 5f, 1500);
        assertEquals(0, shownAt(20)); // not above 20
        assertEquals(0, shownAt(22)); // not divisible by 4
        assertEquals(1, shownAt(24));
    }

    @Test
    public void noInterstitialWhenAdsAreDisabled() throws Exception {
        // premium also disables ads, yet MainActivity then hears enableAds: AdHandler must refuse
        IabHelper.markOwnedForTest("unlock_premium");
        for (int d = 1; d <= 8; d++) Fixtures.store(2014, 2, d, 5f, 1500);
        Fixtures.startMain();
        assertEquals(0, shownAt(24));
    }
}
