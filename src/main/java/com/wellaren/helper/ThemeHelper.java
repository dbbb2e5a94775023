/*
 * Colours an activity's support action bar from the config.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public final class ThemeHelper {
	/** Colours the activity's action bar with the config's ActionBarBgColor. */
	public static void apply(Activity activity) {
		// The activity must be an AppCompatActivity with a support action bar, and the colour must
		// be a string Color.parseColor accepts, such as the #RRGGBB form; otherwise this throws.
		String color = ((ApplicationContext) activity.getApplicationContext()).configManager.config.ActionBarBgColor;
		((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
	}
}
