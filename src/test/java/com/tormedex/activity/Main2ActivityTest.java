package com.tormedex.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.tormedex.view.WebViewEX;
import com.zzsc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

	@Test
	public void showsTheRecommendPage() {
		Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();

		assertEquals("推荐", ((TextView) activity.findViewById(R.id.tv_top_title_title)).getText().toString());
		ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.swipe_container);
		assertTrue(swipe.getChildAt(swipe.getChildCount() - 1) instanceof WebViewEX);
	}
}
