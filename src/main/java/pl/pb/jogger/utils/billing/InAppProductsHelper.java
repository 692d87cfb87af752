package pl.pb.jogger.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.pb.jogger.R;
import pl.pb.jogger.utils.L;
import pl.pb.jogger.widgets.PurchaseButton;

/**
 * Helper class to handle in app purchase in simple way. It's singleton for generic use in every
 * activity, where it is needed. It is essential to initialize this object at every activity, as far
 * this will call disableAds method in every activity if necessary (from implemented interface).
 * 
 */
public class InAppProductsHelper {
	/**
	 * One instance per process, built from the first context passed in. Later contexts only feed
	 * initInAppBilling and purchase.
	 */
	private static InAppProductsHelper instance = null;
	/**
	 * Purchased products seen in this process. Entries are only added, never removed.
	 */
	private Set<Product> mInventory = new HashSet<Product>();
	private IabHelper mHelper;
	private String publicKey;
	private boolean setupDone = false;
	private PremiumResponseListener activeListener;

	public enum Product {
		NO_ADS("disable_ads"), PREMIUM("unlock_premium");
		private String sku;

		private Product(String s) {
			this.sku = s;
		}
	}

	/**
	 * Defines which method is called depending on ads status.
	 */
	public interface PremiumResponseListener {
		/**
		 * called if no ads are present.
		 */
		public void disableAds();

		/**
		 * called if ads should be present.
		 */
		public void enableAds();
	}

	/**
	 * Singleton constructor. Should only be called once.
	 * 
	 * @param ctx
	 *            of the activity.
	 */
	private InAppProductsHelper(Context ctx) {
		this.publicKey = ctx.getResources().getString(R.string.publicMixedKey);
		this.publicKey = publicKey.replace("qr", "");
		this.publicKey = publicKey.replace("zc", "");
		this.publicKey = publicKey.replace("KRSA", "");
	}

	public static InAppProductsHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new InAppProductsHelper(ctx);
		}
		return instance;
	}

	/**
	 * This method can be invoked to create new IabHelper and perform setup. Will be also used to
	 * set up helper instance, so that it can communicate with activity, from which it has been
	 * called. This method is used also as refresh method, when billing error occurred during setup.
	 * 
	 * @param activity
	 *            in which helper has been called.
	 */
	public void initInAppBilling(Activity activity) {
		// The activity must implement PremiumResponseListener or this cast throws. The most recent
		// caller receives the ad callbacks.
		activeListener = (PremiumResponseListener) activity;

		// Once setup has succeeded, only the inventory is re-queried. Otherwise a new helper is
		// created and set up asynchronously.
		if (setupDone) {
			queryInventory();
		} else {
			mHelper = new IabHelper(activity, publicKey);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						L.e("Problem setting up In-app Billing: " + result);
						// Leaving this false makes the next initInAppBilling call build a new
						// helper and retry.
						setupDone = false;
						return;
					} else {
						setupDone = true;
						queryInventory();
						L.e("No Problem setting up In-app Billing: " + result);
					}
				}

			});
		}
	}

	/**
	 * Disposes the billing helper and resets the setup state.
	 */
	public void disposeHelper() {
		// After disposal, the next initInAppBilling call goes through full setup again.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		setupDone = false;
	}

	/**
	 * Perform purchase for given product.
	 */
	public void purchase(Activity activity, Product product, PremiumResponseListener listener) {

		// Replaces the listener, so the inventory query after the purchase reports to this caller.
		activeListener = listener;
		try {
			mHelper.launchPurchaseFlow(activity,
					product.sku,
					10001,
					new IabHelper.OnIabPurchaseFinishedListener() {

						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
							if (result.isFailure()) {
								L.e("Error purchasing: " + result);
								return;
							}
							// A successful purchase is recorded locally and its hint preference is
							// switched off before the inventory is queried again.
							if (purchase.getSku().equals(Product.NO_ADS.sku)) {
								mInventory.add(Product.NO_ADS);
								PreferenceManager.getDefaultSharedPreferences(activity).edit()
										.putBoolean("HINT_ADS", false).commit();
								L.i("INVENTORY: += NO ADS");
							}

							if (purchase.getSku().equals(Product.PREMIUM.sku)) {
								mInventory.add(Product.PREMIUM);
								PreferenceManager.getDefaultSharedPreferences(activity).edit()
										.putBoolean("HINT_PREMIUM", false).commit();
								L.i("INVENTORY: += PREMIUM");
							}

							queryInventory();
						}
					},
					"");
		} catch (IllegalStateException e) {
			// Only IllegalStateException from the helper is caught. In that case the purchase is
			// logged and dropped.
			L.e("Cannot read prices from inventory! Possible helper is not setted up correctly!");
		}
	}

	/**
	 * request for inventory and configure app ads to be present or not.
	 */
	private void queryInventory() {

		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					L.e("Error reading inventory :" + result.getMessage());
					// Ads are shown whenever the purchase state cannot be read.
					activeListener.enableAds();
					return;
				}

				// The listener callback depends only on NO_ADS, while adsDisabled also counts
				// PREMIUM.
				if (inventory.hasPurchase(Product.NO_ADS.sku)) {
					mInventory.add(Product.NO_ADS);
					L.i("INVENTORY: += NO ADS");
					activeListener.disableAds();
				} else {
					activeListener.enableAds();
				}
				if (inventory.hasPurchase(Product.PREMIUM.sku)) {
					mInventory.add(Product.PREMIUM);
					L.i("INVENTORY: += PREMIUM");
				}
			}
		});
	}

	/**
	 * request for sku details and update button prices.
	 * 
	 * @param unlockAdsPrice
	 *            button.
	 * @param premiumPrice
	 *            button.
	 */
	public void updateProductsPrices(final PurchaseButton unlockAdsPrice,
			final PurchaseButton premiumPrice) {

		// Requests SKU details for both products so their prices can be read from the result.
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(Product.NO_ADS.sku);
		additionalSkuList.add(Product.PREMIUM.sku);

		try {
			mHelper.queryInventoryAsync(true,
					additionalSkuList,
					new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

							if (result.isFailure()) {
								L.e("Error reading inventory :" + result.getMessage());
								return;
							}
							String unlockAds = inventory.getSkuDetails(Product.NO_ADS.sku).getPrice();
							String premium = inventory.getSkuDetails(Product.PREMIUM.sku).getPrice();

							L.i("PRICE: unlock ads:" + unlockAds);
							L.i("PRICE: premium:   " + premium);

							// Either button may be null and is then left unchanged.
							if (unlockAdsPrice != null) {
								unlockAdsPrice.setPrice(unlockAds);
							}

							if (premiumPrice != null) {
								premiumPrice.setPrice(premium);
							}

						}
					});
		} catch (IllegalStateException e) {
			L.e("Cannot read prices from inventory! Possible helper is not setted up correctly!");
		}
	}

	/***
	 * Returns boolean whether ads are restricted or not.
	 * 
	 * @return true if no ads should be present, following from purchased product.
	 */
	public boolean adsDisabled() {
		// Either product turns ads off.
		return mInventory.contains(Product.NO_ADS) | mInventory.contains(Product.PREMIUM);
	}

	/***
	 * Returns boolean whether premium features are enabled or not.
	 * 
	 * @return true if premium features are availaible.
	 */
	public boolean premiumEnabled() {
		return mInventory.contains(Product.PREMIUM);
	}

	/***
	 * Returns boolean whether provided product has been purchased or not.
	 * 
	 * @return true if purchases contains provided product.
	 */
	public boolean hasProduct(Product product) {
		return mInventory.contains(product);
	}
}
