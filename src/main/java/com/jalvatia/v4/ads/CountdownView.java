package com.jalvatia.v4.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the seconds left before a full-screen ad closes by itself, and tells its listener when
 * they have run out.
 */
public class CountdownView extends TextView {
	/** Told when the countdown reaches 0. */
	public interface OnTimeoutListener {
		void onTimeout();
	}

	/**
	 * In seconds. setTime while counting changes the count without restarting it.
	 */
	private int secondsLeft = 5;
	private OnTimeoutListener listener = null;
	private final Runnable tick = new Tick(this);

	public CountdownView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		setGravity(Gravity.CENTER);
		setPadding(12, 6, 12, 6);
	}

	public void setTime(int seconds) {
		secondsLeft = seconds;
		setText(String.valueOf(seconds));
	}

	public void setOnTimeoutListener(OnTimeoutListener listener) {
		this.listener = listener;
	}

	public void start() {
		setText(String.valueOf(secondsLeft));
		// The pending tick is removed first, so a second start still counts once per second.
		removeCallbacks(tick);
		postDelayed(tick, 1000);
	}

	public void stop() {
		removeCallbacks(tick);
	}

	void onTick() {
		secondsLeft--;
		// Never shows a negative number. A count set to 0 or less ends on the first tick, and the
		// listener is told once.
		setText(String.valueOf(Math.max(secondsLeft, 0)));
		if (secondsLeft <= 0) {
			if (listener != null) {
				listener.onTimeout();
			}
		} else {
			postDelayed(tick, 1000);
		}
	}

	static final class Tick implements Runnable {
		final CountdownView view;

		Tick(CountdownView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.onTick();
		}
	}
}
