/*
 * Searches the device's SMS messages for any word the user typed and lists the matching messages.
 * A button click queues readSMS on a single-thread executor. readSMS checks runtime permissions,
 * loads every SMS into allSMS while a progress dialog advances, then passes the search text to
 * analyze. analyze filters allSMS, looks up sender names and, on the UI thread, refills
 * currentList, the list behind the adapter, and shows the result count. A use counter stored
 * through IOScores decides when a rating prompt appears and is incremented on each destroy.
 */
package com.WelvoLia.truemessenger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.WelvoLia.truemessenger.beans.Message;
import com.WelvoLia.truemessenger.io.IOScores;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchActivity extends ListActivity {
	/**
	 * Request code shared by every permission request here; onRequestPermissionsResult acts only
	 * on this value.
	 */
	private final int	REQUEST_CODE_ASK_PERMISSIONS	= 123;
	/**
	 * Filled by readSMS and read by analyze, both on the executor thread; cleared at the start of
	 * each load.
	 */
	private final List<Message>	allSMS					= new ArrayList<Message>();
	/**
	 * Changed only on the UI thread, inside analyze's posted runnable.
	 */
	private final List<Message>	currentList				= new ArrayList<Message>();
	private ProgressDialog		progressBar;
	/**
	 * Running percentage for the progress bar: reset to 0 when a dialog is built, raised by
	 * progressStep per row, and shown truncated to an int.
	 */
	private double				progressionValue;
	private InterstitialAd		interstitial;
	private final Map<String, String> allContacts				= new HashMap<String, String>();
	/**
	 * Count of earlier destroys read from IOScores in onCreate; incremented and saved again in
	 * onDestroy.
	 */
	private Integer				nbUses					= 0;
	/** Runs the searches off the UI thread, one after the other. */
	private final ExecutorService	searchExecutor			= Executors.newSingleThreadExecutor();

	@Override
	public
	void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// propose to rate the app
		nbUses = IOScores.readScores(this);
		// readScores may return null, which counts as zero uses; the rating popup appears only
		// when the stored count is exactly 1, 2 or 5.
		if (nbUses == null) {
			nbUses = 0;
		} else if (nbUses == 1 || nbUses == 2 || nbUses == 5) {
			popupDialog();
		}
		// The adapter starts over the empty currentList; analyze later sets a new adapter over the
		// refilled list.
		setListAdapter(new MessageAdapter(this, currentList));
		final Button buttonSearch = findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Reading and scanning every SMS happens off the UI thread, one search at a time. UI
				// updates inside readSMS go through runOnUiThread.
				searchExecutor.execute(new Runnable() {
					@Override
					public void run() {
						readSMS(v.getContext());
					}
				});
				// The interstitial is shown right after the search is queued, while the search
				// still runs in the background, and only if its load has completed.
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
		// Both ad requests mark the emulator as a test device.
		final AdView adView = findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		// interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Create ad request.
		final AdRequest interstitialRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		// Begin loading your interstitial.
		interstitial.loadAd(interstitialRequest);

		// The same screen view is sent once to each of the two trackers.
		final Tracker appTracker = ((SearchMessApp) getApplication())
				.getTracker(SearchMessApp.TrackerName.APP_TRACKER);
		sendScreenView(appTracker);
		final Tracker globalTracker = ((SearchMessApp) getApplication())
				.getTracker(SearchMessApp.TrackerName.GLOBAL_TRACKER);
		sendScreenView(globalTracker);
	}

	/**
	 * Turns on advertising id collection, names the screen, then sends a single app-view hit.
	 */
	private void sendScreenView(final Tracker tracker) {
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("Search messages");
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private
			void
			popupDialog() {
		// Builds the rating dialog from popup_dialog. OK opens the store page through the market:
		// scheme and falls back to the web link from getMarketIntent when no app handles that
		// scheme; "Later" only cancels.
		final AlertDialog.Builder popDialog = new AlertDialog.Builder(
				this);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View viewlayout = inflater.inflate(R.layout.popup_dialog, null);
		popDialog.setView(viewlayout);
		popDialog
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ SearchMessApp.appName)));
								} catch (final ActivityNotFoundException e) {
									startActivity(SearchMessApp.getMarketIntent());
								}
							}
						})
				.setNegativeButton("Later",
						new DialogInterface.OnClickListener() {
							public
									void
									onClick(
											final DialogInterface dialog,
											final int id) {
								dialog.cancel();
							}
						});
		popDialog.create();
		popDialog.show();
	}

	private
			void
			readContacts(final Context context) {
		final List<HashMap<String, String>> contactData = new ArrayList<HashMap<String, String>>();
		final Cursor cursor = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			Runnable showProgress = new Runnable() {

				@Override
				public void run() {
					progressionValue = 0d;
					progressBar = new ProgressDialog(context);
					progressBar.setMessage("Loading...");
					progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressBar.setProgress(0);
					progressBar.setMax(100);
					progressBar.show();
				}
			};
			runOnUiThread(showProgress);
			final double progressStep = 100d / cursor.getCount();
			while (cursor.moveToNext()) {
				try {
					final HashMap<String, String> map = new HashMap<String, String>();
					final String contactId = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts._ID));
					String name = "";
					final String displayName = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (displayName != null) {
						name += displayName;
					}
					if (Integer
							.parseInt(cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
							> 0) {
						final Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + contactId, null, null);
						String phoneNumbers = "";
						while (phones.moveToNext()) {
							final String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if ("".equals(phoneNumbers)) {
								phoneNumbers += phoneNumber;
							} else {
								phoneNumbers += "  ||  " + phoneNumber;
							}
						}
						map.put("name", name);
						map.put("number", phoneNumbers);
						contactData.add(map);
						phones.close();
						Cursor dataCursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Email.CONTACT_ID
												+ " = ?",
										new String[] { contactId }, null);
						String emails = "";
						while (dataCursor.moveToNext()) {
							final String email = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							if ("".equals(emails)) {
								emails += email;
							} else {
								emails += "  ||  " + email;
							}
						}
						map.put("email", emails);
						dataCursor.close();
						dataCursor = getContentResolver()
								.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
												+ " = ?",
										new String[] { contactId }, null);
						String addresses = "";
						while (dataCursor.moveToNext()) {
							String address = "";
							final String street = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
							if (street != null) {
								address += street;
							}
							final String postalCode = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
							if (postalCode != null) {
								address += " " + postalCode;
							}
							final String city = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
							if (city != null) {
								address += " " + city;
							}
							final String neighborHood = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
							if (neighborHood != null) {
								address += " " + neighborHood;
							}
							final String region = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
							if (region != null) {
								address += " " + region;
							}
							final String country = dataCursor
									.getString(dataCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
							if (country != null) {
								address += " " + country;
							}
							if (!"".equals(address))
								if ("".equals(addresses)) {
									addresses += address;
								} else {
									addresses += "  ||  " + address;
								}
						}
						map.put("address", addresses);
						dataCursor.close();
					}
				} catch (final Exception e) {
					// just skip this contact
				}
				Runnable updateProgress = new Runnable() {

					@Override
					public void run() {
						progressionValue += progressStep;
						progressBar.setProgress((int) progressionValue);
					}
				};
				runOnUiThread(updateProgress);
			}
			cursor.close();
			Runnable dismissProgress = new Runnable() {

				@Override
				public void run() {
					progressBar.setProgress(100);
					progressBar.dismiss();
				}
			};
			runOnUiThread(dismissProgress);
			allContacts.clear();
			for (final Map<String, String> map : contactData) {
				final String name = map.get("name");
				final String number = map.get("number");
				allContacts.put(number, name);
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							SearchActivity.this,
							"This device does not support Contacts functions.",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public
			void
			onRequestPermissionsResult(final int requestCode,
			final String permissions[],
			final int[] grantResults) {
		// Only the first result is checked. When both permissions are requested, index 0 is
		// READ_SMS. On a grant, readSMS runs again, off the UI thread.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				searchExecutor.execute(new Runnable() {
					@Override
					public void run() {
						readSMS(SearchActivity.this);
					}
				});
			}
		}
	}

	@SuppressLint ("NewApi")
	public void readSMS(final Context context) {
		// Runtime permissions are checked only from API 23 upward. Each branch requests just the
		// missing permission(s) and returns, so the load resumes only through
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasReadSMSPermission = checkSelfPermission(Manifest.permission.READ_SMS);
			int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS);
			if (hasReadSMSPermission != PackageManager.PERMISSION_GRANTED
					&& hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.READ_SMS,
						Manifest.permission.READ_CONTACTS },
						REQUEST_CODE_ASK_PERMISSIONS);
				return;
			} else if (hasReadSMSPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.READ_SMS },
						REQUEST_CODE_ASK_PERMISSIONS);
				return;
			} else if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
						REQUEST_CODE_ASK_PERMISSIONS);
				return;
			}
		}
		
		// Queries the SMS provider with seven columns; only address, date and body are read below.
		final Uri uriSMSURI = Uri.parse("content://sms");
		try {
			Cursor smsCursor = getContentResolver().query(uriSMSURI,
					new String[] { "_id", "thread_id", "address", "person",
							"date", "body", "type" }, null, null, null);
			if (smsCursor != null) {
				// Built and shown on the UI thread. It cannot be cancelled, so the user cannot
				// close it while messages are loading.
				Runnable showProgress = new Runnable() {

					@Override
					public void run() {
						progressionValue = 0d;
						progressBar = new ProgressDialog(context);
						progressBar.setMessage("Loading...");
						progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressBar.setCancelable(false);
						progressBar.setCanceledOnTouchOutside(false);
						progressBar.setProgress(0);
						progressBar.setMax(100);
						progressBar.show();
					}
				};
				runOnUiThread(showProgress);
				// Percent added per message: 400 rows give a step of 0.25, so after 200 rows the
				// bar shows 50. With zero rows the step is infinite, but the loop body never runs.
				final double progressStep = 100d / smsCursor.getCount();
				// Cleared before refilling so that repeated searches do not duplicate messages.
				allSMS.clear();
				while (smsCursor.moveToNext()) {
					final String phoneNumber = smsCursor.getString(smsCursor
							.getColumnIndex("address"));
					final String date = smsCursor.getString(smsCursor
							.getColumnIndex("date"));
					final String body = smsCursor
							.getString(smsCursor.getColumnIndexOrThrow("body"));
					// The person field starts empty; analyze fills in a contact name only for
					// messages that match.
					final Message sms = new Message("", phoneNumber, body,
							date);
					allSMS.add(sms);
					Runnable updateProgress = new Runnable() {

						@Override
						public void run() {
							progressionValue += progressStep;
							progressBar.setProgress((int) progressionValue);
						}
					};
					runOnUiThread(updateProgress);
				}
				smsCursor.close();
			} else {
				Toast.makeText(this,
						"This device does not support SMS functions.",
						Toast.LENGTH_LONG).show();
			}
		} catch (final Exception e) {
			Runnable showError = new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SearchActivity.this,
							"This device does not support SMS functions.",
							Toast.LENGTH_LONG).show();
				}
			};
			runOnUiThread(showError);

		}
		// The text is read after loading and stored in SearchMessApp so other code can retrieve it
		// through getTextToSearch.
		final String textToSearch = ((EditText) findViewById(R.id.editTextToSearch))
				.getText().toString();
		System.out.println("Text to search : " + textToSearch);
		SearchMessApp.setTextToSearch(textToSearch);
		analyze(textToSearch);
	}

	/**
	 * Looks up the number through the PhoneLookup filter URI and returns the first match's display
	 * name, or "" when no contact matches.
	 */
	private String getName(final String from) {
		String displayName = "";
		final Uri personUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, from);
		final ContentResolver cr = this.getContentResolver();
		final Cursor localCursor = cr.query(personUri, new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null,
				null);

		if (localCursor.getCount() != 0) {
			localCursor.moveToFirst();
			displayName = localCursor
					.getString(localCursor
							.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (localCursor != null && !localCursor.isClosed()) {
			localCursor.close();
		}
		return displayName;
	}

	/**
	 * A message matches when its body contains any space-separated word, compared case-sensitively
	 * as a substring. For example, "pay rent" becomes ["pay","rent"]; "payment due" matches
	 * through "pay", while "Rent due" does not match. An empty word, produced by a leading or
	 * doubled space, is contained in every non-null body.
	 */
	private void analyze(final String textToSearch) {
		final List<Message> listFoundMessages = new ArrayList<Message>();
		for (final Message message : allSMS) {
			// The split gives the same array for every message; each call also publishes it
			// through SearchMessApp.setTexts. Messages with a null body never match.
			final String[] texts = textToSearch.split(" ");
			SearchMessApp.setTexts(texts);
			boolean found = false;
			if (texts != null) {
				for (final String word : texts) {
					if (message.getBody() != null) {
						found |= message.getBody().contains(word);
					}
				}
			}
			if (found) {
				// One contact lookup query runs per matching message only.
				final String name = getName(message.getAddress());
				message.setPerson(name);
				listFoundMessages.add(message);
			}
		}
		// currentList is the list backing the adapter. It is refilled on the UI thread, where a
		// fresh adapter is set so the view picks up the new contents.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				currentList.clear();
				currentList.addAll(listFoundMessages);
				setListAdapter(new MessageAdapter(SearchActivity.this, currentList));
				TextView tvNbResult = findViewById(R.id.tv_nb_result);
				// The count gets an "s" only when it is above 1, as in "3 results".
				String nbResultText = currentList.size() + " result";
				if (currentList.size() > 1) {
					nbResultText += "s";
				}
				tvNbResult.setText(nbResultText);
				tvNbResult.setVisibility(View.VISIBLE);
			}
		});
		// Posted after the list update. The null check covers runs where no dialog was ever
		// created, such as when the SMS query threw before showing one.
		Runnable dismissProgress = new Runnable() {

			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setProgress(100);
					progressBar.dismiss();
				}
			}
		};
		runOnUiThread(dismissProgress);

	}

	@Override
	public
			boolean
			onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_search, menu);
		return true;
	}

	@Override
	public
			boolean
			onOptionsItemSelected(final MenuItem item) {
		// Only the rate item has an action, but true is returned for every item.
		final int id = item.getItemId();
		if (id == R.id.menu_rate_app) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ SearchMessApp.appName)));
			} catch (final ActivityNotFoundException e) {
				startActivity(SearchMessApp.getMarketIntent());
			}
		}
		return true;
	}

	protected
			void
			onDestroy() {
		// Each destroy counts as one use and is saved before the executor shuts down. Shutdown
		// lets a queued search finish but rejects new ones.
		nbUses++;
		IOScores.saveScores(this, nbUses);
		searchExecutor.shutdown();
		super.onDestroy();
	}
}
