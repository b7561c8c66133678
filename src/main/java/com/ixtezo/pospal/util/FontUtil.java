/*
 * Applies one font from the app's assets to text views; the Typeface is created on the first call
 * and then shared by every later view through a static field.
 */
package com.ixtezo.pospal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 为控件设置assets/fonts中的字体
 */
public class FontUtil {

	private static final String FONT_MSYH = "fonts/Helvetica Neue CE 55 Roman.ttf";

	private static Typeface typeface;

	public static void changeFontsMSYH(TextView view, Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT_MSYH);
		}
		view.setTypeface(typeface);
	}
}
