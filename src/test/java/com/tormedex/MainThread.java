/*
 * Drives Robolectric's paused main looper for tests, either by polling a condition or by moving
 * the looper's clock forward.
 */
package com.tormedex;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** 测试里等主线程：Robolectric 的主线程 Looper 是暂停的，要手动跑 */
public class MainThread {

	/** 等到 done 成立（至多 5 秒），其间跑主线程上已到时的消息 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms make the 5 s cap; running out returns quietly, so the caller must
		// check the outcome itself.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** 主线程的时钟前进 seconds 秒，跑其间到时的消息 */
	public static void idle(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
