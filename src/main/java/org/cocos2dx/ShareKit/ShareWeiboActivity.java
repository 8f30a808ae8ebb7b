/*
 * Sina Weibo share screen that is also its own request listener. onCreate loads the text and
 * picture preview from WeiboSharer's share item. Send calls StatusesAPI upload when there is a
 * picture path, otherwise update for text only, then finishes. The reply reaches the listener
 * methods below after the screen has closed: success informs native code and WeiboSharer, and
 * either failure callback goes to WeiboSharer's failure notice.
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

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class ShareWeiboActivity extends Activity implements
		RequestListener, View.OnClickListener {
	/**
	 * Intent extra keys published as constants; this class does not read them itself.
	 */
	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

	public static final int WEIBO_MAX_LENGTH = 140;
	EditText editText;
	TextView counterView;
	Button sendButton;
	FrameLayout imageContainer;
	private ImageView imageView;

	String imagePath = "";

	private String content = "";

	private static void log(String pMsg) {
		PlatformWrapper.LogD("ShareActivity", pMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_weibo_cancel: {
			finish();
			break;
		}
		case R.id.bt_weibo_ok: {
			// Uses the token held statically in WeiboSharer, which must be set before send is
			// pressed.
			StatusesAPI api = new StatusesAPI(WeiboSharer.accessToken);
			// Kept in the field, read from the edit box at send time.
			content = editText.getText().toString();
			String path = imagePath;
			if (!TextUtils.isEmpty(path)) {
				log("shareItem:" + content + "  " + path);
				// The location is passed as the strings "0.0", and this activity receives the
				// reply.
				api.upload(content, path, "0.0", "0.0", this);
			}else {
				log("shareItem:" + content);
				api.update(content, "0.0", "0.0", this);
			}
			log("shareItem:finish");
			// Finishes before the reply arrives; the listener methods still run on this object
			// afterwards.
			finish();

			break;
		}
		case R.id.ll_clear: {
			// Asks before clearing; only the yes button acts.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearInfo)
					.setPositiveButton(R.string.yes,
							new WeiboClearClickListener(this))
					.setNegativeButton(R.string.no, null).create().show();
			break;
		}
		case R.id.image_close: {
			// Asks before dropping the picture; only yes calls WeiboDismissClickListener.
			new AlertDialog.Builder(this)
					.setTitle(R.string.clear)
					.setMessage(R.string.clearImage)
					.setPositiveButton(R.string.yes,
							new WeiboDismissClickListener(this))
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
		setContentView(R.layout.activity_weibo_share);

		Button cancelButton = (Button) findViewById(R.id.bt_weibo_cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.bt_weibo_ok);
		sendButton.setOnClickListener(this);
		LinearLayout clearText = (LinearLayout) findViewById(R.id.ll_clear);
		clearText.setOnClickListener(this);
		counterView = (TextView) findViewById(R.id.tv_counter);
		ImageView imageClose = (ImageView) findViewById(R.id.image_close);
		imageClose.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edit_weibo);
		editText.addTextChangedListener(new WeiboTextWatcher(this));

		imageContainer = (FrameLayout) findViewById(R.id.layout_picture);		
		Hashtable<String, String> item = WeiboSharer.getShareItem();
		content = item.get("title");
		editText.setText(content);
		imagePath = item.get("image");
		

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inDither = true;  		
		// The preview is decoded at half width and height.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		imageContainer.setVisibility(View.VISIBLE);
		imageView = (ImageView) findViewById(R.id.image_picture);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onComplete(String response) {
		// Native code is told of the success before the follow and notice steps run.
		NativeWrapper.nativeDidShareSuccess();

		WeiboSharer.followOurOfficial();
		WeiboSharer.shareSuccessNotify();
	}

	@Override
	public void onComplete4binary(ByteArrayOutputStream responseOS) {

	}

	@Override
	public void onError(WeiboException e) {
		// API errors take the same failure path as IO errors.
		WeiboSharer.shareFailedNotify();
	}

	@Override
	public void onIOException(IOException e) {
		// An IO failure during the request is reported through WeiboSharer.
		WeiboSharer.shareFailedNotify();
	}
}
