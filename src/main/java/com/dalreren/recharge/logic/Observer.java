/*
 * Callback through which the recharge code hands a RechargeMsgResult to the recharge screen.
 */
package com.dalreren.recharge.logic;

import com.dalreren.recharge.bean.RechargeMsgResult;

/**
 * 充值页面的观察者，由调用方实现
 */
public interface Observer {

	void update(RechargeMsgResult result);
}
