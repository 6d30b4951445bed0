package com.example.xiaopangact.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The photo viewer's gallery.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
