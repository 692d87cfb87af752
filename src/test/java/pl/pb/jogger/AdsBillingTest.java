/*
 * Robolectric tests of how ad visibility, the remove-ads offer and the rate prompt depend on
 * whether the no-ads product is owned. Each test starts from Fixtures.newProcess. It seeds
 * workouts and the "runtimes" start counter in the default preferences, then drives MainActivity
 * and the activities it opens through Fixtures.startNext. The unpaid case checks that ads show,
 * that a purchase attempt leaves the product unowned, and what the offer and About screens
 * display. The owned case marks the product owned before the first start, then counts starts to
 * check that the rate dialog appears once, only after runtimes passes 5.
 */
package pl.pb.jogger;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.pb.jogger.hintactivities.PremiumEnablerActivity;
import pl.pb.jogger.utils.billing.IabHelper;
import pl.pb.jogger.utils.billing.InAppProductsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins from the state Fixtures.newProcess gives
        // rather than from one left by the previous test.
        Fixtures.newProcess();
    }

    /**
     * The cast throws if the id names a non-text view, and a missing id makes findViewById return
     * null, so the lookup fails loudly instead of comparing against nothing.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * commit writes synchronously, so the counter is stored before the next activity start reads
     * it.
     */
    private static void setRuntimes(int n) {
        PreferenceManager.getDefaultSharedPreferences(Fixtures.context()).edit()
                .putInt("runtimes", n).commit();
    }

    @Test
    public void unpaidSeesAdsOfferAndPurchaseAnswersUnpaid() throws Exception {
        for (int d = 1; d <= 6; d++) Fixtures.store(2014, 2, d, 5f, 1500);
        // 10 is well above the threshold the owned test shows (more than 5), so a missing prompt
        // here comes from the ads being on, not from a low count.
        setRuntimes(10);
        PreferenceManager.getDefaultSharedPreferences(Fixtures.context()).edit()
                .putBoolean("HINT_ADS", true).commit();

        MainActivity main = Fixtures.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adMob).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no rate prompt while ads are on

        // the remove-ads offer: price, an unpaid purchase attempt, OK stores the flag
        PremiumEnablerActivity offer = Fixtures.startNext(main);
        View button = offer.findViewById(R.id.purchaseDisableAds);
        assertEquals("$0.99", text(button, R.id.price));
        button.performClick();
        // Lets the posted billing answer arrive before the assertions; afterwards the product is
        // still unowned, the price is unchanged and the button stays clickable.
        Fixtures.idle();
        assertFalse(InAppProductsHelper.getInstance(offer).hasProduct(InAppProductsHelper.Product.NO_ADS));
        assertEquals("$0.99", text(button, R.id.price));
        assertTrue(button.isClickable());
        // The offer's OK button turns HINT_ADS to false and finishes the offer activity.
        offer.findViewById(R.id.h_bt).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(offer).getBoolean("HINT_ADS", true));
        assertTrue(offer.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_about);
        AboutActivity about = Fixtures.startNext(main);
        View root = about.getWindow().getDecorView();
        assertEquals("1.0", text(root, R.id.about_appversion));
        // The six workouts stored at the top of the test.
        assertEquals("6", text(root, R.id.about_bdsize));
        assertEquals(View.VISIBLE, about.findViewById(R.id.adMob).getVisibility());
        button = about.findViewById(R.id.purchaseDisableAds);
        assertEquals("Remove ads", text(button, R.id.header));
        assertEquals("One purchase hides all ads", text(button, R.id.info));
        assertEquals("$0.99", text(button, R.id.price));
        about.findViewById(R.id.about_bt_text_me).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(main).clickMenuItem(R.id.menu_add_workout);
        AddWorkoutActivity add = Fixtures.startNext(main);
        assertEquals(View.VISIBLE, add.findViewById(R.id.adMob).getVisibility());
    }

    @Test
    public void ownedHidesAdsShowsBoughtAndRatePromptOnce() throws Exception {
        // Marked before any start, so the first MainActivity already learns that the product is
        // owned.
        IabHelper.markOwnedForTest("disable_ads");
        for (int d = 1; d <= 6; d++) Fixtures.store(2014, 2, d, 5f, 1500);
        setRuntimes(3);

        // The first start learns what is owned. The prompt is checked at later starts of this
        // process: at a cold start it races the billing answer.
        MainActivity main = Fixtures.startMain(); // runtimes 4
        assertEquals(View.GONE, main.findViewById(R.id.adMob).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_about);
        AboutActivity about = Fixtures.startNext(main);
        assertEquals(View.GONE, about.findViewById(R.id.adMob).getVisibility());
        View button = about.findViewById(R.id.purchaseDisableAds);
        assertEquals("Bought", text(button, R.id.price));
        assertFalse(button.isClickable());

        // Each start raises runtimes by one, from 3 to 4, 5 and 6; at 5 there is still no dialog.
        Fixtures.startMain(); // runtimes 5: not more than 5
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Fixtures.startMain(); // runtimes 6
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        Fixtures.startMain(); // shown once only
        // The same dialog object is still the latest one, so the fourth start showed no new
        // prompt.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }
}
