/*
 * Static helpers, each synchronized on the class, that show or hide the banner view with id adMob
 * in an activity. They can also load a full-screen interstitial. The interstitial is requested
 * only when billing does not report ads disabled and both the workout count and the "runtimes"
 * preference pass their limits. It is shown as soon as it has loaded.
 */
package pl.pb.jogger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import pl.pb.jogger.R;
import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.utils.billing.InAppProductsHelper;

public class AdHandler {

	public static synchronized void showAds(Activity activity){
		AdView mAdView = (AdView) activity.findViewById(R.id.adMob);
		// An activity whose layout has no adMob view is skipped without error.
		if(mAdView != null){
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

		}
	}

	public static synchronized void hideAds(Activity activity){
		AdView mAdView = (AdView) activity.findViewById(R.id.adMob);
		if(mAdView != null)	mAdView.setVisibility(View.GONE);
	}

	/**
	 * Show interstitial ad on every fourth run after 20 uses and more than 7 workouts
	 *
	 * @param sp
	 * @param ctx
	 */
	public static synchronized void initInterstitialAd(final SharedPreferences sp, final Context ctx) {

		if (InAppProductsHelper.getInstance(ctx).adsDisabled()) {
			return; //ads disabled
		}

		DataBase db = DataBase.getInstance(ctx);
		// Example with 8 workouts: a runtimes value of 24 loads an ad. A value of 22 or 25 fails
		// the modulo check, and 20 fails because it must exceed 20.
		if ((db.getWorkoutCount() > 7) && sp.getInt("runtimes", 0) > 20 && sp.getInt("runtimes", 0) % 4 == 0) {
			final InterstitialAd interstitial = new InterstitialAd(ctx);
			interstitial.setAdUnitId(ctx.getResources().getString(R.string.ad_unit_id_full));

			AdRequest adRequest = new AdRequest.Builder().build();

			// Show the interstitial as soon as it is loaded
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitial.show();
				}
			});
			interstitial.loadAd(adRequest);
		}
	}

}
