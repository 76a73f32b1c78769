/*
 * Shows four inflated help pages in a ViewPager and keeps a row of dot images in step with the
 * current page. The dots are the children of bottomLL, matched to pages by index.
 */
package com.torralor.expert.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torralor.expert.R;
import com.torralor.expert.adapter.EViewPagerAdapter;

import java.util.ArrayList;

/**
 * 帮助页面（4页）
 */
public class EHelpActivity extends EBaseActivity {

	private ViewPager mViewPager;
	private ImageView[] mPages;
	private ArrayList<View> views;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_help);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 圆点按顺序对应各页
		LinearLayout bottomLL = (LinearLayout) findViewById(R.id.bottomLL);
		// The dot count comes from the layout, not from the page list.
		mPages = new ImageView[bottomLL.getChildCount()];
		for (int i = 0; i < mPages.length; i++) {
			mPages[i] = (ImageView) bottomLL.getChildAt(i);
		}

		inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.e_help_page1, null));
		views.add(inflater.inflate(R.layout.e_help_page2, null));
		views.add(inflater.inflate(R.layout.e_help_page3, null));
		views.add(inflater.inflate(R.layout.e_help_page4, null));
		// The adapter shows these exact view instances, in the order they were added.
		mViewPager.setAdapter(new EViewPagerAdapter(views));
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		public void onPageSelected(int position) {
			// Only the dot at the new position gets point_selected and all others reset, so at
			// most one dot is highlighted; a position with no matching dot leaves them all normal.
			for (int i = 0; i < mPages.length; i++) {
				if (i == position)
					mPages[i].setImageDrawable(getResources().getDrawable(R.drawable.point_selected));
				else
					mPages[i].setImageDrawable(getResources().getDrawable(R.drawable.point_normal));
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onClick_back(View v) {
		finish();
	}
}
