/* Stand-in for Google Play services' analytics hit builders: a hit is a map of its fields. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static final String	HIT_TYPE	= "hitType";

	public static class AppViewBuilder {
		public Map<String, String> build() {
			final Map<String, String> hit = new HashMap<String, String>();
			hit.put(HIT_TYPE, "screen view");
			return hit;
		}
	}
}
