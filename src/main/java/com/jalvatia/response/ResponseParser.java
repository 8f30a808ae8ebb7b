package com.jalvatia.response;

import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.exception.PBException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pre-download list: {"result":true,"list":[{"url":..,"adtype":..,"pkg":..,"name":..,
 * "images":[{"url":..,"size":"WxH"}],"start":ms,"end":ms}]}.
 */
public class ResponseParser {
	/**
	 * Stays false until a parse reads "result": true. A missing key counts as false.
	 */
	private boolean success = false;
	private List<PreDownloadData> preDownloadList = new ArrayList<PreDownloadData>();

	public void parse(String text) throws PBException {
		if (text == null) {
			throw new PBException(2002, "empty pre-download list");
		}
		try {
			JSONObject json = new JSONObject(text);
			success = json.optBoolean("result", false);
			// Cleared only once the text is valid JSON, so unparsable text keeps the previous
			// list.
			preDownloadList.clear();
			JSONArray list = json.optJSONArray("list");
			// A missing or non-array "list" leaves the list empty.
			for (int i = 0; list != null && i < list.length(); i++) {
				preDownloadList.add(PreDownloadData.fromJson(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// Also reached when a list entry is not an object. Entries added before that one stay
			// in the list.
			throw new PBException(2002, "invalid pre-download list");
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public List<PreDownloadData> getPreDownloadList() {
		return preDownloadList;
	}
}
