/*
 * Drives SearchActivity under Robolectric to check three things: what the screen shows at start,
 * how the usage count kept by IOScores grows and brings up the rate prompt, and where the rate
 * actions lead. Each test builds the screen with open(). After the screen is paused, stopped and
 * destroyed, the saved count is one higher. Counts are seeded with IOScores.saveScores before
 * open(), and the prompt, when there is one, is already showing when open() returns. Dialog
 * buttons are pressed through tap, which also runs the main looper so the button's work is done
 * before the assertions.
 */
package com.WelvoLia.truemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.WelvoLia.truemessenger.io.IOScores;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Start, usage count with the rate prompt, and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private static final String	MARKET_LINK	= "market://details?id=com.WelvoLia.truemessenger";
	/**
	 * The tests rely on each one starting with no saved count, as the first open in
	 * eachClosedScreenAddsOneUseAndTheFirstRunAsksNothing shows no prompt and leaves a count of 1.
	 */
	private final Application	app			= RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the layout, the analytics
	 * hits and any rate prompt are in place when this returns.
	 */
	private ActivityController<SearchActivity> open() {
		return Robolectric.buildActivity(SearchActivity.class).setup();
	}

	/**
	 * ShadowAlertDialog keeps the latest alert dialog even after it is dismissed, so only a dialog
	 * that is still showing counts as the prompt; null means none is up.
	 */
	private AlertDialog ratePrompt() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Idling the main looper runs what the click posts, such as the dismissal and any started
	 * activity, before the test looks at them.
	 */
	private void tap(final AlertDialog dialog, final int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theLauncherOpensTheSearchScreenAndRecordsTheScreenView() {
		// Robolectric builds the launch intent from the manifest, so this checks which activity
		// the app opens on.
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launch).setup()
				.get();

		assertEquals(SearchActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(activity.findViewById(R.id.editTextToSearch) instanceof EditText);
		assertEquals("Search", ((Button) activity.findViewById(R.id.buttonSearch)).getText().toString());
		assertNotNull(activity.getListView());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertNotNull(activity.getActionBar());
		assertFalse(activity.findViewById(R.id.tv_nb_result).isShown());
		// The analytics stub logs each hit under this tag; two trackers each send one screen view,
		// in the order asserted below.
		final List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GoogleAnalytics");
		assertEquals(2, hits.size());
		assertEquals("Tracker UA-00000000-1 sent screen view \"Search messages\"", hits.get(0).msg);
		assertEquals("Tracker UA-00000000-0 sent screen view \"Search messages\"", hits.get(1).msg);
	}

	@Test
	public void eachClosedScreenAddsOneUseAndTheFirstRunAsksNothing() {
		final ActivityController<SearchActivity> first = open();
		assertNull(ratePrompt());
		first.pause().stop().destroy();
		assertEquals(Integer.valueOf(1), IOScores.readScores(app));

		// The stored 1 makes this open show the prompt, which is not checked here; closing still
		// adds one.
		open().pause().stop().destroy();
		assertEquals(Integer.valueOf(2), IOScores.readScores(app));
	}

	@Test
	public void aCountOfOneAsksToRateAndOkOpensTheMarket() {
		// A saved 1 is enough for the prompt to be up as soon as the screen opens.
		IOScores.saveScores(app, 1);
		final SearchActivity activity = open().get();

		final AlertDialog dialog = ratePrompt();
		assertNotNull(dialog.findViewById(R.id.textViewDialog));
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(MARKET_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void laterOnlyClosesThePromptAndACountOfThreeAsksNothing() {
		// A saved 5 also prompts; the negative button, Later, closes it without starting any
		// activity.
		IOScores.saveScores(app, 5);
		final SearchActivity activity = open().get();
		final AlertDialog dialog = ratePrompt();
		tap(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A saved 3 gives no prompt; the reset drops the earlier dialog so that ratePrompt can
		// only find one shown by this open.
		IOScores.saveScores(app, 3);
		ShadowAlertDialog.reset();
		open();
		assertNull(ratePrompt());
	}

	@Test
	public void theMenuRateItemOpensTheMarket() {
		final SearchActivity activity = open().get();
		// The PopupMenu only supplies a real Menu instance for the activity to fill.
		final Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		final MenuItem rate = menu.findItem(R.id.menu_rate_app);
		assertEquals("Rate", rate.getTitle().toString());
		// The item is handled, returning true, and it starts the same market intent as the
		// prompt's OK.
		assertTrue(activity.onOptionsItemSelected(rate));
		assertEquals(MARKET_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withNoMarketAppThePromptAndTheMenuOpenTheWebLink() {
		final ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the intent returned by SearchMessApp.getMarketIntent() is given a resolver. With
		// checkActivities on, Robolectric throws ActivityNotFoundException for any started intent
		// that resolves to nothing. Both rate actions are expected to end on the intent carrying
		// SearchMessApp.getLink().
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(SearchMessApp.getMarketIntent(), browser);
		shadowOf(app).checkActivities(true);
		// A saved 2 also opens the prompt.
		IOScores.saveScores(app, 2);
		final SearchActivity activity = open().get();

		tap(ratePrompt(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(SearchMessApp.getLink(), shadowOf(activity).getNextStartedActivity().getDataString());
		// clickMenuItem goes through the activity's options-item handling, as a tap in the action
		// bar would.
		shadowOf(activity).clickMenuItem(R.id.menu_rate_app);
		assertEquals(SearchMessApp.getLink(), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
