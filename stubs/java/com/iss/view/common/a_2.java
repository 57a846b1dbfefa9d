package com.iss.view.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the view library's toast helper.
 */
public class a_2 {

	public static void a(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
