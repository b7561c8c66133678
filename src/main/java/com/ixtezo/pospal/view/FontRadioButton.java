/*
 * RadioButton that sets its typeface from an asset font under fonts/, picking the FontMSYH
 * typefaceName attribute from XML when present and a fixed default file name when it is missing or
 * empty; each constructor does this once after super.
 */
package com.ixtezo.pospal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixtezo.pospal.R;

public class FontRadioButton extends RadioButton {

	private String TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

	public FontRadioButton(Context context) {
		super(context);
		setDefaultFont(context, null);
	}

	public FontRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultFont(context, attrs);
	}

	public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDefaultFont(context, attrs);
	}

	public String getTypefaceName() {
		return TypefaceName;
	}

	private void setDefaultFont(Context context, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.FontMSYH);

			TypefaceName = a.getString(R.styleable.FontMSYH_typefaceName);
			a.recycle();
		}

		if (TextUtils.isEmpty(TypefaceName)) {
			TypefaceName = "Helvetica Neue CE 55 Roman.ttf";
		}

		// The asset path is the name appended to fonts/, e.g. a.ttf loads fonts/a.ttf; a name with
		// no such asset file makes createFromAsset throw.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
				+ TypefaceName);
		setTypeface(tf);
	}

}
