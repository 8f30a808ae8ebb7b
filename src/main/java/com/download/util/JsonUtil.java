package com.download.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * to&fromjson
 */
public class JsonUtil {

	/**
	 * 填充
	 * 
	 * @param jobj 数据
	 * @param obj 对象
	 * @throws RuntimeException when a value cannot be set, so no half-filled object passes as filled
	 */
	public static void fill(JSONObject jobj, Object obj) {

		try {
			// Only fields declared by the object's own class are filled; inherited fields are
			// ignored.
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field f : fields) {
				if (jobj.has(f.getName())) {
					f.setAccessible(true);
					Object value = jobj.get(f.getName());
					if (value instanceof JSONObject) {
						// A nested JSON object needs a no-arg constructor on the field type;
						// failure is thrown to the caller.
						Object target = f.getType().newInstance();
						f.set(obj, target);
						fill((JSONObject) value, target);
					} else {
						// Other values are set as returned by JSONObject, so a type mismatch such
						// as a JSONArray in a List field is thrown to the caller.
						f.set(obj, value);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 转换成json
	 * 
	 * @param obj
	 * @return
	 */
	public static String toJsonString(Object obj) {
		JSONObject jobj = new JSONObject();
		// List elements and array items are each put as the JSON value that toJsonValue makes.
		if (obj instanceof List) {
			List list = (List) obj;
			JSONArray array = new JSONArray();
			for (Object o : list) {
				array.put(toJsonValue(o));
			}
			return array.toString();
		} else if (obj instanceof Object[]) {
			Object[] arrays = (Object[]) obj;
			JSONArray array = new JSONArray();
			int length = arrays.length;
			for (int i = 0; i < length; i++) {
				array.put(toJsonValue(arrays[i]));
			}
			return array.toString();
		} else {
			// A null object throws here.
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				String modify = Modifier.toString(f.getModifiers());
				// Final fields are skipped; the leading space means a field whose modifier text
				// starts with final is still included.
				if (!modify.contains(" final")) {
					try {
						jobj.put(f.getName(), toJsonValue(f.get(obj)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return jobj.toString();
		}
	}

	/**
	 * A string, number or boolean as it is; anything else as the JSON object or array that
	 * toJsonString makes of it.
	 */
	private static Object toJsonValue(Object obj) {
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
			return obj;
		}
		try {
			return new JSONTokener(toJsonString(obj)).nextValue();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
