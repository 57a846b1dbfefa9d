package com.dalreren.recharge.net;

import android.os.AsyncTask;

/**
 * 充值的异步任务
 */
public abstract class RechargeAsyncTask<P, G, R> extends AsyncTask<P, G, R> {

	/** 在线程池中执行 */
	@SuppressWarnings("unchecked")
	public void executeNew() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}
}
