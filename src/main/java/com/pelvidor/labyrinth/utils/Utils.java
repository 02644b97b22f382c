package com.pelvidor.labyrinth.utils;

/**
 * String helpers for stored preference values.
 */
public class Utils {

	/**
	 * Preferences give "" for a missing key, so both null and "" count as empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
