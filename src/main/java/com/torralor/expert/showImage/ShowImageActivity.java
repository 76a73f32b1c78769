/*
 * Previews the chosen image paths passed in the launching Intent as a grid of square thumbnails,
 * and ends with RESULT_OK on confirm or result code 1 on cancel so the caller can tell the two
 * apart in onActivityResult. ImageAdapter serves the path list to the GridView and decodes each
 * thumbnail at the size computed in onCreate.
 */
package com.torralor.expert.showImage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.torralor.expert.R;
import com.torralor.expert.util.EUtil;

import java.util.ArrayList;

/**
 * 所选图片预览，确定返回RESULT_OK，取消返回1
 */
public class ShowImageActivity extends Activity {
	private GridView ut_gridView;
	private ArrayList<String> picPath;
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_showimage);
		//获取传递过来的图片路径
		picPath = getIntent().getStringArrayListExtra("picPath");
		// A missing extra becomes an empty list, so the adapter shows an empty grid instead of
		// failing on a null size().
		if (picPath == null)
			picPath = new ArrayList<String>();
		// 缩略图边长：屏幕宽度的三分之一
		size = getResources().getDisplayMetrics().widthPixels / 3;
		ut_gridView = (GridView) findViewById(R.id.ut_gridView);
		ut_gridView.setAdapter(new ImageAdapter());
		// 确定
		Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		// 取消
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return picPath.size();
		}

		@Override
		public Object getItem(int position) {
			return picPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(ShowImageActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			// Decodes on every bind with both bounds set to size, e.g. 360 px on a 1080 px wide
			// screen, so getLoaclBitmap downsamples large photos; a missing file gives a null
			// bitmap and an empty cell.
			imageView.setImageBitmap(EUtil.getLoaclBitmap(picPath.get(position), size, size));
			return imageView;
		}
	}
}
