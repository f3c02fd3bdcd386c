/*
 * Stand-in for Google Play services' banner view: a plain view that the layout inflates. No ad
 * network is reached, so the banner stays an empty box.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(final AdRequest request) {
	}
}
