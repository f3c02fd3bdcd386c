/*
 * Stand-in for Google Play services' ad request: no registry here serves Play services, and no ad
 * network is reached. It only lets the app's code build its requests.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String	DEVICE_ID_EMULATOR	= "emulator";

	public static class Builder {
		public Builder addTestDevice(final String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
