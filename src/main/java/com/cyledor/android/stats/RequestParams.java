package com.cyledor.android.stats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form parameters of a POST. A Map value is sent as one field per entry, named key[entryKey].
 */
public class RequestParams {

    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    public void put(String key, String value) {
        // Duplicate keys are all kept and sent, in put order.
        params.add(new BasicNameValuePair(key, value));
    }

    public void put(String key, Map map) {
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // E.g. put("device", {model: X, os: android}) sends device[model]=X and
            // device[os]=android; a null value is sent as the text "null".
            put(key + "[" + entry.getKey() + "]", String.valueOf(entry.getValue()));
        }
    }

    List<NameValuePair> getParamsList() {
        return params;
    }
}
