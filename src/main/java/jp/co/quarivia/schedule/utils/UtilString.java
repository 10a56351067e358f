package jp.co.quarivia.schedule.utils;

public class UtilString {

	/**
	 * True only when the string form is exactly "[]"; null gives "null" and so false.
	 */
	public static boolean isArrayBlank(Object str) {
		return String.valueOf(str).equals("[]");
	}

	/**
	 * 空白削除
	 */
	public static String trimWhitespace(String str){

		if (str == null || str.length() == 0)
			return str;

		int len = str.length();
		int st = 0;
		char[] val = str.toCharArray();

		// Like String.trim, this strips chars up to U+0020, but it also strips the full-width
		// space.
		while ((st < len) && (val[st] <= ' ' || val[st] == '　')) {
			st++;
		}
		while ((st < len) && (val[len - 1] <= ' ' || val[len - 1] == '　')) {
			len--;
		}
		// Returns the same instance when nothing was trimmed.
		return (st > 0 || len < str.length()) ? str.substring(st, len) : str;
	}
}
