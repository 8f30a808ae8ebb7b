/*
 * Twitter share screen. onCreate loads the text and picture preview from TwitterShare's share
 * item. Send hands the text, plus the image path when there is one, to a new thread that posts
 * through the shared TwitterApp, then closes the screen at once. A TwitterPostHandler is created
 * with the activity in the constructor and kept in a package-visible field.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

import org.cocos2dx.lib.PlatformWrapper;

public class ShareTwitterActivity extends Activity implements
		View.OnClickListener {
	public static final int MAX_LENGTH = 140;
	EditText editText;
	TextView counterView;
	Button sendButton;
	FrameLayout imageContainer;
	private ImageView imageView;
	Handler handler;

	String imagePath = "";
	private String content = "";

	private void log(String pMsg) {
		PlatformWrapper.LogD("SHKTwitterActivity", pMsg);
	}

	/**
	 * The handler gets this activity at construction, before onCreate has set up any views.
	 */
	public ShareTwitterActivity() {
		this.handler = new TwitterPostHandler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_twitter_cancel: {
			finish();
			break;
		}
		case R.id.bt_twitter_ok: {
			// Re-read at send time so that edits made on the screen are included.
			content = editText.getText().toString();
			TwitterApp twitterApp = TwitterShare.sharedTwitterApp();

			if (!TextUtils.isEmpty(imagePath)) {
				log("shareItem:" + content + "  " + imagePath);
				// When sharedTwitterApp() returns null nothing is posted, and the screen still
				// finishes without a message.
				if (twitterApp != null) {
					// The post runs on a new thread so the network call does not block the UI
					// thread.
					new TwitterUpdateWithMediaThread(this, twitterApp, content,
							imagePath).start();
				}
			} else {
				log("shareItem:" + content);
				if (twitterApp != null) {
					new TwitterUpdateThread(this, twitterApp, content).start();
				}
			}
			log("shareItem:finish");
			// Finishes immediately; a started post thread keeps running after the screen closes.
			finish();

			break;
		}
		case R.id.ll_twitter_clear: {
			// Asks before clearing; only the yes button acts.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearInfo)
					.setPositiveButton(R.string.yes,
							new TwitterClearClickListener(this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		}
		case R.id.image_twitter_close: {
			// Asks before dropping the picture; only yes calls TwitterDismissClickListener.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearImage)
					.setPositiveButton(R.string.yes,
							new TwitterDismissClickListener(this))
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
		setContentView(R.layout.activity_twitter_share);

		Button cancelButton = (Button) findViewById(R.id.bt_twitter_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.bt_twitter_ok);
		sendButton.setOnClickListener(this);
		LinearLayout clearText = (LinearLayout) findViewById(R.id.ll_twitter_clear);
		clearText.setOnClickListener(this);
		counterView = (TextView) findViewById(R.id.tv_twitter_counter);
		ImageView imageClose = (ImageView) findViewById(R.id.image_twitter_close);
		imageClose.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edit_twitter);
		editText.addTextChangedListener(new TwitterTextWatcher(this));

		imageContainer = (FrameLayout) findViewById(R.id.layout_twitter_picture);
		Hashtable<String, String> item = TwitterShare.getShareItem();
		content = item.get("title");
		editText.setText(content);
		imagePath = item.get("image");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The preview is decoded at half width and height.
		options.inSampleSize = 2;
		options.inDither = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		imageContainer.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.image_twitter_picture);
		imageView.setImageBitmap(bitmap);
	}
}
