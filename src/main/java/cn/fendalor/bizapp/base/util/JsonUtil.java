/*
 * Wraps one shared Gson instance so that a parse failure prints its stack trace and comes back as
 * null instead of an exception. A separate check accepts only strings whose root is a JSON object
 * or array.
 */
package cn.fendalor.bizapp.base.util;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * JSON 与对象的转换（Gson）。解析失败时返回 null，不抛出异常。
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * type must describe the whole list, for example a TypeToken's type for List<T>. The result is
	 * an unchecked cast, so a mismatched type only shows up when elements are used.
	 */
	public static <T> List<T> listFromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only a JSON object or array counts: a plain word, which Gson would read leniently as a
	 * string, does not.
	 */
	public static boolean isJson(String s) {
		if (s == null) {
			return false;
		}
		try {
			JsonElement element = JsonParser.parseString(s);
			return element.isJsonObject() || element.isJsonArray();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
