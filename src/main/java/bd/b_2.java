package bd;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程
 */
public class b_2 {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void a(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
