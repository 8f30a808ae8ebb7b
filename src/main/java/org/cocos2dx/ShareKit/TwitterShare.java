package org.cocos2dx.ShareKit;

import android.content.Intent;

import java.util.Hashtable;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

/**
 * Shares to Twitter through ShareTwitterActivity. Without a stored access token the player logs
 * in through TwitterApp first; the item waits here until the activity reads it.
 */
public class TwitterShare extends SharerBase {
	private static Hashtable pendingItems = null;
	private static TwitterApp twitterApp = null;

	private static void log(String message) {
		PlatformWrapper.LogD("SHKTwitter", message);
	}

	public static Hashtable getShareItem() {
		return pendingItems;
	}

	/**
	 * One TwitterApp for the process; it must first be asked for on the UI thread.
	 */
	public static TwitterApp sharedTwitterApp() {
		if (twitterApp == null) {
			twitterApp = new TwitterApp(PlatformWrapper.getActivity());
		}
		return twitterApp;
	}

	protected static void handleShareItem(Hashtable item) {
		log("handleShareItem");
		// With no network the item is dropped without any toast or failure report.
		if (PlatformWrapper.networkAvailable()) {
			// Stored before the login starts, so ShareTwitterActivity can still read it after the
			// login listener resumes the share.
			pendingItems = item;
			TwitterApp app = sharedTwitterApp();
			if (app.hasAccessToken()) {
				share2Twitter();
			} else {
				// Replaces any earlier listener; a completed login comes back through
				// share2Twitter.
				app.listener = new TwitterLoginListener();
				app.authorize();
			}
		}
	}

	public static void share2Twitter() {
		try {
			Intent intent = new Intent(PlatformWrapper.getActivity(), ShareTwitterActivity.class);
			PlatformWrapper.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void shareItem(Hashtable item) {
		log("shareItem:" + item.toString());
		if (enabled() && NativeWrapper.nativeSupportTwitter()) {
			PlatformWrapper.getUIHandler().post(new TwitterHandleShareTask(item));
		}
	}
}
