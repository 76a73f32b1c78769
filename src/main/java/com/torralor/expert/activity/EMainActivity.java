/*
 * Builds the home grid of tiles. Each tile is sized from stored screen metrics. On every start,
 * the fifth and sixth tiles switch between login/help and account/purchases, depending on whether
 * EConsts.USERINFO is set. The string tag that onStart writes on iv5 and iv6 is what onClick_iv5
 * and onClick_iv6 read to pick their target activity. A tile click highlights its layout and opens
 * its screen, and onStart clears every highlight again. Creation also starts an update check,
 * whose listener reacts to the button the user picks in the update dialog.
 */
package com.torralor.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;
import com.umeng.common.Log;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class EMainActivity extends EBaseActivity {

	/**
	 * Tile containers sized in initView; each background switches between main_select_bg on click
	 * and main_unselect_bg in onStart.
	 */
	private LinearLayout ll1, ll3, ll5, ll6, ll7, ll8;
	/**
	 * Label and icon of the two tiles whose role depends on login state; the icons also carry the
	 * "before"/"after" tag read by their click handlers.
	 */
	private TextView tv5, tv6;
	private ImageView iv5, iv6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取并设置屏幕大小和dpi
		EUtil.getAndSetScreenInfo(this);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_main);
		initView();

		// 友盟自动更新配置
		Log.LOG = false;
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateCheckConfig(true);

		// 友盟自动更新监听实现
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // 有更新
					// 点击更新监听
					UmengUpdateAgent
							.setDialogListener(new UmengDialogButtonListener() {

								@Override
								public void onClick(int status) {
									switch (status) {
									// Status 5 only shows a toast; the download itself is handled
									// by the update agent.
									case 5:
										Toast.makeText(
												EMainActivity.this,
												"正在下载最新版本,请您关注通知栏的提示",
												Toast.LENGTH_SHORT).show();
										break;
									case 6:
										// The process is killed only when the update log text
										// contains the required-upgrade phrase; for any other log,
										// status 6 does nothing.
										if (updateInfo.updateLog
												.contains("务必升级")) {
											// 强制升级被忽略时退出应用
											System.exit(-1);
										}
										break;
									default:
										break;
									}
								}
							});
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, so a login or logout made in another activity is
		// reflected here.
		EUtil.initFlag();
		// A null USERINFO means no logged-in user, and the tag "before" later sends clicks to
		// login and help instead of account and purchases.
		if (EConsts.USERINFO == null) {
			iv5.setBackgroundResource(R.drawable.ico_login);
			iv5.setTag("before");
			tv5.setText(getResources().getString(R.string.login));
			iv6.setBackgroundResource(R.drawable.ico_help);
			iv6.setTag("before");
			tv6.setText(getResources().getString(R.string.help));
		} else {
			iv5.setBackgroundResource(R.drawable.ico_account);
			iv5.setTag("after");
			tv5.setText(getResources().getString(R.string.account));
			iv6.setBackgroundResource(R.drawable.ico_buy);
			iv6.setTag("after");
			tv6.setText(getResources().getString(R.string.mybuy));
		}

		// All six tiles lose their highlight here, because each click sets main_select_bg just
		// before leaving the screen.
		ll1.setBackgroundResource(R.drawable.main_unselect_bg);
		ll3.setBackgroundResource(R.drawable.main_unselect_bg);
		ll5.setBackgroundResource(R.drawable.main_unselect_bg);
		ll6.setBackgroundResource(R.drawable.main_unselect_bg);
		ll7.setBackgroundResource(R.drawable.main_unselect_bg);
		ll8.setBackgroundResource(R.drawable.main_unselect_bg);
	}

	/** 初始化控件 */
	private void initView() {
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		setWidthAndHeight(ll1.getLayoutParams());
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		setWidthAndHeight(ll3.getLayoutParams());
		ll5 = (LinearLayout) findViewById(R.id.ll5);
		iv5 = (ImageView) findViewById(R.id.iv5);
		tv5 = (TextView) findViewById(R.id.tv5);
		setWidthAndHeight(ll5.getLayoutParams());
		ll6 = (LinearLayout) findViewById(R.id.ll6);
		iv6 = (ImageView) findViewById(R.id.iv6);
		tv6 = (TextView) findViewById(R.id.tv6);
		setWidthAndHeight(ll6.getLayoutParams());
		ll7 = (LinearLayout) findViewById(R.id.ll7);
		setWidthAndHeight(ll7.getLayoutParams());
		ll8 = (LinearLayout) findViewById(R.id.ll8);
		setWidthAndHeight(ll8.getLayoutParams());
	}

	/** 设置宽和高 */
	private void setWidthAndHeight(ViewGroup.LayoutParams lp) {
		// The cast applies to the whole subtraction before the integer division by ROW. For
		// example, HEIGHT 1280 and DISPLAYDM 2.0 give (int)(1280 - 100) = 1180, and 1180 / 3 rows
		// gives 393; WIDTH 720 / COL 2 gives 360.
		lp.width = EConsts.WIDTH / EConsts.COL;
		lp.height = (int) (EConsts.HEIGHT - 50.0F * EConsts.DISPLAYDM)
				/ EConsts.ROW;
	}

	/** VIP群组 */
	public void onClick_iv1(View view) {
		// Unlike the other tiles, these two VIP-list tiles also call initFlag before leaving.
		EUtil.initFlag();
		ll1.setBackgroundResource(R.drawable.main_select_bg);
		Intent intent = new Intent(EMainActivity.this, EVIPActivity.class);
		intent.putExtra("title", getResources().getString(R.string.vipgroup));
		intent.putExtra("type", EConsts.VIP);
		startActivity(intent);
	}

	public void onClick_iv2(View view) {

	}

	/** 金牌专家 */
	public void onClick_iv3(View view) {
		EUtil.initFlag();
		ll3.setBackgroundResource(R.drawable.main_select_bg);
		Intent intent = new Intent(EMainActivity.this, EVIPActivity.class);
		intent.putExtra("title", getResources().getString(R.string.goldexpert));
		intent.putExtra("type", EConsts.GOLD);
		startActivity(intent);
	}

	public void onClick_iv4(View view) {

	}

	/** 登录或账户详情 */
	public void onClick_iv5(View view) {
		ll5.setBackgroundResource(R.drawable.main_select_bg);
		// The tag was set in onStart; "before" opens login, anything else opens the account
		// details.
		if (view.getTag().equals("before")) {
			Intent intent = new Intent(EMainActivity.this,
					EUserLoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(EMainActivity.this,
					EAccountDetailActivity.class);
			startActivity(intent);
		}

	}

	/** 帮助或我的购买 */
	public void onClick_iv6(View view) {
		ll6.setBackgroundResource(R.drawable.main_select_bg);
		// Same tag rule as onClick_iv5: "before" opens help, otherwise the purchase list opens.
		if (view.getTag().equals("before")) {
			Intent intent = new Intent(EMainActivity.this, EHelpActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(EMainActivity.this, EMyBuyActivity.class);
			startActivity(intent);
		}
	}

	/** 搜索 */
	public void onClick_iv7(View view) {
		ll7.setBackgroundResource(R.drawable.main_select_bg);
		Intent intent = new Intent(EMainActivity.this, ESearchActivity.class);
		startActivity(intent);
	}

	/** 设置 */
	public void onClick_iv8(View view) {
		ll8.setBackgroundResource(R.drawable.main_select_bg);
		Intent intent = new Intent(EMainActivity.this, ESetupActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击手机上的返回键时执行退出菜单
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit menu from the base class instead of finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick_rightMenuExit(null);
		}
		// Returns true for every key code, so no key press here reaches the default Activity
		// handling.
		return true;
	}

	/** 对话框点击确定按钮时执行的方法 */
	@Override
	public void diglogConfirm() {
		// Confirming the exit sends the user to the launcher; the flag clears activities above the
		// target, and this activity is not finished.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
}
