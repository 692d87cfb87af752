package pl.pb.jogger.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play in-app billing helper and service: nothing is bought. Answers are
 * posted on the main thread, as the real service answers later. Setup always succeeds, the
 * inventory holds only what a test marked owned, prices come from a small catalogue, and every
 * purchase fails as unpaid.
 */
public class IabHelper {
	/**
	 * Prices of the products the stand-in knows.
	 */
	private static final Map<String, String> PRICES = new HashMap<String, String>();
	static {
		PRICES.put("disable_ads", "$0.99");
		PRICES.put("unlock_premium", "$1.99");
	}
	/**
	 * Skus owned, set only by tests through markOwnedForTest.
	 */
	private static Set<String> sOwned = new HashSet<String>();

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupStarted = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The key is not used: nothing is signed.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: later inventories hold this sku as owned.
	 */
	public static void markOwnedForTest(String sku) {
		sOwned.add(sku);
	}

	/**
	 * For tests only: nothing is owned any more.
	 */
	public static void clearOwnedForTest() {
		sOwned.clear();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupStarted) throw new IllegalStateException("IAB helper is already set up.");
		mSetupStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A disposed helper answers nothing, as the real service is unbound by then.
				if (mDisposed) return;
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * With querySkuDetails, the inventory also holds details of moreSkus found in the catalogue.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) return;
				Inventory inv = new Inventory();
				for (String sku : sOwned) {
					inv.addPurchase(new Purchase(sku));
				}
				if (querySkuDetails && moreSkus != null) {
					for (String sku : moreSkus) {
						if (PRICES.containsKey(sku)) inv.addSkuDetails(sku, new SkuDetails(PRICES.get(sku)));
					}
				}
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	/**
	 * Always answers failure and marks nothing owned.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) return;
				// 6 is the billing service's generic error.
				listener.onIabPurchaseFinished(
						new IabResult(6, "unpaid: the billing stand-in sells nothing"), null);
			}
		});
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException(
				"IAB helper is not set up. Can't perform operation: " + operation);
	}
}
