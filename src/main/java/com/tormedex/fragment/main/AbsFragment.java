/*
 * Fragment base that fixes the order of view setup. onCreateView inflates the layout and then
 * calls initView, initData and setListener on it, in that order, so data is filled into views that
 * are already set up and listeners come last. runOnUiThread and the empty refresh and event hooks
 * give subclasses a common surface.
 */
package com.tormedex.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormedex.event.EventMessage;

/**
 * 页面的基类：inflate 布局后依次 initView、initData、setListener
 */
public abstract class AbsFragment extends Fragment {

	protected Activity mActivity;
	/**
	 * Same activity as mActivity; both are set together in onAttach.
	 */
	protected Activity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getActivity is non-null once the fragment is attached, so both fields are valid from
		// here on.
		mActivity = getActivity();
		activity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, savedInstanceState);
		initView(view);
		initData(view);
		setListener(view);
		return view;
	}

	protected abstract View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initView(View uiView);

	public abstract void initData(View uiView);

	protected abstract void setListener(View uiView);

	/** 在界面线程执行 */
	public void runOnUiThread(Runnable runnable) {
		// Before the fragment is attached mActivity is null, and the runnable is dropped without
		// running.
		if (mActivity != null) {
			mActivity.runOnUiThread(runnable);
		}
	}

	/** 再次点击当前页签时刷新 */
	public void onRefreshFrament() {
	}

	/** EventBus 的消息 */
	public void onEventMainThread(EventMessage event) {
	}
}
