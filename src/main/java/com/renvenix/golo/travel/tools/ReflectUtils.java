/*
 * Converts between plain objects and string maps or JSONObjects by reflection; JSON conversion
 * always goes through a map first. Map-to-object copies each entry into the field of the same
 * name. It parses the string for int, long, double and boolean fields and their wrappers, and
 * skips other field types and unmatched keys. Object-to-map reads public fields through getFields.
 * Writing looks fields up with getDeclaredFields on the target class only, so a field declared in
 * a superclass is not written.
 */
package com.renvenix.golo.travel.tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class ReflectUtils {

	/**
	 * 获取指定名称的字段
	 * @param clazz
	 * @param fieldName
	 */
	@SuppressWarnings("rawtypes")
	private static <T>  Field getField(Class<T> clazz, String fieldName) {
		// Returns null for a null class, an empty name, or no declared field with that name. A
		// found field is made accessible so private fields can be set.
		if(clazz == null || StringUtils.isEmpty(fieldName)) {
			return null;
		}
		Field[] fields = clazz.getDeclaredFields();
		if(fields == null || fields.length == 0) {
			return null;
		}
		Field ft = null;
		for(Field field : fields) {
			if(fieldName.equals(field.getName())) {
				ft = field;
				ft.setAccessible(true);
				break;
			}
		}
		return ft;
	}


	/**
	 * 将map对象转换成T类型对象
	 * @param map
	 * @param clazz
	 * @throws Exception
	 */
	public static <T> T map2Object(Map<String, String> map, Class<T> clazz) throws Exception {
		T t = null;
		if(map != null && clazz != null) {
			Set<Entry<String, String>> result = map.entrySet();
			// Needs an accessible no-argument constructor. A null map or class returns null
			// without creating an instance.
			t = clazz.newInstance();
			String key;
			String value;
			Field field;
			Class<?> fieldClass;
			for(Entry<String, String> entry : result) {
				key = entry.getKey();
				value = entry.getValue();
				field = getField(clazz, key);
				if(field != null) {
					fieldClass = field.getType();
					if(fieldClass.equals(String.class)) {
						// A null value or the literal string "null" becomes a default: "" for
						// strings, 0 for numbers, false for booleans. For {"age":"null"}, an int
						// field age ends up 0. Text that is not a number still throws from the
						// parse.
						value = value != null && !value.equals("null") ? value : "";
						field.set(t, value);
					}else if(fieldClass.equals(int.class) || fieldClass.equals(Integer.class)) {
						value = value != null && !value.equals("null") ? value : "0";
						field.set(t, Integer.parseInt(value));
					}else if(fieldClass.equals(long.class) || fieldClass.equals(Long.class)) {
						value = value != null && !value.equals("null") ? value : "0";
						field.set(t, Long.parseLong(value));
					}else if(fieldClass.equals(double.class) || fieldClass.equals(Double.class)) {
						value = value != null && !value.equals("null") ? value : "0";
						field.set(t, Double.parseDouble(value));
					}else if(fieldClass.equals(boolean.class) || fieldClass.equals(Boolean.class)) {
						value = value != null && !value.equals("null") ? value : "false";
						field.set(t, Boolean.parseBoolean(value));
					}
				}
			}
			return t;
		}
		return t;
	}

	/**
	 * 将json对象转换成T类型的对象
	 * @param jsonObject
	 * @param clazz
	 * @throws Exception
	 */
	public static <T> T json2Object(JSONObject jsonObject, Class<T> clazz)  throws Exception{
		Map<String, String> map = null;
		// optString stores every value as its string form. An empty or null JSON object leaves the
		// map null, so the result is null.
		if(jsonObject != null && jsonObject.length() > 0) {
			map = new HashMap<String, String>(jsonObject.length());
			Iterator<String> keys = jsonObject.keys();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				map.put(key, jsonObject.optString(key));
			}
		}
		return map2Object(map, clazz);
	}

	/**
	 * 将T对象转成map
	 * @param t
	 * @param noParams 不需要转换的属性名称
	 * @throws Exception
	 */
	public static <T> Map<String, String> object2Map(T t, String... noParams) throws Exception {
		if(t == null) {
			return null;
		}
		List<String> noParamsList = null;
		if(noParams != null && noParams.length > 0) {
			noParamsList = new ArrayList<String>(noParams.length);
			for(String noKey : noParams) {
				noParamsList.add(noKey);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		Class<?> clazz = t.getClass();
		// getFields returns public fields only, inherited ones included. An object without public
		// fields gives null rather than an empty map.
		Field[] fields = clazz.getFields();
		if(fields == null || fields.length == 0) {
			return null;
		}
		String key;
		for(Field field : fields) {
			key = field.getName();
			if(noParamsList != null && noParamsList.contains(key)) {
				// 忽略参数
				continue;
			}
			field.setAccessible(true);
			// Null field values are left out; non-null ones are stored through toString.
			if(field.get(t) != null) {
				map.put(key, field.get(t).toString());
			}
		}

		return map;
	}

	/**
	 * 将t对象转成json对象
	 * @param t
	 * @param noParams 不需要转换的属性名称
	 * @throws Exception
	 */
	public static <T> JSONObject object2Json(T t, String... noParams) throws Exception {
		Map<String, String> map = object2Map(t, noParams);
		JSONObject result = null;
		// Null is returned both when there are no public fields and when every public field is
		// null or excluded.
		if(map != null && !map.isEmpty()) {
			result = new JSONObject();
			Set<Entry<String, String>> sets = map.entrySet();
			String key;
			for(Entry<String, String> entry : sets) {
				key = entry.getKey();
				result.put(key, map.get(key));
			}
		}
		return result;
	}

	/**
	 * 将map转换成java对象
	 * @param map
	 * @param t
	 * @throws Exception
	 */
	public static <T> void map2Object(Map<String, String> map, T t) throws Exception {
		if(map != null && t != null) {
			Set<Entry<String, String>> result = map.entrySet();
			Class<?> clazz = t.getClass();
			String key;
			String value;
			Field field;
			Class<?> fieldClass;
			for(Entry<String, String> entry : result) {
				key = entry.getKey();
				value = entry.getValue();
				field = getField(clazz, key);
				if(field != null) {
					fieldClass = field.getType();
					if(fieldClass.equals(String.class)) {
						// Unlike the class-based variant, no defaults are substituted. A null
						// value sets a String field to null, and a null or "null" value for a
						// numeric field makes the parser throw.
						field.set(t, value);
					}else if(fieldClass.equals(int.class) || fieldClass.equals(Integer.class)) {
						field.set(t, Integer.parseInt(value));
					}else if(fieldClass.equals(long.class) || fieldClass.equals(Long.class)) {
						field.set(t, Long.parseLong(value));
					}else if(fieldClass.equals(double.class) || fieldClass.equals(Double.class)) {
						field.set(t, Double.parseDouble(value));
					}else if(fieldClass.equals(boolean.class) || fieldClass.equals(Boolean.class)) {
						// parseBoolean gives true only for "true", ignoring case, so null or any
						// other text sets false.
						field.set(t, Boolean.parseBoolean(value));
					}
				}
			}
		}
	}

	/**
	 * 将json对象转成java对象
	 * @param jsonObject
	 * @param t
	 * @throws Exception
	 */
	public static <T> void json2Object(JSONObject jsonObject, T t) throws Exception {
		Map<String, String> map = null;
		// An empty or null JSON object leaves the map null and t unchanged.
		if(jsonObject != null && jsonObject.length() > 0) {
			map = new HashMap<String, String>(jsonObject.length());
			Iterator<String> keys = jsonObject.keys();
			String key;
			while (keys.hasNext()) {
				key = keys.next();
				map.put(key, jsonObject.optString(key));
			}
		}
		map2Object(map, t);
	}
}
