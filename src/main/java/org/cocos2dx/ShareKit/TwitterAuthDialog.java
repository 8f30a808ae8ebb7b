/*
 * Shows a dialog with a title bar above a web view that loads the given authorization URL, sized
 * to a share of the screen. The dialog passes itself to TwitterWebViewClient, which can then reach
 * its progress dialog, title view and listener. The views are built and the page starts loading
 * only when onCreate runs.
 */
package org.cocos2dx.ShareKit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TwitterAuthDialog extends Dialog {
	/**
	 * Shared layout parameters that make the web view fill the space left in the dialog.
	 */
	static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	ProgressDialog progressDialog;
	WebView webView;
	private LinearLayout contentLayout;
	TextView titleView;

	private String url;
	AuthorizationListener listener;

	public TwitterAuthDialog(Context context, String url,
			AuthorizationListener l) {
		super(context);
		this.url = url;
		listener = l;
	}

	private void createTitleView() {
        // Must run before any content is added, which is why onCreate calls this before
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        titleView = new TextView(getContext());
        titleView.setText("Twitter");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(0xffbbd7e9);
        titleView.setPadding(6, 4, 4, 4);
        titleView.setCompoundDrawablePadding(6);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        contentLayout.addView(titleView);
    }
	
	private void createWebView() {
		CookieSyncManager.createInstance(getContext());
        // Removes every cookie the app's web views hold, so the authorization page opens without
        // earlier session cookies.
        CookieManager.getInstance().removeAllCookie();

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new TwitterWebViewClient(this));

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
        webView.setLayoutParams(FILL_PARAMS);
        
        contentLayout.addView(webView);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        // The title is added first because the vertical layout stacks its children in the order
        // they are added.
        createTitleView();
        createWebView();
        
        Display display = getWindow().getWindowManager().getDefaultDisplay(); 
        double[] dimensions = new double[2];
        // Portrait screens get 87% of the width and 82% of the height, and landscape screens get
        // 75% of both. For example, a 1080x1920 portrait display gives a 939x1574 dialog.
        if( display.getWidth() < display.getHeight() ){
            dimensions[0] = 0.87 * display.getWidth();
            dimensions[1] = 0.82 * display.getHeight();
        }else{
            dimensions[0] = 0.75 * display.getWidth();
            dimensions[1] = 0.75 * display.getHeight();
        }
        
        addContentView(contentLayout, new FrameLayout.LayoutParams((int)dimensions[0], (int)dimensions[1]));
    }
}
