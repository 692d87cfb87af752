package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener: callers override what they need.
 */
public class AdListener {

    /**
     * Called once an ad has loaded. Does nothing here.
     */
    public void onAdLoaded() {
    }
}
