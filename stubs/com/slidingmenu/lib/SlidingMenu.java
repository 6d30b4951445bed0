package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small working replacement for the SlidingMenu side-menu library, which no registry serves. The
 * menu lies behind the content; showBehind shows it and moves the content aside so that only the
 * behind offset of it stays in view, showAbove moves the content back and hides the menu.
 */
public class SlidingMenu extends FrameLayout {

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(View.INVISIBLE);
	}

	public void setContent(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, above, true);
	}

	public void setMenu(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void showBehind() {
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(getWidth() - behindOffset);
	}

	public void showAbove() {
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
	}
}
