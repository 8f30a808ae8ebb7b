/*
 * Parses a JSON reply into state plus two strings, upload and update. The setters allow filling
 * them without parsing.
 */
package com.jalvatia.hound.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfo extends BaseResponse {
    private String upload;
    private String update;

    public String getUpdate() {
        return update;
    }

    public String getUpload() {
        return upload;
    }

    @Override
    public void parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                state = obj.optString("state", "");
                // Read from the JSON key "up". Any missing key becomes "", while empty or
                // malformed input leaves all three fields as they were.
                this.upload = obj.optString("up", "");
                this.update = obj.optString("update", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }
}
