/*
 * A CompoundButton drawn entirely in code: showState rebuilds a rounded background and the on/off
 * text from isChecked, and setChecked calls it on every change, including the toggle a click
 * triggers.
 */
package com.ixtezo.pospal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * 开关按钮：两种状态，点击切换。开为绿色“开”，关为灰色“关”。
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Clickable so CompoundButton's click handling toggles the state; init also redraws once
		// after the superclass constructor has finished.
		setClickable(true);
		setFocusable(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		showState();
	}

	@Override
	public void setChecked(boolean checked) {
		// The CompoundButton constructor calls this before init, so showState uses no fields.
		super.setChecked(checked);
		showState();
	}

	@SuppressWarnings("deprecation")
	private void showState() {
		GradientDrawable background = new GradientDrawable();
		// The radius is 16 dp converted to pixels, so 32 px at density 2.
		background.setCornerRadius(16 * getResources().getDisplayMetrics().density);
		background.setColor(isChecked() ? 0xFF43A047 : 0xFFBDBDBD);
		setBackgroundDrawable(background);
		setText(isChecked() ? "开" : "关");
	}
}
