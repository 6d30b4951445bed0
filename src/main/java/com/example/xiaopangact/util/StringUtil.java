package com.example.xiaopangact.util;

/**
 * String checks shared by the screens.
 */
public class StringUtil {

	/**
	 * True for null, empty, or only white space.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
