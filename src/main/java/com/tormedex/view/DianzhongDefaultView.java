/*
 * Vertical, centered placeholder built in code: a fixed failure message and a retry button. The
 * host supplies the retry action through setOperClickListener.
 */
package com.tormedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载失败和无网时的默认页，带一个重试按钮
 */
public class DianzhongDefaultView extends LinearLayout {

	private final Button operButton;

	public DianzhongDefaultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		TextView tips = new TextView(context);
		tips.setText("加载失败，请检查网络");
		addView(tips);
		operButton = new Button(context);
		operButton.setText("重试");
		addView(operButton);
	}

	public void setOperClickListener(OnClickListener listener) {
		// Replaces any listener set earlier.
		operButton.setOnClickListener(listener);
	}
}
