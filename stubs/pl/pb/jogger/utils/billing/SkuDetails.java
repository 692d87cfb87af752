package pl.pb.jogger.utils.billing;

/**
 * Stand-in for the Google Play in-app billing helper's SkuDetails: a product's price, as a plain
 * string ready to show.
 */
public class SkuDetails {
	private String mPrice;

	public SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
