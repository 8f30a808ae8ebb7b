package com.cyledor.android.stats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Maps Maps, Lists, Strings, Numbers and Booleans to JSON text and back, over org.json.
 * JSON objects come back as LinkedHashMap (key order kept), arrays as ArrayList.
 */
public class JsonMapper {

    public String toJson(Object value) {
        // wrap leaves a bare String as a String, which String.valueOf would give unquoted; quoting
        // keeps the text valid JSON, e.g. ab becomes "ab" with its quotes.
        Object json = JSONObject.wrap(value);
        if (json instanceof String) {
            return JSONObject.quote((String) json);
        }
        return String.valueOf(json);
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            // Malformed text throws IllegalArgumentException; JSON of another shape, such as an
            // array asked for as Map, throws ClassCastException.
            return type.cast(toJava(new JSONTokener(json).nextValue()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (json == JSONObject.NULL) {
            // JSON null becomes Java null, so maps and lists may hold null values.
            return null;
        }
        // Strings, Booleans and numbers pass through as org.json parsed them.
        return json;
    }
}
