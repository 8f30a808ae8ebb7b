/*
 * Reads only the state field from a JSON reply.
 */
package com.jalvatia.hound.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StateResponse extends BaseResponse {
    @Override
    public void parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // A reply without a state key sets state to "" instead of keeping "0". Empty or
                // malformed input leaves state unchanged.
                state = obj.optString("state", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
