package com.teldalia.kt.timepick;

/**
 * Numbers in the texts of the time wheels.
 */
public class IntegerUtils {

	/** the number at the start of a text such as "08" or "08h"; 0 when there is none */
	public static int numsOfString(String text) {
		int value = 0;
		// Reads digits only up to the first other char. "08h" gives 8, and a leading space or sign
		// gives 0.
		for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
			value = value * 10 + (text.charAt(i) - '0');
		}
		return value;
	}

	/** the index of the item whose number is value; 0 when none is */
	public static int indexOfArray(int value, String[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && numsOfString(items[i]) == value) {
				return i;
			}
		}
		// When no item matches, the wheel falls back to the first item.
		return 0;
	}
}
