package org.cocos2dx.ShareKit;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.cocos2dx.lib.PlatformWrapper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

/**
 * Twitter login (OAuth 1.0a: request token, the authorization page in TwitterAuthDialog, access
 * token) and status updates. The OAuth end points are the ones twitter4j is configured with.
 * Create it on the UI thread: its handler reports the login steps there.
 */
public class TwitterApp {
	/**
	 * The authorization page ends on this URL, and processToken reads the verifier from it.
	 */
	static final String CALLBACK_URL = "twitterapp://connect";
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	final Context context;
	Twitter twitter;
	OAuthProvider oauth;
	/** The consumer that carries the request token, and the access token once it is retrieved. */
	OAuthConsumer consumer;
	AccessToken accessToken;
	TwitterTokenStore tokenStore;
	Handler handler;
	ProgressDialog dialog;
	AuthorizationListener listener;

	static void log(String message) {
		PlatformWrapper.LogD("TwitterApp", message);
	}

	TwitterApp(Context context) {
		this.context = context;
		Configuration conf = ConfigurationContext.getInstance();
		oauth = new DefaultOAuthProvider(conf.getOAuthRequestTokenURL(), conf.getOAuthAccessTokenURL(),
				conf.getOAuthAuthorizationURL());
		// Signs the request-token and access-token steps; twitter4j is given the same key and
		// secret.
		consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		twitter = new TwitterFactory(conf).getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		tokenStore = new TwitterTokenStore(context);
		handler = new TwitterAuthHandler(this);
		dialog = new ProgressDialog(context);
		// It cannot be cancelled, so the login cannot be left half done from the dialog.
		dialog.setCancelable(false);
		// A token stored from an earlier login skips the authorization.
		accessToken = tokenStore.getAccessToken();
		if (accessToken != null) {
			applyAccessToken();
		}
	}

	boolean hasAccessToken() {
		return accessToken != null;
	}

	void applyAccessToken() {
		twitter.setOAuthAccessToken(accessToken);
	}

	/**
	 * Starts the login; TwitterAuthHandler opens the authorization page once the request token is
	 * in.
	 */
	void authorize() {
		dialog.setMessage("Initializing ...");
		dialog.show();
		// The token request is a network call, so it runs off the UI thread.
		new TwitterRequestTokenThread(this).start();
	}

	void showAuthorizationPage(String url) {
		new TwitterAuthDialog(context, url, new TwitterAuthorizationCallback(this)).show();
	}

	/**
	 * Takes the verifier from the callback URL the authorization page ended on.
	 */
	void processToken(String callbackUrl) {
		dialog.setMessage("Finalizing ...");
		dialog.show();
		// Null when the URL carries no oauth_verifier.
		String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		new TwitterAccessTokenThread(this, verifier).start();
	}

	/**
	 * Needs an applied access token; errors from twitter4j are passed on to the caller.
	 */
	void updateStatus(String status) throws Exception {
		twitter.updateStatus(status);
	}

	/**
	 * The image file is read when the update is sent, so it must still exist then.
	 */
	void updateStatus(String status, String imagePath) throws Exception {
		StatusUpdate update = new StatusUpdate(status);
		update.setMedia(new File(imagePath));
		twitter.updateStatus(update);
	}
}
