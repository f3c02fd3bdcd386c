/*
 * Part of the stand-in phone: a store that answers queries from a tab-separated file, re-read at
 * each query, and takes no changes.
 */
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

abstract class TsvProvider extends ContentProvider {
	private final Path	file;

	TsvProvider(final Path file) {
		this.file = file;
	}

	/** The file's non-blank lines, each split into its tab-separated fields. */
	protected List<String[]> rows(final int fieldCount) {
		final List<String[]> rows = new ArrayList<String[]>();
		try {
			int lineNumber = 0;
			for (final String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				lineNumber++;
				if (line.trim().isEmpty()) {
					continue;
				}
				final String[] fields = line.split("\t", fieldCount);
				if (fields.length < fieldCount) {
					throw new IllegalArgumentException(file + ":" + lineNumber + ": needs "
							+ fieldCount + " tab-separated fields");
				}
				rows.add(fields);
			}
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	/**
	 * Writes throw here, whereas the platform's contacts provider accepts them from an app holding
	 * WRITE_CONTACTS.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		throw new UnsupportedOperationException("The stand-in phone's stores are read-only");
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("The stand-in phone's stores are read-only");
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		throw new UnsupportedOperationException("The stand-in phone's stores are read-only");
	}
}
