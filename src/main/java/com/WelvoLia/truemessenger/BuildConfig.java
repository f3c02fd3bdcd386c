package com.WelvoLia.truemessenger;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
