package pl.pb.jogger.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play in-app billing helper's Inventory: the products owned and, when
 * asked for, the details of the requested products. Filled by IabHelper.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/**
	 * @return the details, or null for a sku whose details were not asked for or are unknown.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(String sku, SkuDetails d) {
		mSkuMap.put(sku, d);
	}
}
