/*
 * Shows the logged-in user's account details. onCreate finds the views, shows a non-cancelable
 * progress dialog and posts one request to a fresh HandlerThread. That request fetches a
 * UserInfo_Info for the current user id and passes it to UIHandler on the main looper. UIHandler
 * dismisses the dialog and fills the balance, flower, contact and head-picture views, mixing
 * fields from that result with the globally cached EConsts.USERINFO. onStart fills the money views
 * from the cache first, so they show values before the fetch returns. EConsts.USERINFO must be
 * non-null when this screen opens.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.UserInfo_Info;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.HashMap;

public class EAccountDetailActivity extends EBaseActivity{

	private TextView canExchangeTV, consumenTV, curFlowerTV, curGoldTV,
			curMoneyTV, mailTV, mobileTV, rechargeTV, unusableGoldTV,
			userCurFlowerTV, userNameTV, userSumFlowerTV;
	private ImageView mobileFlagIV, mailFlagIV;
	private ImageView headPicIV;
	private UIHandler mUIHandler;
	private EParseData eParseData;
	private UserInfo_Info info;
	/**
	 * Shown from onCreate until the 4097 message arrives; it cannot be cancelled, so UIHandler
	 * must dismiss it.
	 */
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_account_detail);
		headPicIV = (ImageView) findViewById(R.id.headPicIV);
		userNameTV = (TextView) findViewById(R.id.userNameTV);
		curMoneyTV = (TextView) findViewById(R.id.curMoneyTV);
		curFlowerTV = (TextView) findViewById(R.id.curFlowerTV);
		mobileTV = (TextView) findViewById(R.id.mobileTV);
		mobileFlagIV = (ImageView) findViewById(R.id.mobileFlagIV);
		mailTV = (TextView) findViewById(R.id.mailTV);
		mailFlagIV = (ImageView) findViewById(R.id.mailFlagIV);
		rechargeTV = (TextView) findViewById(R.id.rechargeTV);
		consumenTV = (TextView) findViewById(R.id.consumenTV);
		curGoldTV = (TextView) findViewById(R.id.curGoldTV);
		unusableGoldTV = (TextView) findViewById(R.id.unusableGoldTV);
		userSumFlowerTV = (TextView) findViewById(R.id.userSumFlowerTV);
		userCurFlowerTV = (TextView) findViewById(R.id.userCurFlowerTV);
		canExchangeTV = (TextView) findViewById(R.id.canExchangeTV);
		eParseData = new EParseDataImpl();
		
		progress=new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.progress_tip_1));
		progress.setCancelable(false);
		progress.show();
		
		// UIHandler is bound to the main looper so all view updates run on the UI thread, while
		// the worker only fetches.
		mUIHandler=new UIHandler(Looper.getMainLooper());
		// A dedicated thread is started for this single fetch and quits its looper once the result
		// is posted, so the thread ends after one task.
		HandlerThread handlerThread = new HandlerThread("EAccountDetailActivity");
		handlerThread.start();
		Handler handler = new Handler(handlerThread.getLooper());
		handler.post(new Runnable() {			
			@Override
			public void run() {
				Message msg = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", EConsts.USERINFO.getData().getUserid());
				// A null result from the parser is forwarded as is, and UIHandler treats a null
				// obj as a network failure.
				msg.obj = eParseData.getUserInfo_Info(map);
				// 4097 is the only code UIHandler handles; any other what value is ignored.
				msg.what = 4097;
				mUIHandler.sendMessage(msg);
				handlerThread.quit();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs before the fetch completes: curMoneyTV and curGoldTV both show the cached money,
		// the latter with the unit_2 suffix, and UIHandler writes the same values again later.
		curMoneyTV.setText(EConsts.USERINFO.getData().getMoney());
		curGoldTV.setText(EConsts.USERINFO.getData().getMoney()+getResources().getString(R.string.unit_2));
	
	}
	
	
	class UIHandler extends Handler {

		public UIHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097:
				
				// Dismissed on both outcomes so the non-cancelable dialog never stays over the
				// screen.
				progress.dismiss();	
				// On failure only the default head and a toast are shown; the other fields keep
				// onStart's values or their layout defaults.
				if (msg.obj == null) {
					headPicIV.setBackgroundResource(R.drawable.ico_default_head);
					showToast(EAccountDetailActivity.this, getResources().getString(R.string.networkerror),
							Toast.LENGTH_SHORT);
					return;
				}
				info = (UserInfo_Info) msg.obj;

				String img_url = EUtil.getUserHeadUrl(EConsts.USERINFO.getData().getUserid());
				if (img_url == null || img_url.equals("")) {
					headPicIV.setBackgroundResource(R.drawable.ico_default_head);
				} else {
					// The cache name is the user id plus the URL's last path segment, e.g. id 42
					// and .../head/a.jpg give 42_a.jpg under SAVE_PATH_HEAD.
					String fileName = EConsts.USERINFO.getData().getUserid() + "_"
							+ img_url.substring(img_url.lastIndexOf("/") + 1);
					String img_path = EConsts.SAVE_PATH_HEAD + fileName;
					File imgFile = new File(img_path);
					
					// A cached file is decoded at 60x60 here; otherwise HeadThread is handed the
					// URL, the same cache path and the view, with the same 60x60 size.
					if (imgFile.exists()) {
						headPicIV.setImageBitmap(EUtil.getLoaclBitmap(img_path,60,60));
					} else {
						new HeadThread(img_url, img_path, headPicIV,60,60).start();

					}
				}
				userNameTV.setText(EConsts.USERINFO.getData().getUsername());
				curMoneyTV.setText(EConsts.USERINFO.getData().getMoney());
				curFlowerTV.setText(String.valueOf(info.getUserCurFlower()));
				// An empty bound mobile falls back to getUmobile with the "no" icon; the mail
				// branch below works the same way with getUemail.
				if (EConsts.USERINFO.getData().getMobile().equals("")) {
					mobileTV.setText(EConsts.USERINFO.getData().getUmobile());
					mobileFlagIV.setBackgroundResource(R.drawable.ico_mobile_no);
				} else {
					mobileTV.setText(EConsts.USERINFO.getData().getMobile());
					mobileFlagIV.setBackgroundResource(R.drawable.ico_mobile_yes);
				}
				if (EConsts.USERINFO.getData().getEmail().equals("")) {
					mailTV.setText(EConsts.USERINFO.getData().getUemail());
					mailFlagIV.setBackgroundResource(R.drawable.ico_mail_no);
				} else {
					mailTV.setText(EConsts.USERINFO.getData().getEmail());
					mailFlagIV.setBackgroundResource(R.drawable.ico_mail_yes);
				}
				// Amounts get unit suffixes: unit_1 for recharge, unit_2 for gold and unit_3 for
				// flowers.
				rechargeTV.setText(info.getRechargemoney()+getResources().getString(R.string.unit_1));
				consumenTV.setText(info.getConsumegold()+getResources().getString(R.string.unit_2));
				curGoldTV.setText(EConsts.USERINFO.getData().getMoney()+getResources().getString(R.string.unit_2));
				unusableGoldTV.setText(info.getUnusablegold()+getResources().getString(R.string.unit_2));
				userSumFlowerTV.setText(info.getUserSumFlower()+getResources().getString(R.string.unit_3));
				userCurFlowerTV.setText(info.getUserCurFlower()+getResources().getString(R.string.unit_3));
				canExchangeTV.setText(info.getCanExchange()+getResources().getString(R.string.unit_3));
				break;
			}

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
	
	/**
	 * 充值
	 * 
	 * @param v
	 */
	public void onClick_charge(View v) {
		// Opens the charge screen on top without finishing this one, so back returns here.
		Intent intent = new Intent();
		intent.setClass(this, EChargeActivity.class);
		startActivity(intent);
	}
}
