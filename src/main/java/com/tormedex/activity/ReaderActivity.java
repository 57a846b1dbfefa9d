/*
 * Reader screen built in code: reads the chapter passed under "info", titles the screen with the
 * chapter name and shows its text in a scrolling view.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormedex.bean.CatelogInfo;

/**
 * 阅读页：显示章节名和正文
 */
public class ReaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the extra to be present; without it info is null and onCreate throws.
		CatelogInfo info = (CatelogInfo) getIntent().getSerializableExtra("info");
		setTitle(info.catelogname);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(info.content);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
