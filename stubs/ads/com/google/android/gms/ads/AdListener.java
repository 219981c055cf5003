// Stand-in for the ad library's listener. The stand-in ads never load, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * The library's listener has more callbacks than this stub's onAdLoaded.
	 */
	public void onAdLoaded() {
	}
}
