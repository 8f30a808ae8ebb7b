package com.download.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * to&fromjson
 */
public class JsonUtil {

	/**
	 * 填充
	 * 
	 * @param jobj 数据
	 * @param obj 对象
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
						// failure stops filling the remaining fields.
						Object target = f.getType().newInstance();
						f.set(obj, target);
						fill((JSONObject) value, target);
					} else {
						// Other values are set as returned by JSONObject, so a type mismatch such
						// as a JSONArray in a List field throws and ends the fill.
						f.set(obj, value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		// List elements and array items are each encoded as strings, giving quoted nested JSON
		// that the serializer later unquotes.
		if (obj instanceof List) {
			List list = (List) obj;
			JSONArray array = new JSONArray();
			for (Object o : list) {
				array.put(toJsonString(o));
			}
			return array.toString();
		} else if (obj instanceof Object[]) {
			Object[] arrays = (Object[]) obj;
			JSONArray array = new JSONArray();
			int length = arrays.length;
			for (int i = 0; i < length; i++) {
				array.put(toJsonString(arrays[i]));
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
						Object value = f.get(obj);
						if (value instanceof String) {
							jobj.put(f.getName(), value);
						} else {
							jobj.put(f.getName(), toJsonString(f.get(obj)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Removing every backslash also corrupts string values containing escaped quotes or
			// backslashes.
			return jobj.toString().replace("\\", "");
		}
	}
}
