/*
 * Stand-in for Google Play services' analytics tracker: no hit leaves the device; each one sent is
 * logged with its tracker's id and screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String	trackingId;
	private String			screenName;

	Tracker(final String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(final boolean enabled) {
	}

	public void setScreenName(final String screenName) {
		this.screenName = screenName;
	}

	public void send(final Map<String, String> hit) {
		Log.i("GoogleAnalytics", "Tracker " + trackingId + " sent " + hit.get(HitBuilders.HIT_TYPE)
				+ " \"" + screenName + "\"");
	}
}
