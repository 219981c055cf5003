// Stand-in for the ad library's banner view: no ad network can be reached here, so no ad is ever
// served. The slot shows as a plain grey band and each call is only logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A plain View here, where the library's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("Ads", "banner load: no ad network");
	}

	public void pause() {
		Log.i("Ads", "banner pause");
	}

	public void resume() {
		Log.i("Ads", "banner resume");
	}

	public void destroy() {
		Log.i("Ads", "banner destroy");
	}
}
