/*
 * Tencent Weibo share screen, laid out like the other share activities. onCreate loads the text
 * and picture preview from TencentShare's share item. Send posts through WeiboAPI with the account
 * stored by SharePersistent: a picture path selects addPic with a freshly decoded bitmap,
 * otherwise addWeibo posts the text alone. Both calls report through the TencentShareCallback made
 * in the constructor, and the screen finishes right after starting the request.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.Hashtable;

import org.cocos2dx.lib.PlatformWrapper;

public class ShareTencentActivity extends Activity implements
		View.OnClickListener {
	public static final int WEIBO_MAX_LENGTH = 140;
	EditText editText;
	TextView counterView;
	Button sendButton;
	FrameLayout imageContainer;
	private ImageView imageView;
	/**
	 * Built once in the constructor and passed to both post calls.
	 */
	HttpCallback callback;

	String imagePath = "";
	/**
	 * Only logged here; the posted text is read straight from the edit field.
	 */
	private String content = "";

	private static void log(String pMsg) {
		PlatformWrapper.LogD("ShareTencentActivity", pMsg);
	}

	/**
	 * The callback gets this activity at construction, before onCreate has set up any views.
	 */
	public ShareTencentActivity() {
		this.callback = new TencentShareCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_tencent_cancel: {
			finish();
			break;
		}
		case R.id.bt_tencent_ok: {
			WeiboAPI api = new WeiboAPI(SharePersistent.getInstance()
					.getAccount(PlatformWrapper.getActivity()));
			// The reply format and a zero location are passed to both API calls.
			final String format = "json";
			final double longitude = 0.0;
			final double latitude = 0.0;
			try {
				if (!TextUtils.isEmpty(imagePath)) {
					log("shareItem:" + content + "  " + imagePath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The upload bitmap is decoded at a quarter of each dimension, smaller than
					// the half-size preview.
					options.inSampleSize = 4;
					options.inDither = true;  
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options); 
					api.addPic(PlatformWrapper.getActivity(), editText.getText().toString(),
							format, longitude, latitude, bitmap, 0, 0, 
							callback, null, 0);
				}else {
					log("shareItem:" + content);
					api.addWeibo(PlatformWrapper.getActivity(), editText.getText().toString(),
							format, longitude, latitude, 0, 0, callback, null, 0);
				}
			} catch (Exception e) {
				// Any exception while starting the request is reported through TencentShare, and
				// the screen still closes below.
				e.printStackTrace();
				TencentShare.shareFailedNotify();
			}
		
			log("shareItem:finish");
			// Finishes without waiting; the result arrives through the callback after the screen
			// is gone.
			finish();

			break;
		}
		case R.id.ll_tencent_clear: {
			// Asks before clearing; only the yes button acts.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearInfo)
					.setPositiveButton(R.string.yes,
							new TencentClearClickListener(this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		}
		case R.id.image_tencent_close: {
			// Asks before dropping the picture; only yes calls TencentDismissClickListener.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearImage)
					.setPositiveButton(R.string.yes,
							new TencentDismissClickListener(this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencent_share);

		Button cancelButton = (Button) findViewById(R.id.bt_tencent_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.bt_tencent_ok);
		sendButton.setOnClickListener(this);
		LinearLayout clearText = (LinearLayout) findViewById(R.id.ll_tencent_clear);
		clearText.setOnClickListener(this);
		counterView = (TextView) findViewById(R.id.tv_tencent_counter);
		ImageView imageClose = (ImageView) findViewById(R.id.image_tencent_close);
		imageClose.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edit_tencent);
		editText.addTextChangedListener(new TencentTextWatcher(this));

		imageContainer = (FrameLayout) findViewById(R.id.layout_tencent_picture);
		Hashtable<String, String> item = TencentShare.getShareItem();
		content = item.get("title");
		editText.setText(content);
		imagePath = item.get("image");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The preview is decoded at half width and height.
		options.inSampleSize = 2;
		options.inDither = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		imageContainer.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.image_tencent_picture);
		imageView.setImageBitmap(bitmap);
	}
}
