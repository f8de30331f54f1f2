/*
 * Delegates to android.util.Base64, so it needs API level 8 or later.
 */
package cn.fendalor.bizapp.base.util;

/**
 * Base64 编码（标准字母表，带 = 补齐，不换行），用于 HTTP 头。
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
