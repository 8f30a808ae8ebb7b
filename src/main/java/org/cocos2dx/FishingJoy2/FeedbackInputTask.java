package org.cocos2dx.FishingJoy2;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

/**
 * Puts the two feedback boxes over the game in the rectangle the native game gives (pixels, top
 * left origin): a one-line phone box at the top and the content box below it. The text colour is
 * given as 0-255 components.
 */
class FeedbackInputTask implements Runnable {
	final FishingJoyActivity activity;
	final float px;
	final float py;
	final float width;
	final float height;
	final float fontSize;
	final int textColor;

	FeedbackInputTask(FishingJoyActivity activity, float px, float py, float width, float height,
			float fontSize, float r, float g, float b) {
		this.activity = activity;
		this.px = px;
		this.py = py;
		this.width = width;
		this.height = height;
		this.fontSize = fontSize;
		// Components are cut to int before Color.rgb, which takes 0-255 each; 255.9 gives 255.
		this.textColor = Color.rgb((int) r, (int) g, (int) b);
	}

	@Override
	public void run() {
		// While the boxes are open a second run does nothing, so repeated opens never stack
		// duplicate boxes.
		if (activity.phoneInput != null || activity.contentInput != null) {
			return;
		}
		// At most two font heights, capped by the whole height. Height 300 and font 24 give 48,
		// leaving 252 for the content box.
		int phoneHeight = (int) Math.min(height, fontSize * 2);

		activity.phoneInput = createInput();
		activity.phoneInput.setSingleLine(true);
		activity.phoneInput.setOnKeyListener(new PhoneInputKeyListener(this));
		activity.overlayLayout.addView(activity.phoneInput, new AbsoluteLayout.LayoutParams(
				(int) width, phoneHeight, (int) px, (int) py));

		activity.contentInput = createInput();
		activity.contentInput.setOnKeyListener(new ContentInputKeyListener(this));
		activity.contentInput.addTextChangedListener(new FeedbackContentWatcher());
		activity.overlayLayout.addView(activity.contentInput, new AbsoluteLayout.LayoutParams(
				(int) width, (int) height - phoneHeight, (int) px, (int) py + phoneHeight));
	}

	private EditText createInput() {
		EditText input = new EditText(activity);
		// The size is in pixels, as the native game gives it, not scaled sp.
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		input.setTextColor(textColor);
		input.setBackgroundColor(Color.TRANSPARENT);
		return input;
	}
}
