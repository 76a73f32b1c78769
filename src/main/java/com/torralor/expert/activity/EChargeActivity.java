/*
 * Runs a three-step recharge screen by switching stepLL1 to stepLL3: choose or type an amount,
 * confirm it, then see the submitted order. Network calls to request a code, verify a phone and
 * submit the pay record run one at a time on a private HandlerThread. Each posts its result as a
 * Message coded 4097 to 4099 to UIHandler on the main thread, which closes the progress dialog and
 * moves the flow on. A user without a bound phone must pass the two code dialogs before step 2,
 * and that success is kept only in mobileVerified for this instance. Submitting the record never
 * changes the balance in USERINFO.
 */
package com.torralor.expert.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.PayRecordResponse;
import com.torralor.expert.model.ResultInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.HashMap;

/**
 * 充值：选择金额，未绑定手机的先验证手机，然后提交充值记录。
 * 应用中没有支付SDK，记录提交后订单即为未支付，余额不变。
 */
public class EChargeActivity extends EBaseActivity {

	/**
	 * All network parsing goes through this object, and it is called only from the runnable posted
	 * to the background thread.
	 */
	private EParseData eParseData;
	/**
	 * Posts work to the looper of thread, so requests run in posting order, one at a time.
	 */
	private Handler handler;
	/**
	 * Bound to the main looper so handleMessage can touch views and dialogs.
	 */
	private UIHandler mUIHandler;
	private HandlerThread thread;

	private LayoutInflater inflater;
	private ProgressDialog progress;
	/**
	 * Holds whichever of the phone-input or code-entry dialogs is current; cancel buttons and
	 * UIHandler dismiss through this field, so the old dialog is dismissed before the field is
	 * reassigned.
	 */
	private AlertDialog customDialog;
	/**
	 * Kept apart from customDialog so the code dialog can stay open beneath it after a failed
	 * check.
	 */
	private AlertDialog resultDialog;

	private LinearLayout stepLL1, stepLL2, stepLL3;
	private TextView curMoneyTV, oneTV, twoTV, fiveTV, moneyTV, tipTV;
	private EditText otherMoneyET;

