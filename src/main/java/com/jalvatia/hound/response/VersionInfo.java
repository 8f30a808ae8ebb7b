/*
 * Holds the details of a version reply: state, url, version, description, message, size and title.
 * They are taken from one JSON object by parse or set directly through the setters. Every field is
 * a string, size included.
 */
package com.jalvatia.hound.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo extends BaseResponse {
    private String url;
    private String version;
    private String desc;
    private String msg;
    /**
     * Filled from the JSON key "sizeof", not "size".
     */
    private String size;
    private String title;

    public String getDesc() {
        return desc;
    }

    public String getMsg() {
        return msg;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void parse(String json) {
        // Null or empty input leaves fields unchanged, as in the other responses; malformed JSON
        // lands in the JSONException path and leaves them unchanged too.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Each optString falls back to "", so a reply missing a key sets that field to "" and
            // a missing state overwrites the default "0". All seven fields are assigned together
            // once the object parses.
            state = obj.optString("state", "");
            this.url = obj.optString("url", "");
            this.version = obj.optString("version", "");
            this.desc = obj.optString("desc", "");
            this.msg = obj.optString("msg", "");
            this.size = obj.optString("sizeof", "");
            this.title = obj.optString("title", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
