package com.jalvatia.response;

import com.jalvatia.exception.PBException;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's answer:
 * {"result":true,"format":"html|url|image","size":"640x100","items":[{"content":..,"link":..,"text":..,"moregame":0}]}.
 * A refusal is {"result":false,"err":code}.
 */
public class AdResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String adFormat;
	private String size;
	private AdResponseItem[] items;

	public static AdResponse parse(String text) throws PBException {
		if (text == null) {
			throw new PBException(2002, "empty ad response");
		}
		try {
			JSONObject json = new JSONObject(text);
			if (!json.optBoolean("result", false)) {
				throw new PBException(json.optInt("err", 2002), "ad server refused the request");
			}
			AdResponse response = new AdResponse();
			response.adFormat = json.optString("format", "html");
			response.size = json.optString("size", "");
			JSONArray list = json.optJSONArray("items");
			int count = list == null ? 0 : list.length();
			response.items = new AdResponseItem[count];
			for (int i = 0; i < count; i++) {
				response.items[i] = new AdResponseItem(list.getJSONObject(i));
			}
			if (count == 0) {
				throw new PBException(2004, "no ad in the response");
			}
			return response;
		} catch (JSONException e) {
			throw new PBException(2002, "invalid ad response");
		}
	}

	public String getAdFormat() {
		return adFormat;
	}

	public String getSize() {
		return size;
	}

	public AdResponseItem[] getItems() {
		return items;
	}
}
