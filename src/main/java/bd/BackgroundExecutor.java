/*
 * Runs tasks off the caller's thread on one shared cached pool, which creates threads on demand
 * and reuses idle ones.
 */
package bd;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程
 */
public class BackgroundExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
