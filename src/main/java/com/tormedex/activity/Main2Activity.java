/*
 * Main screen that hosts the recommendation fragment under a bottom tab. It stores itself in a
 * static field so other code can reach it, and opens the reader screen for a chapter.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.main.MainRecommendFragment;
import com.zzsc.R;

/**
 * 主页：推荐页和底部页签
 */
public class Main2Activity extends FragmentActivity {

	public static Main2Activity mInstance;
	private MainRecommendFragment recommendFragment;
	private View currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first in onCreate so that code reading Main2Activity.mInstance gets this activity; a
		// later onCreate overwrites it.
		mInstance = this;
		setContentView(R.layout.activity_main2);
		// After recreation the fragment manager restores the fragment itself, so it is looked up
		// by tag first and a new one is added only when none exists, which keeps two copies out of
		// the container.
		recommendFragment = (MainRecommendFragment) getSupportFragmentManager().findFragmentByTag(MainRecommendFragment.TAG);
		if (recommendFragment == null) {
			recommendFragment = new MainRecommendFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, recommendFragment, MainRecommendFragment.TAG).commit();
		}
		currentTab = findViewById(R.id.tab_recommend);
		currentTab.setSelected(true);
		// The listener is attached only to the recommend tab, which is currentTab, so each click
		// on it calls the fragment's refresh.
		currentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 再次点击当前页签：刷新
				if (v == currentTab) {
					recommendFragment.onRefreshFrament();
				}
			}
		});
	}

	public View getCurrentTbView() {
		return currentTab;
	}

	/** 打开阅读页 */
	public void intoReader(CatelogInfo info) {
		// CatelogInfo is Serializable and travels in the Intent under "info", the key
		// ReaderActivity reads.
		startActivity(new Intent(this, ReaderActivity.class).putExtra("info", info));
	}
}
