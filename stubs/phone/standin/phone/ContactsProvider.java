/*
 * Stand-in for the phone's contacts store: answers ContactsContract.PhoneLookup by number from a
 * tab-separated file, one contact a line: name, number. A number with no contact gives no row.
 */
package standin.phone;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.nio.file.Path;

public class ContactsProvider extends TsvProvider {

	public ContactsProvider(final Path file) {
		super(file);
	}

	/** The contacts whose number is the one that the PhoneLookup URI ends with. */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		if (!uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString())) {
			throw new UnsupportedOperationException("The stand-in contacts store serves PhoneLookup only");
		}
		final String number = uri.getLastPathSegment();
		final MatrixCursor cursor = new MatrixCursor(projection != null ? projection
				: new String[] { PhoneLookup.DISPLAY_NAME });
		for (final String[] fields : rows(2)) {
			if (PhoneNumberUtils.compare(fields[1], number)) {
				cursor.newRow().add(PhoneLookup.DISPLAY_NAME, fields[0]);
			}
		}
		return cursor;
	}
}
