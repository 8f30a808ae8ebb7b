package com.jalvatia.response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One ad of a response: what to show (markup, page or image address, by the response's format),
 * where a click goes, a one-line text, and whether it opens the more-game page.
 */
public class AdResponseItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String link;
	private boolean moreGame;
	private String text;

	AdResponseItem(JSONObject json) {
		// A missing key becomes an empty string rather than null.
		content = json.optString("content", "");
		link = json.optString("link", "");
		// "moregame" counts as set only when it is exactly 1. Any other number, or a missing key,
		// leaves it false.
		moreGame = json.optInt("moregame", 0) == 1;
		text = json.optString("text", "");
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

	/** A one-line text of the ad, shown as a marquee when the page asks for it. */
	public String getText() {
		return text;
	}

	public boolean isMoreGame() {
		return moreGame;
	}
}
