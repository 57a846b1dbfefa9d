/*
 * Blinks a tab view by fading it between full and 30% opacity until stopped; start builds a fresh
 * animation each time, and stop or cancel removes it from the view.
 */
package com.tormedex.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 页签上的刷新动画
 */
public class AnimationControl {

	private final View tabView;
	private Animation animation;

	public AnimationControl(Activity activity, View tabView) {
		this.tabView = tabView;
	}

	/** 开始动画，repeatMode 为 Animation.RESTART 或 Animation.REVERSE */
	public void start(int repeatMode) {
		animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(500);
		// RESTART jumps back to full opacity at the start of each 500 ms cycle, while REVERSE
		// fades back and forth.
		animation.setRepeatMode(repeatMode);
		animation.setRepeatCount(Animation.INFINITE);
		tabView.startAnimation(animation);
	}

	/** 结束动画 */
	public void stop() {
		tabView.clearAnimation();
		animation = null;
	}

	/** 取消动画 */
	public void cancel() {
		if (animation != null) {
			// The animation object is cancelled first, then stop detaches it from the view and
			// drops the reference.
			animation.cancel();
		}
		stop();
	}
}
