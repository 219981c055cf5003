// Stand-in for the ad library's full-screen ad: no ad network can be reached here, so a request is
// only logged, isLoaded() stays false and the listener never hears of a load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("Ads", "interstitial load " + adUnitId + ": no ad network");
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Shows nothing here; the library shows a loaded ad.
	 */
	public void show() {
	}
}
