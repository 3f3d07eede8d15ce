/*
 * Stand-in for the ad service's AdView: no ad service is part of this build. It is a plain View
 * that the layout shows as a solid bar, and loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This is a plain View here, while the real AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
