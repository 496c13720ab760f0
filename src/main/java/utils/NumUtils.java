package utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
* Conversions between the strings of the CCTP files and numbers, and rounding for display.
*/
public class NumUtils {
	
	// Reads a double; a blank string reads 0.0 and a string that is no number reads NaN.
	public static double getDoublefromString(String value) {
		String trimmed = value.trim();
		if (trimmed.isEmpty()) {
			return 0.0;
		}
		try {
			return Double.parseDouble(trimmed);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
	
	// Reads comma separated doubles, e.g. "0.0,1.0,2.0".
	public static double[] getDoubleArrayfromString(String values) {
		String[] elements = values.split(",");
		double[] numbers = new double[elements.length];
		for (int i = 0; i < elements.length; ++i) {
			numbers[i] = getDoublefromString(elements[i]);
		}
		return numbers;
	}
	
	// "T" and "true" in any case read true.
	public static boolean getBooleanfromString(String value) {
		String trimmed = value.trim();
		return trimmed.equalsIgnoreCase("T") || trimmed.equalsIgnoreCase("true");
	}
	
	public static double roundTwoDecimals(double value) {
		return Math.floor(value * 100 + 0.5) / 100;
	}
	
	public static double roundFourDecimals(double value) {
		return Math.floor(value * 10000 + 0.5) / 10000;
	}
	
	public static String convertMilliSecondsToSimpleDate(double milliseconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) milliseconds));
	}
}
