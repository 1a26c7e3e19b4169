/*
 * Helpers for linear range mapping and for rounding and formatting decimals, for both doubles and
 * floats.
 */
package app.util;

import android.annotation.SuppressLint;

import app.device.DeviceInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {
	/**
	 * Maps v linearly from the range x1..y1 onto x2..y2, so remap(5, 0, 10, 100, 200) gives 150;
	 * equal x1 and y1 divide by zero.
	 */
	public static double remap(double v, double x1, double y1, double x2, double y2) {
		return (v - x1) * (y2 - x2) / (y1 - x1) + x2;
	}

	public static double roundDouble(double value, int precision) {
		// BigDecimal(double) keeps the exact binary value, so 2.675 at precision 2 rounds to 2.67.
		BigDecimal bd = new BigDecimal(value);
		// Precision counts decimal places: 1234.567 at precision 2 gives 1234.57.
		bd = bd.setScale(precision, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	public static float roundFloat(float value, int precision) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(precision, RoundingMode.HALF_UP);
		return bd.floatValue();
	}

	@SuppressLint("NewApi")
	public static String formatDecimal(double value, int decimalPlaces) {
		String pattern = "";
		// Two places build "0.##", so trailing zeros drop: 1.50 prints "1.5", and zero or negative
		// places print whole numbers only.
		for (int i = 0; i < decimalPlaces; i++) {
			if (i == 0)
				pattern += ".";
			pattern += "#";
		}
		DecimalFormat df = new DecimalFormat("0" + pattern);
		// Below API 9 DecimalFormat keeps its default HALF_EVEN rounding.
		if (DeviceInfo.isApiLevelAtLeast(9)) {
			df.setRoundingMode(RoundingMode.HALF_UP);
		}
		return df.format(value);
	}
}
