/*
 * Single shared helper over the default EventBus: init registers a subscriber only once, and
 * cancelRegistered removes it.
 */
package com.tormedex.event;

import de.greenrobot.event.EventBus;

/**
 * EventBus 的注册与注销
 */
public class EventBusUtils {

	private static final EventBusUtils INSTANCE = new EventBusUtils();

	public static EventBusUtils getInstance() {
		return INSTANCE;
	}

	public void init(Object subscriber) {
		// The check makes repeated init calls harmless, since EventBus throws when the same object
		// registers twice.
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public void cancelRegistered(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}
}
