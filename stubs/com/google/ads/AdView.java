// Stand-in for the ad service's banner view, which is not rebuilt: a plain View that layouts
// can hold, with only the member the app calls. It requests and shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
