/*
 * Runs a three-page swipeable introduction screen. Three inflated page views are handed to a pager
 * adapter, and a page-change listener updates a row of dot indicators to mark the current page. A
 * button on the last page records in preferences that the guide has been seen, opens the main
 * activity and closes this screen.
 */
package com.torralor.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.torralor.expert.R;
import com.torralor.expert.adapter.EViewPagerAdapter;
import com.torralor.expert.util.EPreferenceUtil;

import java.util.ArrayList;

public class EGuideActivity extends EBaseActivity {	
	
	private ViewPager mViewPager;
	private Button nowRun;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;	
	private ImageView mPage4;
	private View view1;
	private View view2;
	private View view3;
	private ArrayList<View> views;
	private LayoutInflater inflater;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_guide);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The listener is attached before the adapter and is only called on later page changes, so
		// the dots keep their layout-defined look until the first swipe.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		
		inflater = LayoutInflater.from(this);
		// The views are inflated with no parent. Their order in the views list sets the page order
		// given to the adapter, so list index 0–2 matches the pager positions handled by the
		// listener.
		view1 = inflater.inflate(R.layout.e_guide_page1, null);
		view2 = inflater.inflate(R.layout.e_guide_page2, null);
		view3 = inflater.inflate(R.layout.e_guide_page3, null);
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		
		// The button is looked up in view3 rather than through the activity, because it lives
		// inside the third page's layout.
		nowRun = (Button) view3.findViewById(R.id.nowRun);
		nowRun.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { 
						// Mark the guide as seen so it is skipped on later launches
						EPreferenceUtil.putBoolean("isFirstLogin", false, "userInfo", EGuideActivity.this);
						Intent i = new Intent(EGuideActivity.this, EMainActivity.class);
						startActivity(i);
						// Finishing here removes the guide from the back stack, so pressing Back
						// in the main activity does not return to it.
						EGuideActivity.this.finish();
					}
				});
		mViewPager.setAdapter(new EViewPagerAdapter(views));
	}
	

	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Each case marks the dot for the chosen position as selected and resets the dots beside
		 * it. For example, swiping from position 1 to 2 sets mPage2 normal and mPage3 selected.
		 */
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.point_selected));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.point_normal));
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.point_normal));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.point_selected));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.point_normal));
				break;
			case 2:
				
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.point_normal));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.point_selected));
				break;

			}
		}

		
		/**
		 * Left empty because the interface requires it; only selection changes affect the dots.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		
		public void onPageScrollStateChanged(int arg0) {
		}

	}
}
