/*
 * Stand-in for the phone: installs the stand-in SMS and contacts stores in Robolectric's content
 * resolver, and waits for the app's background search as a user watching the screen would.
 */
package standin.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;
import android.view.View;

import com.WelvoLia.truemessenger.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

public final class StandInPhone {
	private static final long	TIMEOUT_MILLIS	= 10000;

	private StandInPhone() {
	}

	/** Serves content://sms from smsFile and PhoneLookup from contactsFile. */
	public static void install(final Path smsFile, final Path contactsFile) {
		register("sms", new SmsProvider(smsFile));
		register(ContactsContract.AUTHORITY, new ContactsProvider(contactsFile));
	}

	private static void register(final String authority, final ContentProvider provider) {
		final ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(authority, provider);
	}

	/** Runs the main looper until the search shows its count and its progress dialog is gone. */
	public static void waitForSearch(final Activity activity) {
		waitFor(() -> {
			final Dialog progress = ShadowDialog.getLatestDialog();
			return activity.findViewById(R.id.tv_nb_result).getVisibility() == View.VISIBLE
					&& (progress == null || !progress.isShowing());
		});
	}

	/** Runs the main looper, as the background search posts to it, until done holds. */
	public static void waitFor(final BooleanSupplier done) {
		final long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("Timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
	}
}
