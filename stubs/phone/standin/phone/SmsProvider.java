/*
 * Stand-in for the phone's SMS store: serves content://sms from a tab-separated file, one SMS a
 * line: sender's number, date in milliseconds since 1970, body. Every row comes from the file.
 */
package standin.phone;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SmsProvider extends TsvProvider {
	private static final String[]	COLUMNS	= { "_id", "thread_id", "address", "person", "date",
			"body", "type" };
	private static final int		INBOX	= 1;

	public SmsProvider(final Path file) {
		super(file);
	}

	/** Every SMS of the file, in its order; the messages of one number share a thread. */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		final MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
		final List<String> threads = new ArrayList<String>();
		int id = 0;
		for (final String[] fields : rows(3)) {
			if (!threads.contains(fields[0])) {
				threads.add(fields[0]);
			}
			cursor.newRow().add("_id", ++id).add("thread_id", threads.indexOf(fields[0]) + 1)
					.add("address", fields[0]).add("date", fields[1]).add("body", fields[2])
					.add("type", INBOX);
		}
		return cursor;
	}
}
