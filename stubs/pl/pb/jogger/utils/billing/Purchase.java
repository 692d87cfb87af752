package pl.pb.jogger.utils.billing;

/**
 * Stand-in for the Google Play in-app billing helper's Purchase: an owned product, known by its
 * sku.
 */
public class Purchase {
	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
