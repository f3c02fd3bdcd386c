/*
 * Checks SearchActivity's search end to end on StandInPhone, whose SMS and contacts stores are
 * read from tab-separated files that phone() writes to a temporary folder. searchFor grants the
 * given permissions, opens the screen, types the query and taps Search. searchAllowedFor also
 * grants both read permissions, then waits through StandInPhone.waitForSearch until the count is
 * visible and no progress dialog shows. The search runs off the main thread and posts its results
 * back, so checks after a tap must wait for them. The tests about the in-between state sample the
 * screen before waiting.
 */
package com.WelvoLia.truemessenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.WelvoLia.truemessenger.beans.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import standin.phone.StandInPhone;

/** Search and its permissions, on the stand-in phone. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Sender number used by most test SMS; the contacts file of the first test maps it to a name.
	 */
	private static final String	ALICE	= "+15555550101";
	/**
	 * Milliseconds since 1970, as text, which is the form of the SMS store's date column.
	 */
	private static final String	NOON	= "1765800000000";	// 2025-12-15 12:00 UTC

	/**
	 * TemporaryFolder gives each test an empty folder, so the fixed names passed to newFile never
	 * collide.
	 */
	@Rule
	public TemporaryFolder		folder	= new TemporaryFolder();

	/**
	 * Each SMS line is number, date, body; each contact line is name, number; fields are separated
	 * by tabs.
	 */
	private void phone(final String sms, final String contacts) throws IOException {
		final Path smsFile = folder.newFile("sms.tsv").toPath();
		final Path contactsFile = folder.newFile("contacts.tsv").toPath();
		Files.write(smsFile, sms.getBytes("UTF-8"));
		Files.write(contactsFile, contacts.getBytes("UTF-8"));
		StandInPhone.install(smsFile, contactsFile);
	}

	/**
	 * Permissions are granted before the activity is built, so the tap finds them already held;
	 * when none are granted, the app asks for them.
	 */
	private SearchActivity searchFor(final String query, final String... granted) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextToSearch)).setText(query);
		activity.findViewById(R.id.buttonSearch).performClick();
		return activity;
	}

	private SearchActivity searchAllowedFor(final String query) {
		final SearchActivity activity = searchFor(query, Manifest.permission.READ_SMS,
				Manifest.permission.READ_CONTACTS);
		StandInPhone.waitForSearch(activity);
		return activity;
	}

	/**
	 * Runs the main looper until a permission request has been recorded, then returns that
	 * request; waitFor throws after its timeout if none comes.
	 */
	private PermissionsRequest permissionsAsked(final SearchActivity activity) {
		StandInPhone.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
		return shadowOf(activity).getLastRequestedPermission();
	}

	/**
	 * The count line as shown, for example "2 results", "1 result" or "0 result" in these tests.
	 */
	private static String count(final SearchActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_nb_result)).getText().toString();
	}

	@Test
	public void searchListsTheMatchesWithContactNamesAndEveryWordHighlighted() throws IOException {
		// Two SMS match "aa noon": the first holds aa inside aaa and again at the end, and the
		// third holds noon; the second holds neither word.
		phone(ALICE + "\t" + NOON + "\taaa, then aa\n"
				+ ALICE + "\t" + NOON + "\tnothing to see\n"
				+ "+15555550199\t" + NOON + "\tsee you at noon\n", "Alice Martin\t" + ALICE + "\n");
		final SearchActivity activity = searchAllowedFor("aa noon");

		assertEquals("2 results", count(activity));
		final ListAdapter adapter = activity.getListAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Alice Martin", ((Message) adapter.getItem(0)).getPerson());
		// A sender with no contact row gets an empty person, not null.
		assertEquals("", ((Message) adapter.getItem(1)).getPerson());
		final View even = adapter.getView(0, null, activity.getListView());
		final View odd = adapter.getView(1, null, activity.getListView());
		assertTrue(((TextView) even.findViewById(R.id.from)).getText().toString()
				.startsWith("Alice Martin (" + ALICE + ") 12/15/25"));
		// In "aaa, then aa" the word aa is found at 0, at 1 overlapping the first, and at 10, so
		// every occurrence, overlapping ones included, gets its own two-character yellow span.
		final Spanned body = (Spanned) ((TextView) even.findViewById(R.id.message)).getText();
		final ForegroundColorSpan[] spans = body.getSpans(0, body.length(), ForegroundColorSpan.class);
		final int[] starts = new int[spans.length];
		for (int i = 0; i < spans.length; i++) {
			starts[i] = body.getSpanStart(spans[i]);
			assertEquals(starts[i] + 2, body.getSpanEnd(spans[i]));
			assertEquals(Color.YELLOW, spans[i].getForegroundColor());
		}
		// Sorting makes the check independent of the order in which getSpans returns the spans.
		Arrays.sort(starts);
		assertArrayEquals(new int[] { 0, 1, 10 }, starts);
		// Even and odd rows are built from different background drawables.
		assertEquals(R.drawable.list_slector_row, shadowOf(even.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_selector_row, shadowOf(odd.getBackground()).getCreatedFromResId());
		// The interstitial stub logs one line per show, so exactly one full-screen ad is shown for
		// this search.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void searchAsksForThePermissionsAndRunsOnlyWhenTheyAreGranted() throws IOException {
		phone(ALICE + "\t" + NOON + "\tlunch?\n", "");
		// Nothing is granted, so the tap must request both read permissions, in the order asserted
		// below.
		final SearchActivity activity = searchFor("lunch");
		final PermissionsRequest request = permissionsAsked(activity);
		assertArrayEquals(new String[] { Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS },
				request.requestedPermissions);

		// Denying both leaves the count hidden and the list empty, so no search has run.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertFalse(activity.findViewById(R.id.tv_nb_result).isShown());
		assertEquals(0, activity.getListAdapter().getCount());

		// The grant must be on the shadow application, where the app's permission checks look, as
		// well as in the result passed to the callback.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// Right after the grant the count is still hidden, because the results arrive through the
		// main looper, which has not been run yet.
		assertFalse("the search must not run on the UI thread",
				activity.findViewById(R.id.tv_nb_result).isShown());
		StandInPhone.waitForSearch(activity);
		assertEquals("1 result", count(activity));
		assertEquals(1, activity.getListAdapter().getCount());
	}

	@Test
	public void aNewSearchLeavesTheShownListAloneUntilItHandsOverItsResults() throws Exception {
		// The second SMS matches only the second query, so the count going from 1 to 2 shows that
		// the new results have been handed over.
		phone(ALICE + "\t" + NOON + "\tlunch?\n" + ALICE + "\t" + NOON + "\tnoon then\n", "");
		final SearchActivity activity = searchAllowedFor("lunch");
		((EditText) activity.findViewById(R.id.editTextToSearch)).setText("lunch noon");
		activity.findViewById(R.id.buttonSearch).performClick();
		// While the search runs in the background, the list on screen must not change under it.
		final long end = System.currentTimeMillis() + 500;
		// The list is sampled every 10 ms for half a second without running the main looper, and
		// it must keep the first search's single row.
		while (System.currentTimeMillis() < end) {
			assertEquals(1, activity.getListAdapter().getCount());
			Thread.sleep(10);
		}
		// The main looper runs inside waitFor, which lets the posted results land.
		StandInPhone.waitFor(() -> count(activity).equals("2 results"));
		assertEquals(2, activity.getListAdapter().getCount());
	}

	@Test
	public void aSecondTapRunsItsSearchAfterTheFirstOne() throws IOException {
		phone(String.join("", Collections.nCopies(100, ALICE + "\t" + NOON + "\tlunch?\n")), "");
		final SearchActivity activity = searchFor("lunch", Manifest.permission.READ_SMS,
				Manifest.permission.READ_CONTACTS);
		activity.findViewById(R.id.buttonSearch).performClick();
		// Each tap shows its own progress dialog; the wait ends when two have been shown and the
		// later one is gone, and the earlier one must be gone too.
		StandInPhone.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		// 100 and not 200: the second search's list replaces the first one's.
		assertEquals("100 results", count(activity));
		assertEquals(100, activity.getListAdapter().getCount());
	}

	@Test
	public void searchAsksOnlyForTheMissingPermission() throws IOException {
		phone("", "");
		// READ_SMS is already held, so only READ_CONTACTS is requested.
		final SearchActivity activity = searchFor("lunch", Manifest.permission.READ_SMS);
		assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS },
				permissionsAsked(activity).requestedPermissions);
	}

	@Test
	public void aQueryThatMatchesNothingGivesZeroResult() throws IOException {
		// The body has Lunch with a capital L and "lunch" does not match it, so matching is
		// case-sensitive; zero gives the singular "0 result".
		phone(ALICE + "\t" + NOON + "\tLunch at noon\n", "");
		final SearchActivity activity = searchAllowedFor("lunch");
		assertEquals("0 result", count(activity));
		assertEquals(0, activity.getListAdapter().getCount());
	}

	@Test
	public void withoutAnSmsStoreAToastSaysSo() {
		searchAllowedFor("lunch");
		assertEquals("This device does not support SMS functions.", ShadowToast.getTextOfLatestToast());
	}
}