	private String money;// 选中的金额
	/**
	 * Set only after onClick_next has validated the amount; onClick_confirm and the step 2 and
	 * step 3 texts read it.
	 */
	private String chargeMoney;// 确认的充值金额
	private String mobile;// 待验证的手机号
	private boolean mobileVerified;// 本页已验证手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_charge);
		// Both start empty, so onClick_next refuses to continue until an amount is chosen or
		// typed.
		money = "";
		chargeMoney = "";
		mobileVerified = false;
		eParseData = new EParseDataImpl();
		inflater = LayoutInflater.from(this);
		stepLL1 = (LinearLayout) findViewById(R.id.stepLL1);
		stepLL2 = (LinearLayout) findViewById(R.id.stepLL2);
		stepLL3 = (LinearLayout) findViewById(R.id.stepLL3);
		curMoneyTV = (TextView) findViewById(R.id.curMoneyTV);
		oneTV = (TextView) findViewById(R.id.oneTV);
		twoTV = (TextView) findViewById(R.id.twoTV);
		fiveTV = (TextView) findViewById(R.id.fiveTV);
		moneyTV = (TextView) findViewById(R.id.moneyTV);
		tipTV = (TextView) findViewById(R.id.tipTV);
		otherMoneyET = (EditText) findViewById(R.id.otherMoneyET);
		// 输入其他金额时取消已选金额
		otherMoneyET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text clears the choice; onClick_money's setText("") fires this
				// with length 0, so the preset it just chose survives.
				if (s.length() > 0) {
					money = "";
					selectMoney(null);
				}
			}
		});

		progress = new ProgressDialog(this);
		progress.setCancelable(false);

		// The thread must be started before its looper is taken; onDestroy quits it.
		thread = new HandlerThread("EChargeActivity");
		thread.start();
		handler = new Handler(thread.getLooper());
		mUIHandler = new UIHandler(Looper.getMainLooper());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so the balance shown follows whatever USERINFO holds
		// at that moment.
		curMoneyTV.setText("当前余额：" + EConsts.USERINFO.getData().getMoney()
				+ getResources().getString(R.string.unit_2));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		thread.quit();
	}

	/**
	 * 选择金额
	 * 
	 * @param v
	 */
	public void onClick_money(View v) {
		switch (v.getId()) {
		case R.id.oneTV:
			money = "10";
			break;
		case R.id.twoTV:
			money = "20";
			break;
		case R.id.fiveTV:
			money = "50";
			break;
		}
		// Typed text would otherwise win over the preset in onClick_next.
		otherMoneyET.setText("");
		selectMoney((TextView) v);
	}

	// 选中的金额标红
	private void selectMoney(TextView selected) {
		TextView[] tvs = { oneTV, twoTV, fiveTV };
		for (TextView tv : tvs) {
			if (tv == selected)
				tv.setTextColor(getResources().getColor(R.color.red));
			else
				tv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * 下一步：校验金额，未绑定手机的先验证手机
	 * 
	 * @param v
	 */
	public void onClick_next(View v) {
		String input = otherMoneyET.getText().toString().trim();
		// Typed text wins over a preset; for example preset 20 plus typed " 15 " gives "15".
		String amount = input.equals("") ? money : input;
		if (amount.equals("")) {
			showToast(this, "请选择或输入充值金额", Toast.LENGTH_SHORT);
			return;
		}
		int num;
		try {
			// "007" becomes 7 and is stored as "7"; "1.5", letters or a value beyond int range
			// throw and fall to 0, which the check below rejects along with negatives and zero.
			num = Integer.valueOf(amount);
		} catch (NumberFormatException e) {
			num = 0;
		}
		if (num <= 0) {
			showToast(this, "请输入正确的充值金额", Toast.LENGTH_SHORT);
			return;
		}
		chargeMoney = String.valueOf(num);
		// A bound or verified phone goes straight to the confirmation step; otherwise the code
		// dialogs start, and only their success path leads to showStep(2).
		if (isMobileBound())
			showStep(2);
		else
			showMobileInputDialog();
	}

	/**
	 * 修改金额
	 * 
	 * @param v
	 */
	public void onClick_prev(View v) {
		showStep(1);
	}

	/**
	 * 确认充值：提交充值记录
	 * 
	 * @param v
	 */
	public void onClick_confirm(View v) {
		HashMap<String, String> map = userMap();
		map.put("money", chargeMoney);
		// The server call runs in the background; the order number or failure comes back through
		// case 4099 in UIHandler.
		request(4099, R.string.progress_tip_9, map);
	}

	// 当前用户的请求参数
	private HashMap<String, String> userMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", EConsts.USERINFO.getData().getUserid());
		return map;
	}

	// 在后台线程上请求：4097获取验证码，4098验证手机，4099提交充值记录；结果交给UIHandler
	private void request(final int what, int tip, final HashMap<String, String> map) {
		// Without a network nothing is posted, the progress dialog never appears and no message
		// reaches UIHandler.
		if (!EUtil.isNetworkAvailable(this)) {
			showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
			return;
		}
		progress.setMessage(getResources().getString(tip));
		// The progress dialog cannot be cancelled, so it blocks further taps until UIHandler
		// dismisses it.
		progress.show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = what;
				// Any code other than 4097 or 4098 is treated as a pay-record submit.
				if (what == 4097)
					msg.obj = eParseData.getMobileVerifyNum(map);
				else if (what == 4098)
					msg.obj = eParseData.verifyMobile(map);
				else
					msg.obj = eParseData.parseMaddPayRecord(map);
				mUIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onClick_back(View v) {
		finish();
	}

	// 手机已绑定：登录信息中mobile不为空（umobile是未验证的号码）
	private boolean isMobileBound() {
		// A phone verified on this screen counts as bound, even though USERINFO's mobile is not
		// updated here.
		if (mobileVerified)
			return true;
		String m = EConsts.USERINFO.getData().getMobile();
		return m != null && !m.equals("");
	}

	// 显示第几步
	private void showStep(int step) {
		stepLL1.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		stepLL2.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
		stepLL3.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
		// Only step 2 needs fresh text here; step 3's text is filled in by UIHandler before it
		// calls this.
		if (step == 2)
			moneyTV.setText("充值金额：" + chargeMoney + getResources().getString(R.string.unit_1));
	}

	// 输入手机号，获取验证码
	private void showMobileInputDialog() {
		View layout = inflater.inflate(R.layout.e_dialog_mobile_input, null);
		final EditText mobileET = (EditText) layout.findViewById(R.id.mobileET);
		String umobile = EConsts.USERINFO.getData().getUmobile();
		// Prefills the number the user entered before, which is not yet verified.
		if (umobile != null)
			mobileET.setText(umobile);
		customDialog = showCustomDialog(this, layout);
		Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String m = mobileET.getText().toString().trim();
				// Accepts exactly 11 digits with a leading 1, after trimming spaces.
				if (!m.matches("1\\d{10}")) {
					showToast(EChargeActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
					return;
				}
				// Stored in the field so the code dialog and its verify request reuse the same
				// number.
				mobile = m;
				HashMap<String, String> map = userMap();
				map.put("mobile", mobile);
				request(4097, R.string.progress_tip_6, map);
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, which still holds this dialog because it is
				// replaced only after this dialog is dismissed.
				customDialog.dismiss();
			}
		});
	}

	// 输入验证码，验证手机
	private void showMobileVerifyDialog() {
		View layout = inflater.inflate(R.layout.e_dialog_mobile_verify, null);
		TextView mobileTipTV = (TextView) layout.findViewById(R.id.mobileTipTV);
		mobileTipTV.setText("验证码已发送至" + mobile);
		final EditText verifyNumET = (EditText) layout.findViewById(R.id.verifyNumET);
		customDialog = showCustomDialog(this, layout);
		Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String verifyNum = verifyNumET.getText().toString().trim();
				if (verifyNum.equals("")) {
					showToast(EChargeActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
					return;
				}
				HashMap<String, String> map = userMap();
				map.put("mobile", mobile);
				map.put("verifyNum", verifyNum);
				request(4098, R.string.progress_tip_5, map);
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

	// 验证结果：成功进入第二步，失败留在验证码对话框
	private void showMobileResultDialog(final boolean success) {
		View layout = inflater.inflate(R.layout.e_dialog_mobile_result, null);
		TextView resultTV = (TextView) layout.findViewById(R.id.resultTV);
		if (success) {
			// Success closes the code dialog; on failure it stays open under the result so the
			// user can enter the code again.
			customDialog.dismiss();
			mobileVerified = true;
			resultTV.setText("手机验证成功");
		} else {
			resultTV.setText("手机验证失败，请检查验证码后重试");
		}
		resultDialog = showCustomDialog(this, layout);
		Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
				// Moves on to the confirmation step only after a successful check; a failure just
				// closes the result.
				if (success)
					showStep(2);
			}
		});
	}

	// 验证码和验证手机的结果：flag为1000表示成功
	private static boolean isOk(Object result) {
		// The cast expects both code calls to return ResultInfo; a null result counts as failure.
		return result != null && ((ResultInfo) result).getFlag() == 1000;
	}

	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every response closes the progress dialog first, whatever its code.
			progress.dismiss();
			switch (msg.what) {
			// 获取验证码
			case 4097:
				if (!isOk(msg.obj)) {
					showToast(EChargeActivity.this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT);
				} else {
					// Dismisses the input dialog before showMobileVerifyDialog overwrites
					// customDialog with the new one.
					customDialog.dismiss();
					showMobileVerifyDialog();
				}
				break;
			// 验证手机
			case 4098:
				showMobileResultDialog(isOk(msg.obj));
				break;
			// 充值记录：没有支付SDK，订单未支付，余额不变
			case 4099:
				PayRecordResponse response = (PayRecordResponse) msg.obj;
				String result = response == null ? null : response.getResult();
				// A null, empty or minus-prefixed result such as "-1" is a failure; anything else
				// is taken as the order number.
				if (result == null || result.equals("") || result.startsWith("-")) {
					showToast(EChargeActivity.this, "充值订单提交失败，请稍后重试", Toast.LENGTH_SHORT);
				} else {
					tipTV.setText("充值单号：" + result + "\n充值金额：" + chargeMoney
							+ getResources().getString(R.string.unit_1) + "\n支付未完成，余额未变\n当前余额："
							+ EConsts.USERINFO.getData().getMoney() + getResources().getString(R.string.unit_2));
					showStep(3);
				}
				break;
			}
		}
	}
}
