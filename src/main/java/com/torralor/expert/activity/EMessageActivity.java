/*
 * Shows the user's message list with pull-to-refresh and load-more, plus a dialog for sending a
 * message to a nickname. Every network call runs on a private HandlerThread through handler. Its
 * result comes back as a Message to UIHandler on the main looper, where what selects the branch: 0
 * first load, 1 refresh, 2 load more, or one of the EConsts send-result codes. After the first
 * load, messageList is the list the adapter holds, so refresh and load-more change it in place and
 * then notify the adapter.
 */
package com.torralor.expert.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.adapter.MessageBaseAdapter;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.MessageInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class EMessageActivity extends EBaseActivity {

	private AlertDialog customDialog;
	private MessageBaseAdapter messageAdapter;
	private LinkedList<MessageInfo> messageList;
	private ListView messageLV;
	private PullDownView mPullDownView_Message;
	/**
	 * Last page asked for by load-more. It rises before each load-more request, drops back by one
	 * when that page fails or comes back empty, and resets to 1 after any refresh.
	 */
	private int pageNumber_Message = 1;
	private HandlerThread thread;
	private Handler handler;
	private EParseData eParseData;
	private LayoutInflater inflater;
	private UIHandler mUIHandler;
	private TextView msgInfoTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_message);

		// 初始化控件
		eParseData = new EParseDataImpl();
		inflater = LayoutInflater.from(EMessageActivity.this);
		msgInfoTV = (TextView) findViewById(R.id.msgInfoTV);
		// Starts empty; a non-empty first load later replaces it with the returned list.
		if (messageList == null) {
			messageList = new LinkedList<MessageInfo>();
		}
		mPullDownView_Message = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView_Message.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A refresh always asks again for EConsts.PAGENUMBER with what 1, whatever
						// page load-more has reached.
						sendMessageForWhat(EConsts.PAGESIZE, EConsts.PAGENUMBER,
								1);
					}
				});
			}

			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Incremented on the background thread before the request; from 1, the
						// request asks for page 2.
						pageNumber_Message += 1;
						sendMessageForWhat(EConsts.PAGESIZE, String
								.valueOf(pageNumber_Message), 2);
					}
				});
			}
		});

		// 开启新线程
		thread = new HandlerThread("EMessageActivity");
		// The thread must be started before getLooper, and handler must exist before getLoadData
		// posts to it.
		thread.start();
		handler = new Handler(thread.getLooper());
		mUIHandler = new UIHandler(Looper.getMainLooper());

		getLoadData(EConsts.PAGESIZE, EConsts.PAGENUMBER);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Header counts come from the cached USERINFO; when the unread count is null, the text
		// keeps its placeholders with no numbers.
		String unread = EConsts.USERINFO.getData().getUnreadMsg();
		if (unread != null) {
			msgInfoTV.setText("(共" + EConsts.USERINFO.getData().getTotalMsg()
					+ "封,未读信件" + EConsts.USERINFO.getData().getUnreadMsg()
					+ "封)");
		} else {
			msgInfoTV.setText("(共 封,未读信件 封)");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper stops the background thread, so queued runnables that have not yet
		// run are dropped.
		thread.quit();
	}

	/** 返回 */
	public void onClick_back(View view) {
		EMessageActivity.this.finish();
	}

	/** 发送消息 */
	public void onClick_sendMsg(View view) {
		View dialogView = inflater.inflate(R.layout.e_dialog_msg_send, null);
		// Not cancelable, so only the cancel button dismisses the dialog; a successful send leaves
		// it open.
		customDialog = new AlertDialog.Builder(EMessageActivity.this).setView(
				dialogView).setCancelable(false).show();

		final TextView wordTV = (TextView) dialogView.findViewById(R.id.wordTV);
		final EditText nickNameET = (EditText) dialogView
				.findViewById(R.id.nickNameET);
		final EditText msgContentET = (EditText) dialogView
				.findViewById(R.id.msgContentET);
		msgContentET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 200. For example, typing "hi" shows "2/200";
				// the text field itself is not limited here.
				wordTV.setText(s.toString().length() + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button confirmBtn = (Button) dialogView.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The nickname is checked before the content; both are trimmed, so whitespace-only
				// input counts as empty.
				if (TextUtils.isEmpty(nickNameET.getText().toString().trim())) {
					Toast toast = Toast.makeText(EMessageActivity.this,
							"请输入对方昵称", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (TextUtils
							.isEmpty(msgContentET.getText().toString().trim())) {
						Toast toast = Toast.makeText(EMessageActivity.this,
								"内容不能为空", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								// Checked on the background thread; when offline, no request is
								// made and only NETWORK_ERROR is sent.
								if (EUtil.isNetworkAvailable(EMessageActivity.this)) {
									HashMap<String, String> msgMap = new HashMap<String, String>();
									msgMap.put("userId",
											EConsts.USERINFO.getData()
													.getUserid());
									msgMap
											.put("nickname", nickNameET
													.getText().toString());
									msgMap.put("content", msgContentET
											.getText().toString());
									// Result code 1000 means sent, 1003 maps to the
									// unknown-nickname message, and any other code is a general
									// send failure.
									int flag = eParseData
											.messageSendOrReply(msgMap);
									if (flag == 1000) {
										msg.what = EConsts.SUCCESS_MSG_SEND;
									} else {
										if (flag == 1003) {
											msg.what = EConsts.FAIL_MSG_NICKNMAE;
										} else {
											msg.what = EConsts.FAIL_MSG;
										}
									}
								} else {
									msg.what = EConsts.NETWORK_ERROR;
								}
								mUIHandler.sendMessage(msg);
							}
						});
					}
				}
			}
		});

		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

	/**
	 * 初始化列表
	 */
	private void getLoadData(final String pagesize, final String pagenumber) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendMessageForWhat(pagesize, pagenumber, 0);
			}
		});
	}

	private void sendMessageForWhat(String pagesize, String pagenumber,
			int what) {
		HashMap<String, String> map = new HashMap<String, String>();
		// An empty page size or page number is left out of the request, while userId is always
		// included.
		if (!pagesize.equals("")) {
			map.put("pageSize", pagesize);
		}
		if (!pagenumber.equals("")) {
			map.put("pageNumber", pagenumber);
		}
		map.put("userId", EConsts.USERINFO.getData().getUserid());
		Message msg = new Message();
		msg.what = what;
		// Runs on the background thread and blocks there. A null result is treated as a network
		// failure by every list branch of UIHandler.
		msg.obj = eParseData.getMessage(map);
		mUIHandler.sendMessage(msg);
	}

	class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化
				if (msg.obj == null) {
					showToast(EMessageActivity.this, getResources().getString(
							R.string.networkerror), Toast.LENGTH_SHORT);
				} else {
					// An empty first page keeps the initial empty list as the adapter's data.
					if (((LinkedList) msg.obj).size() == 0) {
						// 空收件箱也挂上适配器：下拉刷新（case 1）要通知它
						messageAdapter = new MessageBaseAdapter(messageList,
								EMessageActivity.this, msgInfoTV);
						mPullDownView_Message.getListView().setAdapter(messageAdapter);
						mPullDownView_Message.notifyDidDataLoad(true);
					} else {
						messageLV = mPullDownView_Message.getListView();
						// The returned list becomes the shared list, so later refreshes and
						// load-mores edit the list the adapter holds.
						messageList = (LinkedList<MessageInfo>) msg.obj;
						messageAdapter = new MessageBaseAdapter(messageList,
								EMessageActivity.this, msgInfoTV);
						messageLV.setAdapter(messageAdapter);
						mPullDownView_Message.enableAutoFetchMore(true, 0);
						// With PAGESIZE "10", 20 items give remainder 0 and pass false, while 13
						// items pass true.
						if (messageList.size()
								% Integer.valueOf(EConsts.PAGESIZE) == 0) {
							mPullDownView_Message.notifyDidDataLoad(false);
						} else {
							mPullDownView_Message.notifyDidDataLoad(true);
						}
					}
				}
				break;
			case 1:// 刷新
				if (msg.obj == null) {
					showToast(EMessageActivity.this, getResources().getString(
							R.string.networkerror), Toast.LENGTH_SHORT);
					mPullDownView_Message.notifyDidRefresh(false);
				} else {
					// The list is cleared and refilled rather than replaced, so the adapter built
					// in case 0 sees the new rows.
					messageList.clear();
					messageList.addAll((LinkedList) msg.obj);
					messageAdapter.notifyDataSetChanged();
					if (messageList.size() == 0) {
						showToast(EMessageActivity.this, "刷新成功", Toast.LENGTH_SHORT);
						mPullDownView_Message.notifyDidRefresh(true);
					} else {
						showToast(EMessageActivity.this, "刷新成功",
								Toast.LENGTH_SHORT);
						if (messageList.size()
								% Integer.valueOf(EConsts.PAGESIZE) == 0) {
							mPullDownView_Message.notifyDidRefresh(false);
						} else {
							mPullDownView_Message.notifyDidRefresh(true);
						}
					}
				}
				// The page counter resets to 1 whether the refresh failed or succeeded.
				pageNumber_Message = 1;
				break;
			case 2:// 加载更多
				if (msg.obj == null) {
					showToast(EMessageActivity.this, getResources().getString(
							R.string.networkerror), Toast.LENGTH_SHORT);
					// The failed page is undone, so the next load-more asks for the same page
					// again.
					pageNumber_Message -= 1;
					mPullDownView_Message.notifyDidLoadMore(false);
				} else {
					if (((LinkedList) msg.obj).size() == 0) {
						pageNumber_Message -= 1;
						mPullDownView_Message.notifyDidLoadMore(true);
					} else {
						messageList.addAll((LinkedList) msg.obj);
						messageAdapter.notifyDataSetChanged();
						// Only the size of the new page is tested, not the whole list; 10 new
						// items with PAGESIZE "10" pass false.
						if (((LinkedList) msg.obj).size()
								% Integer.valueOf(EConsts.PAGESIZE) == 0) {
							mPullDownView_Message.notifyDidLoadMore(false);
						} else {
							mPullDownView_Message.notifyDidLoadMore(true);
						}
					}
				}
				break;
			// The send-result codes below only show a toast; the list is not reloaded after a
			// send.
			case EConsts.SUCCESS_MSG_SEND:// 发送成功
				showToast(EMessageActivity.this, "发送成功", Toast.LENGTH_SHORT);
				break;
			case EConsts.FAIL_MSG:// 发送失败
				showToast(EMessageActivity.this, "发送失败", Toast.LENGTH_SHORT);
				break;
			case EConsts.FAIL_MSG_NICKNMAE:// 用户昵称不存在
				showToast(EMessageActivity.this, "用户昵称不存在", Toast.LENGTH_SHORT);
				break;
			case EConsts.NETWORK_ERROR:// 网络错误
				showToast(EMessageActivity.this, getResources().getString(
						R.string.networkerror), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
}
