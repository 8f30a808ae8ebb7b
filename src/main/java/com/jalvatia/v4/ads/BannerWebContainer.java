package com.jalvatia.v4.ads;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A page with a loading bar along its top: the web view keeps its links inside and moves the bar.
 */
class BannerWebContainer extends RelativeLayout {
	final ProgressBar progressBar;

	BannerWebContainer(Context context) {
		super(context);
		// The horizontal style draws a bar. A max of 100 lets progress be set as a percentage.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(new ContentWebView(this, context), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Added after the web view, so the bar is drawn over the top of the page.
		addView(progressBar, params);
	}
}
