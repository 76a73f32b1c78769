/*
 * Drives the screen for buying a subscription to one group by month count. onCreate posts a load
 * request to a worker HandlerThread, and the result comes back to UIHandler on the main looper as
 * message 4097, which fills the views, the month spinner and the discount rows. Each spinner
 * choice picks a discount rate and calls getConsume, which sets balance. onClick_buy reads balance
 * and month, and diglogConfirm posts the purchase, whose outcome returns as 4099 or 8194. The
 * shared operate field decides whether a dialog confirmation buys ("buy") or closes the screen
 * ("tip").
 */
package com.torralor.expert.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomScrollView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.BuyExpertInfo;
import com.torralor.expert.model.BuyExpertInfo_Rate;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class EBuyActivity extends EBaseActivity {

	private EParseData eParseData;
	/**
	 * Runs on the worker thread created in onCreate, so the info load and the purchase request run
	 * one after another off the main thread.
	 */
	private Handler handler;
	/**
	 * Bound to the main looper so its results can touch views.
	 */
	private UIHandler mUIHandler;
	private HandlerThread thread;

	private LayoutInflater inflater;
	private ProgressDialog progress;
	/**
	 * Holds whichever custom dialog was opened last; every dismiss listener closes whatever this
	 * field refers to at click time.
	 */
	private AlertDialog customDialog;

	private BidirSlidingLayout bidirSldingLayout;
	private LinearLayout rateInfoLL;
	private Button confirmBuyBtn;
	private CustomScrollView customSV;
	private ImageView headIV;
	private TextView nickNameTV, moneyTV, userGoldTV, minMonthTV, consumeTV;
	private Spinner buyTimeSP;
	private String[] buyMonth;
	private ArrayAdapter<String> adapter;
	private ImageView autoExtendIV;

	private String groupId;
	private String type;
	private String headPic;
	/**
	 * Set to "buy" before the purchase confirmation or "tip" before a notice dialog; diglogConfirm
	 * branches on it.
	 */
	private String operate;

	private BuyExpertInfo buyExpertInfo;
	private BuyExpertInfo_Rate buyExpertInfo_rate;

	/**
	 * Selected month count as text; an empty string means the spinner placeholder is selected.
	 */
	private String month;
	private int preferential;// 最终优惠金额
	private int consume;// 最终消费金额
	private int balance;// 最终余额
	private int userGold;// 用户金币
	/**
	 * Discount in tenths: 10 means full price, 8 means paying 80 percent.
	 */
	private float rate;// 优惠率
	private String autoRenewals;
	/**
	 * buyFlag tracks the explanation checkbox and is required by onClick_buy; autoFlag is the
	 * working state of the auto-renew dialog.
	 */
	private boolean buyFlag, autoFlag;
	private int downX, upX;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		buyFlag = true;
		autoFlag = true;
		// Start with no discount and no month so getConsume prices a single month at full price.
		rate = 10;
		month = "";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_buy);
		// initView must run first because it creates eParseData and mUIHandler and reads groupId
		// and type, which the posted task uses.
		initView();
		thread = new HandlerThread("EBuyActivity");
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("groupId", groupId);
				map.put("userId", EConsts.USERINFO.getData().getUserid());
				// obj is null when loading fails, and UIHandler then shows a network error and
				// finishes.
				msg.obj = eParseData.getBuyExpertInfo(type, map);
				msg.what = 4097;
				mUIHandler.sendMessage(msg);
			}
		});
	}

	// 初始化布局
	private void initView() {
		eParseData = new EParseDataImpl();
		groupId = getIntent().getStringExtra("groupId");
		autoRenewals = "0";
		type = getIntent().getStringExtra("type");
		headPic = getIntent().getStringExtra("headPic");
		// Created here so it exists before any background result is posted.
		mUIHandler = new UIHandler(Looper.getMainLooper());
		headIV = (ImageView) findViewById(R.id.headIV);
		// A missing, empty or "0" picture uses the default image. Otherwise a cached file named
		// from groupId and the last path segment is loaded: groupId "7" and headPic "a/b/c.jpg"
		// give SAVE_PATH_HEAD + "7_c.jpg".
		if (headPic == null || headPic.equals("") || headPic.equals("0")) {
			headIV.setBackgroundResource(R.drawable.ico_default_head);
		} else {
			headIV.setImageBitmap(EUtil.getLoaclBitmap(
					EConsts.SAVE_PATH_HEAD + groupId + "_"
							+ headPic.substring(headPic.lastIndexOf("/") + 1),
					60, 60));
		}
		nickNameTV = (TextView) findViewById(R.id.nickNameTV);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		userGoldTV = (TextView) findViewById(R.id.userGoldTV);
		buyTimeSP = (Spinner) findViewById(R.id.buyTimeSP);
		minMonthTV = (TextView) findViewById(R.id.minMonthTV);
		autoExtendIV = (ImageView) findViewById(R.id.autoExtendIV);
		consumeTV = (TextView) findViewById(R.id.consumeTV);
		bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
		rateInfoLL = (LinearLayout) findViewById(R.id.rateInfoLL);
		confirmBuyBtn = (Button) findViewById(R.id.confirmBuyBtn);
		customSV = (CustomScrollView) findViewById(R.id.customSV);
		inflater = LayoutInflater.from(this);
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.progress_tip_1));
		progress.setCancelable(false);
		// Stays visible until UIHandler dismisses it at the start of handling any message.
		progress.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A rightward swipe of more than 100 pixels closes the open right menu. For example, down
		// at 50 and up at 200 gives 150. The scroll view scrolls only while the menu is hidden.
		// Returning false leaves the event unconsumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getRawX();
			if (!bidirSldingLayout.isRightLayoutVisible()) {
				customSV.setScrollable(true);
			} else {
				if (upX - downX > 100 && bidirSldingLayout.isRightLayoutVisible()) {
					bidirSldingLayout.scrollToContentFromRightMenu();
					customSV.setScrollable(true);
				} else {
					customSV.setScrollable(false);
				}
			}
			break;
		}
		return false;
	}

	// 返回按钮点击事件
	public void onClick_back(View v) {
		finish();
	}

	/**键盘事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so only Back has an effect and no key reaches default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	public void onClick_right(View v) {
		// Toggles the right menu and locks the scroll view while it is open, the same rule
		// onTouchEvent keeps.
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
			customSV.setScrollable(true);
		} else {
			bidirSldingLayout.scrollToRightMenu();
			customSV.setScrollable(false);
		}
	}

	public void onClick_menuRightBack(View v) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		}
	}

	// 充值按钮点击事件
	public void onClick_charge(View v) {
		Intent intent = new Intent();
		intent.setClass(this, EChargeActivity.class);
		startActivity(intent);
	}

	// 购买说明点击事件
	public void onClick_buyExplain(View v) {
		String str = "";
		// If the asset cannot be read, the dialog shows empty text.
		try {
			InputStream is = getAssets().open("buyExplain.txt");
			str = EUtil.getStringByAssets(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		View layout = inflater.inflate(R.layout.e_dialog_buy, null);
		TextView tv = (TextView) layout.findViewById(R.id.tv);
		tv.setText(str);
		Button btn = (Button) layout.findViewById(R.id.bottom);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog = showCustomDialog(this, layout);
	}

	// 购买勾选事件
	public void onClick_buyCheck(View v) {
		// Reads the checked state by comparing the background's constant state with btn_check,
		// then flips both the image and buyFlag.
		if (v.getBackground().getConstantState()
				.equals(v.getResources().getDrawable(R.drawable.btn_check).getConstantState())) {
			v.setBackgroundResource(R.drawable.btn_uncheck);
			buyFlag = false;
		} else {
			v.setBackgroundResource(R.drawable.btn_check);
			buyFlag = true;
		}
	}

	// 自动续约事件
	public void onClick_autoExtend(View v) {
		// Reset on every opening regardless of the current autoRenewals. Only the confirm button
		// copies the choice into autoRenewals as "1" or "0", and cancel leaves it unchanged.
		autoFlag = true;
		View layout = inflater.inflate(R.layout.e_dialog_autoextend, null);
		customDialog = showCustomDialog(this, layout);
		ImageView autoCheck = (ImageView) layout.findViewById(R.id.autoCheck);
		autoCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoFlag) {
					v.setBackgroundResource(R.drawable.btn_uncheck);
					autoFlag = false;
				} else {
					v.setBackgroundResource(R.drawable.btn_check);
					autoFlag = true;
				}
			}
		});
		Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (autoFlag) {
					autoExtendIV.setBackgroundResource(R.drawable.btn_check);
					autoRenewals = "1";
				} else {
					autoExtendIV.setBackgroundResource(R.drawable.btn_uncheck);
					autoRenewals = "0";
				}
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

	// 购买点击事件
	public void onClick_buy(View v) {
		// The checks run in this order: the unchecked explanation gives a toast, a negative
		// balance from the last getConsume opens the charge screen, and an empty month gives a
		// toast. Only then does the confirmation dialog open.
		if (buyFlag) {
			if (balance < 0) {
				Intent intent = new Intent();
				intent.setClass(this, EChargeActivity.class);
				startActivity(intent);
			} else {
				if (month.equals("")) {
					showToast(this, "请选择购买时间", Toast.LENGTH_SHORT);
				} else {
					operate = "buy";
					showDialog(this, getResources().getString(R.string.tip), "是否确认购买?", true, true);
				}
			}
		} else {
			showToast(this, "请先阅读购买说明", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void diglogConfirm() {
		// The purchase sends the chosen month, the autoRenewals flag and the actor value from the
		// loaded info. Result code "1000" maps to 4099. Any other code is parsed as an integer
		// into arg1 for the 8194 error text, so it must be numeric.
		if (operate.equals("buy")) {
			progress.setMessage(getResources().getString(R.string.progress_tip_10));
			progress.show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("groupId", groupId);
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("month", month);
					map.put("autoRenewals", autoRenewals);
					map.put("actor", String.valueOf(buyExpertInfo.getActor()));
					String flag = eParseData.buyExpert(type, map);
					if (flag.equals("1000")) {
						msg.what = 4099;
					} else {
						msg.what = 8194;
						msg.arg1 = Integer.valueOf(flag);
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}
		// Reached after the self-purchase or not-allowed notices, so confirming them leaves the
		// screen.
		if (operate.equals("tip")) {
			finish();
		}
	}
	
	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the loading or buying spinner closes whichever message arrives.
			progress.dismiss();
			switch (msg.what) {
			case 4097:
				if (msg.obj == null) {
					showToast(EBuyActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
					finish();
				} else {
					buyExpertInfo = (BuyExpertInfo) msg.obj;
					String str;
					// Self-purchase is detected by comparing nicknames with the logged-in user.
					if (buyExpertInfo.getNickName().equals(EConsts.USERINFO.getData().getNickname())) {
						str = "请不要自己购买自己";
						operate = "tip";
						showDialog(EBuyActivity.this, "", str, true, false);
					} else {
						// Buying is offered only when actor is 1 or 3 and the minimum month count
						// does not exceed the available months. Otherwise a notice explains which
						// case applies.
						if ((buyExpertInfo.getActor() == 1 || buyExpertInfo.getActor() == 3)
								&& buyExpertInfo.getMinMonth() <= buyExpertInfo.getMonth()) {
							nickNameTV.setText(buyExpertInfo.getNickName());
							moneyTV.setText(String.valueOf(buyExpertInfo.getMoney()) + "金币/月");
							userGoldTV.setText(String.valueOf(buyExpertInfo.getUserGold()));
							minMonthTV.setText("最小购买月份数为" + String.valueOf(buyExpertInfo.getMinMonth()) + "个月");
							buyMonth = getBuyTimeArray(buyExpertInfo.getMinMonth(), buyExpertInfo.getMonth());
							adapter = new ArrayAdapter<String>(EBuyActivity.this, android.R.layout.simple_spinner_item,
									buyMonth);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							buyTimeSP.setAdapter(adapter);
							buyTimeSP.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									// The placeholder resets month and rate. Otherwise the
									// discount ranges are scanned with inclusive bounds, and each
									// miss resets rate to 10 until one matches. With ranges 3–5 at
									// 9 and 6–12 at 8, month "7" misses the first range and ends
									// with rate 8, or 10 if no range contains it.
									if (buyMonth[arg2].equals("请选择")) {
										month = "";
										rate = 10;
										getConsume(month);
									} else {
										month = buyMonth[arg2];
										if (buyExpertInfo.getInfo() == null || buyExpertInfo.getInfo().size() == 0) {
											getConsume(month);
										} else {
											int size = buyExpertInfo.getInfo().size();
											for (int i = 0; i < size; i++) {
												buyExpertInfo_rate = (BuyExpertInfo_Rate) buyExpertInfo.getInfo().get(i);
												if (Integer.valueOf(month) >= buyExpertInfo_rate.getStartNum()
														&& Integer.valueOf(month) <= buyExpertInfo_rate
																.getEndNum()) {
													rate = buyExpertInfo_rate.getPreferentialRulesNum();
													getConsume(month);
													break;
												} else {
													rate = 10;
													getConsume(month);
												}
											}
										}
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});

							// Appends one row per discount rule, showing its month range on the
							// left and its rate on the right.
							if (buyExpertInfo.getInfo() != null && buyExpertInfo.getInfo().size() != 0) {
								int size = buyExpertInfo.getInfo().size();
								for (int i = 0; i < size; i++) {
									buyExpertInfo_rate = (BuyExpertInfo_Rate) buyExpertInfo.getInfo().get(i);
									RelativeLayout rl = new RelativeLayout(EBuyActivity.this);
									rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
											LayoutParams.WRAP_CONTENT));
									rl.setPadding(0, 0, 0, 0);
									TextView tv1 = new TextView(EBuyActivity.this);
									tv1.setText(buyExpertInfo_rate.getStartNum() + "个月(含)至"
											+ buyExpertInfo_rate.getEndNum() + "个月(含)");
									RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									TextView tv2 = new TextView(EBuyActivity.this);
									tv2.setText("享" + buyExpertInfo_rate.getPreferentialRulesNum() + "折优惠");
									RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									rl.addView(tv1, p);
									rl.addView(tv2, p1);
									rateInfoLL.addView(rl);
								}
							}

							// Only the image changes here; autoRenewals stays "0" until the
							// auto-renew dialog is confirmed.
							if (buyExpertInfo.getIsauto() == 1) {
								autoExtendIV.setBackgroundResource(R.drawable.btn_check);
							}

							// Prices the initial state, which is one month at the current rate.
							getConsume(month);

							bidirSldingLayout.setContentLayoutParams();
						} else {
							operate = "tip";
							str = "该对象已设置禁止订阅或您已免费订阅过，请选择其他订阅对象！";
							if (buyExpertInfo.getMinMonth() > buyExpertInfo.getMonth()
									&& ((buyExpertInfo.getActor() == 1 || buyExpertInfo.getActor() == 3))) {
								str = "可购买月份数不足，请订阅其他内容。";
							}
							showDialog(EBuyActivity.this, "", str, true, false);
						}
					}
				}
				break;
			case 4099:
				// The displayed and stored gold comes from the balance computed locally by the
				// last getConsume, not from a new server value.
				EUtil.initFlag();
				userGoldTV.setText(String.valueOf(balance));
				EConsts.USERINFO.getData().setMoney(String.valueOf(balance));
				View layout_success = inflater.inflate(R.layout.e_dialog_buy_success, null);
				customDialog = showCustomDialog(EBuyActivity.this, layout_success);
				Button confirmBtn_success = (Button) layout_success.findViewById(R.id.confirmBtn);
				confirmBtn_success.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						EConsts.EXPERTFLAG = false;
						Intent intent = new Intent();
						intent.setClass(EBuyActivity.this, EExpertActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("expertId", groupId);
						intent.putExtra("title", buyExpertInfo.getNickName());
						intent.putExtra("headPic", buyExpertInfo.getHeadPic());
						// autoRenewals is always "1" or "0" here, so the conversion yields 1 or 0.
						intent.putExtra("isAuto", Integer.valueOf(autoRenewals));
						startActivity(intent);
					}
				});
				Button cancelBtn_success = (Button) layout_success.findViewById(R.id.cancelBtn);
				cancelBtn_success.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				break;
			case 8194:
				View layout_fail = inflater.inflate(R.layout.e_dialog_buy_fail, null);
				customDialog = showCustomDialog(EBuyActivity.this, layout_fail);
				TextView tipTV = (TextView) layout_fail.findViewById(R.id.tipTV);
				// The error code from the purchase result selects the message shown.
				tipTV.setText(EUtil.getErrorInfo(type, "buygroup", msg.arg1));
				Button confirmBtn_fail = (Button) layout_fail.findViewById(R.id.confirmBtn);
				confirmBtn_fail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				break;
			}
		}
	}

	// 月份数组
	private String[] getBuyTimeArray(int minMonth, int maxMonth) {
		// A maximum of 0 is treated as 12. The array holds the placeholder plus each month from
		// min to max inclusive: min 3 and max 6 give length 5, ["请选择","3","4","5","6"].
		if (maxMonth == 0) {
			maxMonth = 12;
		}
		String[] tmp = new String[maxMonth - minMonth + 2];
		tmp[0] = "请选择";
		for (int i = minMonth; i <= maxMonth; i++) {
			tmp[i - minMonth + 1] = String.valueOf(i);
		}
		return tmp;
	}

	// 计算消费
	private void getConsume(String month) {
		// An empty month is priced as one month.
		if (month.equals("")) {
			consume = buyExpertInfo.getMoney();
		} else {
			consume = buyExpertInfo.getMoney() * Integer.valueOf(month);
		}
		// The discount is truncated to an int. For example, money 100, month 6 and rate 8 give
		// consume 600 and preferential (int)(600*2*0.1)=120, so the cost is 480. With 400 gold,
		// balance is -80, which switches the text and button to recharge and makes onClick_buy
		// open the charge screen.
		preferential = (int) (consume * (10.0f - rate) * 0.1);
		userGold = buyExpertInfo.getUserGold();
		balance = userGold - consume + preferential;
		if (balance >= 0) {
			consumeTV.setText("本次需消费" + (consume - preferential) + "个金币。\n已优惠" + preferential
					+ "个金币，消费后账户余额" + balance + "个金币");
			confirmBuyBtn.setText("我要购买");
		} else {
			consumeTV.setText("本次需消费" + (consume - preferential) + "个金币。\n余额不足，请充值");
			confirmBuyBtn.setText("我要充值");
		}
	}
}
