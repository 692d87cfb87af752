/*
 * Shows an about screen with the app version, the number of workouts held in the database's
 * in-memory list, a feedback e-mail button and a purchase button for the NO_ADS product. initViews
 * looks up its views, so it has to run after setContentView in onCreate. Billing is started in
 * onResume with this activity as the PremiumResponseListener. The helper then calls disableAds or
 * enableAds, which refresh the purchase button and its price and switch ads off or on through
 * AdHandler.
 */
package pl.pb.jogger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.utils.AdHandler;
import pl.pb.jogger.utils.L;
import pl.pb.jogger.utils.billing.InAppProductsHelper;
import pl.pb.jogger.widgets.PurchaseButton;

public class AboutActivity extends Activity implements InAppProductsHelper.PremiumResponseListener {
	private PurchaseButton purchaseDisableAds;
	private TextView app_v, db_size, title;
	private Button text_me;
	Intent emailIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not once in onCreate, so the premium check and its
		// disableAds/enableAds callback repeat each time the screen comes back to the front.
		InAppProductsHelper.getInstance(this).initInAppBilling(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private void initViews() {
		app_v = (TextView) findViewById(R.id.about_appversion);
		db_size = (TextView) findViewById(R.id.about_bdsize);
		text_me = (Button) findViewById(R.id.about_bt_text_me);
		title = (TextView) findViewById(R.id.about_title);
		purchaseDisableAds = (PurchaseButton) findViewById(R.id.purchaseDisableAds);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"font/Captur_it_light.ttf");

		title.setTypeface(tf);

		try {
			// If the package lookup throws NameNotFoundException, the error is only logged and the
			// view keeps the text it has in the layout.
			app_v.setText(getPackageManager().getPackageInfo(getPackageName(),
					0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e.toString());
		}
		// Shows the count of entries in the database's loaded list, not a size in bytes.
		db_size.setText("" + DataBase.getInstance(this).list.size());

		emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "feedback@mail.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Jogger");

		text_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chooser lets the user pick which app sends the message, under the
				// email_selector title.
				startActivity(Intent.createChooser(emailIntent,
						getText(R.string.email_selector)));
			}
		});
		// The product is bound before the click listener, so purchase() always has a product to
		// buy.
		purchaseDisableAds.setProductAndSetup(InAppProductsHelper.Product.NO_ADS);
		purchaseDisableAds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseDisableAds
						.purchase(AboutActivity.this, AboutActivity.this);
			}
		});
	}

	@Override
	public void disableAds() {
		reloadPremium();
		AdHandler.hideAds(this);
	}

	@Override
	public void enableAds() {
		reloadPremium();
		AdHandler.showAds(this);
	}

	/**
	 * Re-runs the button's setup and asks the billing helper to refresh this button's price,
	 * passing null as the second argument.
	 */
	private void reloadPremium() {
		purchaseDisableAds.setup();
		InAppProductsHelper.getInstance(this).updateProductsPrices(
				purchaseDisableAds, null);
	}
}
