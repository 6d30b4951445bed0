package com.example.xiaopangact.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.example.xiaopangact.R;

/**
 * The add-picture dialog: pick a picture or take a photo. Its views are set when it is shown, and
 * callers set their listeners after show().
 */
public class ShowDialog extends Dialog {
	public static TextView picture;
	public static TextView takephoto;

	public ShowDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addimg);
		picture = (TextView) findViewById(R.id.picture);
		takephoto = (TextView) findViewById(R.id.takephoto);
	}
}
