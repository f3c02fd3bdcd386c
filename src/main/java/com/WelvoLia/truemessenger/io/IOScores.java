package com.WelvoLia.truemessenger.io;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Keeps the usage count in a file of the app's private storage. */
public class IOScores {
	private static final String	FILE_NAME	= "scores";

	/** The saved count, or null when none is saved. */
	public static Integer readScores(final Context context) {
		try (DataInputStream in = new DataInputStream(context.openFileInput(FILE_NAME))) {
			return in.readInt();
		} catch (final IOException e) {
			return null;
		}
	}

	public static void saveScores(final Context context, final int count) {
		try (DataOutputStream out = new DataOutputStream(
				context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
			out.writeInt(count);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
