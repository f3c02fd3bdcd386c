/*
 * Stand-in for Google Play services' full-screen ad: no ad network is reached. Loading makes an ad
 * ready at once, and showing it uses it up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String	adUnitId;
	private boolean	loaded;

	public InterstitialAd(final Context context) {
	}

	public void setAdUnitId(final String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(final AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("InterstitialAd", "Shown: " + adUnitId);
	}
}
