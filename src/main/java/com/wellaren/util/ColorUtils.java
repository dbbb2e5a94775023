/*
 * Picks black or white text for a background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/** WHITE on a dark colour, BLACK on a light one, by the colour's perceived luminance. */
	public static int getContrastColor(int color) {
		// Weights the channels and scales the sum to 0..1, ignoring alpha. Pure red gives 0.299,
		// so WHITE; pure white gives 1.0, so BLACK.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
