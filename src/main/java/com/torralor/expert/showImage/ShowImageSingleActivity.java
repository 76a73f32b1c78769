/*
 * Shows one local image file, whose path comes in the "image" intent extra, in an ImageView under
 * a window with no title bar; the back handler closes the activity.
 */
package com.torralor.expert.showImage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torralor.expert.R;

/**
 * 图片展示的类
 */

public class ShowImageSingleActivity extends Activity {
	ImageView imageView;
	String img_path ="" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_showimage_single);
		//获取传递过来的图片路径
		img_path = this.getIntent().getStringExtra("image");
		imageView = (ImageView) findViewById(R.id.imageView);
		// decodeFile returns null when the path is missing or can't be decoded, which leaves the
		// view blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(img_path));
	}

	//返回
	public void onClick_back(View v){
		finish();
	}
}
