package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: loading always succeeds at once (the
 * listener hears onAdLoaded, posted on the main thread) and show() displays nothing, it only logs
 * Log.i("InterstitialAd", "shown").
 */
public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is not used: nothing is fetched.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Answers later, as the real service does, with onAdLoaded on the main thread.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdLoaded();
            }
        });
    }

    public void show() {
        Log.i("InterstitialAd", "shown");
    }
}
