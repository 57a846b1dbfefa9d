/*
 * AsyncTask base whose executeNew runs the task on the shared thread pool rather than the default
 * serial executor.
 */
package com.dalreren.recharge.net;

import android.os.AsyncTask;

/**
 * 充值的异步任务
 */
public abstract class RechargeAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

	/** 在线程池中执行，不带参数（空的 P[] 会是 Object[]，子类的 doInBackground 转不成 Void[]） */
	@SuppressWarnings("unchecked")
	public void executeNew() {
		executeOnExecutor(THREAD_POOL_EXECUTOR, (P[]) null);
	}
}
