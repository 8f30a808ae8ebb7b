/*
 * Facebook share screen. onCreate fills the text and picture preview from FacebookSharer's share
 * item, restores a saved session from preferences and starts login if that session is not valid.
 * Send copies the text into content, then either uploads the picture with the text as caption,
 * with FacebookPhotoUploadListener following up with the feed post, or posts the text straight to
 * the feed. The screen finishes as soon as the request is queued, so results appear only as toasts
 * on the platform activity. The helper listeners read and change its package-visible fields.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.cocos2dx.lib.PlatformWrapper;

public class ShareFacebookActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Application id given to the Facebook client created in onCreate.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Permissions requested when onCreate has to start login.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access", "user_photos" };
	/**
	 * Length limit enforced by FacebookTextWatcher, which disables send above it.
	 */
	public static final int MAX_LENGTH = 140;
	EditText editText;
	TextView counterView;
	Button sendButton;
	FrameLayout imageContainer;
	private ImageView imageView;
	Facebook facebook;
	AsyncFacebookRunner asyncRunner;
	SharedPreferences prefs;

	/**
	 * Path of the picture to share; empty or null means a text-only post.
	 */
	String imagePath = "";
	/**
	 * Text being shared; FacebookPhotoUploadListener also reads it for the follow-up feed post.
	 */
	String content = "";

	static void log(String pMsg) {
		PlatformWrapper.LogD("ShareFacebookActivity", pMsg);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity's result on so the Facebook client can finish authorize and
		// call FacebookLoginListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_facebook_cancel: {
			finish();
			break;
		}
		case R.id.bt_facebook_ok: {
			// Stored in the field rather than a local because the upload listener reads it later.
			content = editText.getText().toString();
			String path = imagePath;
			if (!TextUtils.isEmpty(imagePath)) {
				log("shareItem:" + content + "  " + path);
					Bundle params = new Bundle();
					params.putString("caption", content);
					params.putString("method", "photos.upload");
					try {
						File file = new File(path);
						FileInputStream fin = new FileInputStream(file);
						// Buffer sized to the whole file, so the picture is sent as one byte-array
						// parameter.
						byte[] bytes = new byte[(int) file.length()];
						try {
							fin.read(bytes);
						} finally {
							fin.close();
						}
						params.putByteArray("picture", bytes);
						// A null graph path with a method parameter sends the call as the old REST
						// photos.upload method.
						asyncRunner.request(null, params, "POST",
								new FacebookPhotoUploadListener(this), null);
					} catch (IOException e) {
						// Only file read errors reach this catch; request failures are reported
						// later through the listener.
						Toast.makeText(this, "Send to Facebook failed!",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
			} else {
				log("shareItem:" + content);
				Bundle params = new Bundle();
				// Text-only posts carry the access token explicitly in the parameters.
				params.putString("access_token", facebook.getAccessToken());
				params.putString("message", content);
				asyncRunner.request("me/feed", params, "POST",
						new FacebookPostListener(this), null);
			}
			log("shareItem:finish");
			// Finishes without waiting for the request; the outcome appears later as a toast on
			// the platform activity.
			finish();

			break;
		}
		case R.id.ll_facebook_clear: {
			// Asks before clearing; only the yes button acts, and no just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearInfo)
					.setPositiveButton(R.string.yes,
							new ClearFacebookTextListener(this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		}
		case R.id.image_facebook_close: {
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearImage)
					.setPositiveButton(R.string.yes,
							new RemoveFacebookImageListener(this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_share);

		Button cancelButton = (Button) findViewById(R.id.bt_facebook_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.bt_facebook_ok);
		sendButton.setOnClickListener(this);
		LinearLayout clearText = (LinearLayout) findViewById(R.id.ll_facebook_clear);
		clearText.setOnClickListener(this);
		counterView = (TextView) findViewById(R.id.tv_facebook_counter);
		ImageView imageClose = (ImageView) findViewById(R.id.image_facebook_close);
		imageClose.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edit_facebook);
		editText.addTextChangedListener(new FacebookTextWatcher(this));

		imageContainer = (FrameLayout) findViewById(R.id.layout_facebook_picture);
		// The share item's title seeds the text field and its image path the preview.
		Hashtable<String, String> item = FacebookSharer.getShareItem();
		content = item.get("title");
		editText.setText(content);
		imagePath = item.get("image");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the preview at half width and height to cut memory use.
		options.inSampleSize = 2;
		options.inDither = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// If decodeFile returns null, for example for a missing path, the container is still shown
		// with an empty image.
		imageContainer.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.image_facebook_picture);
		imageView.setImageBitmap(bitmap);

		facebook = new Facebook(APP_ID);
		asyncRunner = new AsyncFacebookRunner(facebook);
		// Private preferences that FacebookLoginListener writes with the same keys after a login.
		prefs = getSharedPreferences(
				"org.cocos2dx.FishingJoy2.facebook-session", Context.MODE_PRIVATE);

		String access_token = prefs.getString("access_token", null);
		long expires = prefs.getLong("access_expires", 0);

		// Saved values are applied only when present; a missing token or a zero expiry leaves the
		// client's own values.
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}

		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		// Login starts only without a valid stored session; its result comes back through
		// onActivityResult.
		if (!facebook.isSessionValid()) {
			facebook.authorize(this, PERMISSIONS,
					new FacebookLoginListener(this));
		}
	}
}
