/*
 * Starts the app on the stand-in phone under Robolectric, as a user would run one search:
 *   mvn -q test -Dtest=StandInPhoneLauncher -Dquery="words" [-Dsms=FILE] [-Dcontacts=FILE]
 * It types the query, taps Search, taps Allow on the permission request, prints what the screen
 * then shows (highlighted words in [brackets]) and closes the screen.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.WelvoLia.truemessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StandInPhoneLauncher {

	@Test
	public void run() throws Exception {
		final String query = System.getProperty("query");
		if (query == null) {
			throw new IllegalArgumentException("Give the words to search: -Dquery=\"words\"");
		}
		StandInPhone.install(Paths.get(System.getProperty("sms", "stubs/phone/sms.tsv")),
				Paths.get(System.getProperty("contacts", "stubs/phone/contacts.tsv")));
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		final Activity activity = controller.get();

		((EditText) activity.findViewById(R.id.editTextToSearch)).setText(query);
		activity.findViewById(R.id.buttonSearch).performClick();
		final ShadowActivity screen = shadowOf(activity);
		StandInPhone.waitFor(() -> screen.getLastRequestedPermission() != null);
		final ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
		// Robolectric shows no permission dialog here. The grant is recorded on the shadow
		// application and the result is passed to onRequestPermissionsResult directly, where a
		// device would deliver it after the user answers.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		final int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		StandInPhone.waitForSearch(activity);

		System.out.println(((TextView) activity.findViewById(R.id.tv_nb_result)).getText());
		final ListView list = activity.findViewById(android.R.id.list);
		final ListAdapter adapter = list.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			final View row = adapter.getView(position, null, list);
			System.out.println(((TextView) row.findViewById(R.id.from)).getText());
			System.out.println("    " + marked((Spanned) ((TextView) row.findViewById(R.id.message)).getText()));
		}
		controller.pause().stop().destroy();
	}

	/** The text with each run of coloured characters in [brackets]. */
	private static String marked(final Spanned text) {
		final boolean[] coloured = new boolean[text.length() + 1];
		for (final ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			Arrays.fill(coloured, text.getSpanStart(span), text.getSpanEnd(span), true);
		}
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (coloured[i] && (i == 0 || !coloured[i - 1])) {
				out.append('[');
			}
			out.append(text.charAt(i));
			if (coloured[i] && !coloured[i + 1]) {
				out.append(']');
			}
		}
		return out.toString();
	}
}
