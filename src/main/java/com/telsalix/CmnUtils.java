package com.telsalix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Helpers shared by the three programs: splitting, name lists, type names and printing.
 */
public class CmnUtils {

	// Set by CmnProps from the debug and deep settings.
	static boolean isDebug = false;
	static boolean isDeep = false;

	/**
	 * Splits on the delimiter as plain text and keeps every piece, trailing empty ones too.
	 */
	public static String[] split(String str, String delimiter) {
		return str.split(Pattern.quote(delimiter), -1);
	}

	public static String[] splitDot(String name) {
		return split(name, ".");
	}

	/**
	 * True when an entry of the list equals the name.
	 */
	public static boolean isMatch(String[] list, String name) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when an entry of the list equals TABLE.COLUMN.
	 */
	public static boolean isMatch(String[] list, String table, String column) {
		return isMatch(list, table + "." + column);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isBlank();
	}

	public static boolean isLob(String typeName) {
		String type = typeName.toUpperCase();
		return type.contains("LOB") || type.contains("TEXT") || type.equals("BYTEA") || type.equals("IMAGE");
	}

	public static boolean isColString(String typeName) {
		String type = typeName.toUpperCase();
		return type.contains("CHAR") || type.contains("TEXT") || type.contains("CLOB");
	}

	public static String getYmdhm() {
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
	}

	public static void infoPrint(String message) {
		System.out.println(message);
	}

	/**
	 * Prints without ending the line, so that what follows stands on the same line.
	 */
	public static void infoPrinting(String message) {
		System.out.print(message);
	}

	public static void errorPrint(String message) {
		System.out.println(message);
	}

	public static void debugPrint(String message) {
		if (isDebug) {
			System.out.println(message);
		}
	}

	public static void deepPrint(String message) {
		if (isDeep) {
			System.out.println(message);
		}
	}
}
