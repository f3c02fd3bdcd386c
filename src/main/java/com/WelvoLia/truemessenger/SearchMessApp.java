/*
 * Application-wide holder of static state: the latest search text and its split words, written by
 * the search screen, the package name used to build store links, and a lazily filled cache of
 * analytics trackers, one per TrackerName.
 */
package com.WelvoLia.truemessenger;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SearchMessApp extends Application {

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER
	}


	/**
	 * Static fields, shared by every component in the process; SearchActivity overwrites them on
	 * each search.
	 */
	private static String					textToSearch			= "";
	private static String[]					texts					= null;
	protected static final boolean			googlePlay				= true;
	protected static final boolean			amazon					= false;
	protected static final boolean			opera					= false;
	
	protected static final boolean			slideMe					= false;
	protected static final String			appName					= "com.WelvoLia.truemessenger";
	HashMap<TrackerName, Tracker>			mTrackers				= new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Web store URL for this package, used when the market: scheme cannot be opened.
	 */
	protected static String getLink() {
		return "http://play.google.com/store/apps/details?id="
				+ appName;
	}

	public static String getTextToSearch() {
		return textToSearch;
	}

	public static void setTextToSearch(final String textToSearch) {
		SearchMessApp.textToSearch = textToSearch;
	}

	public static String[] getTexts() {
		return texts;
	}

	public static void setTexts(final String[] texts) {
		SearchMessApp.texts = texts;
	}

	protected static Intent getMarketIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(getLink()));
	}


	/**
	 * Synchronized so that concurrent first calls create only one tracker per kind. The app
	 * tracker comes from its XML config and the global one from a property id; both are cached in
	 * mTrackers.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker)
							: analytics.newTracker("UA-00000000-0");
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
}
