/*
 * STAND-IN for the old Facebook Android SDK's helper (com.facebook.android.Util): reading a
 * Facebook answer as JSON.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/** The answer as a JSON object; an error answer ({"error":{"message":...}}) is thrown. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		// Unlike Facebook's, this stub ignores REST error_code answers.
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
