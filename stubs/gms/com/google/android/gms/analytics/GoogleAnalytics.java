/*
 * Stand-in for Google Play services' analytics: no registry here serves Play services, and no hit
 * leaves the device. Trackers log what they send.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {
	private final Context	context;

	private GoogleAnalytics(final Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(final Context context) {
		return new GoogleAnalytics(context);
	}

	/** A tracker whose id is the ga_trackingId string of the given XML resource. */
	public Tracker newTracker(final int configResId) {
		final XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					return newTracker(parser.nextText());
				}
			}
		} catch (final XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Unreadable tracker configuration", e);
		} finally {
			parser.close();
		}
		throw new IllegalArgumentException("No ga_trackingId in the tracker configuration");
	}

	public Tracker newTracker(final String trackingId) {
		return new Tracker(trackingId);
	}
}
