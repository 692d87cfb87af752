/*
 * Shows an offer to buy the NO_ADS product through a purchase button, next to a button that
 * dismisses the hint. Dismissing saves HINT_ADS as false in the default preferences and in
 * Util.HINT_ADS, then finishes. In-app billing is initialised on every resume, with this activity
 * as its listener. When the helper reports that ads are disabled or enabled, the purchase button
 * is set up again and its price is refreshed.
 */
package pl.pb.jogger.hintactivities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import pl.pb.jogger.R;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.utils.billing.InAppProductsHelper;
import pl.pb.jogger.widgets.PurchaseButton;

public class PremiumEnablerActivity extends Activity implements InAppProductsHelper.PremiumResponseListener {

	private Button btOk;
	private PurchaseButton purchaseDisableAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_enabler);

		purchaseDisableAds = (PurchaseButton) findViewById(R.id.purchaseDisableAds);
		btOk = (Button) findViewById(R.id.h_bt);

		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(PremiumEnablerActivity.this).edit().putBoolean("HINT_ADS", false).commit();
				Util.HINT_ADS = false;
				finish();
			}
		});

		purchaseDisableAds.setProductAndSetup(InAppProductsHelper.Product.NO_ADS);
		purchaseDisableAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				purchaseDisableAds.purchase(PremiumEnablerActivity.this, PremiumEnablerActivity.this);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so billing is initialised again each time the screen returns
		// to the foreground.
		InAppProductsHelper.getInstance(PremiumEnablerActivity.this).initInAppBilling(PremiumEnablerActivity.this);
	}

	@Override
	public void disableAds() {
		reloadPremium();
	}

	@Override
	public void enableAds() {
		reloadPremium();
	}

	/**
	 * Both billing callbacks end here, so either outcome rebuilds the button and asks the helper
	 * to update its price. The second argument is passed as null.
	 */
	private void reloadPremium() {
		purchaseDisableAds.setup();
		InAppProductsHelper.getInstance(PremiumEnablerActivity.this).updateProductsPrices(purchaseDisableAds, null);
	}
}
