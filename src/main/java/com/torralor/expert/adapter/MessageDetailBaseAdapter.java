/*
 * Binds the messages of one session to rows showing the sender's nickname, the time and HTML
 * content, with delete and reply actions on each row. getView renders the content in a WebView and
 * attaches fresh listeners on every bind. Delete sends the message ID and reply sends the typed
 * text, each on a one-shot HandlerThread. Results come back as codes to UIHandler, which runs on
 * the thread that built the adapter, removes a deleted message from the shared list and shows a
 * toast.
 */
package com.torralor.expert.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.MessageDetailInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 会话消息详情列表适配器
 *
 */
public class MessageDetailBaseAdapter extends BaseAdapter {
	/**
	 * 套用数据
	 */
	private LinkedList<MessageDetailInfo> list;
	/**
	 * Inflater负责更加一个xml布局以及其中的控件生成一个View
	 */
	private LayoutInflater inflater;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 *Ui Handler
	 */
	private UIHandler mUIHandler;
	/**
	 *自定义对话框
	 */
	private AlertDialog customDialog;
	/**
	 *解析数据接口
	 */
	private EParseData eParseData;
	/**
	 *flag用来标识返回状态
	 */
	private int flag = 0;
	/**
	 * 构造函数
	 * @param messageList
	 * @param context
	 */
	public MessageDetailBaseAdapter(LinkedList<MessageDetailInfo> messageList,Context context) {
		this.list = messageList;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.eParseData = new EParseDataImpl();
		// A Handler built with no arguments binds to the constructing thread's Looper, so the
		// adapter has to be created on the UI thread for UIHandler to touch views.
		this.mUIHandler = new UIHandler();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * Rows ignore taps; only the delete and reply icons respond.
	 */
	@Override
	public boolean isEnabled(int position) {  
		//不让ListView中的Item获取焦点，这里无需返回True
		return false;  
  } 

	@Override
	public long getItemId(int position) {
		// Positions serve as IDs and shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MsgDetail_ViewHolder holder;
		// 一般设计都会先判断一下convertView是不是空，是空就调用LayoutInflater去加载布局再进行后面的操作，否则就不用加载阿了，这样的优点是可以起到一定的缓冲作用，使得不至于每次都要去重新加载布局。即便是如此，当listview里面的item过多时还是会照成内存紧张。              
		if (convertView == null) {
			// 使用LayoutInflater为这个Item布局，即找到inflater指定的布局       
			convertView = this.inflater.inflate(R.layout.e_message_detail_item, null);
			//创建一个ViewHolder
			holder = new MsgDetail_ViewHolder();
			//初始化布局中的各个控件
			holder.contentWB = (WebView) convertView.findViewById(R.id.contentWB);
			holder.mailTimeTV = (TextView) convertView.findViewById(R.id.mailTimeTV);
			holder.nickNameTV = (TextView) convertView.findViewById(R.id.nickNameTV);
			holder.replyIV = (ImageView) convertView.findViewById(R.id.replyIV);
			holder.deleteIV = (ImageView) convertView.findViewById(R.id.deleteIV);
			//布局中的控件设置tag
			convertView.setTag(holder);
		} else {
			//使用已经存在的convertView根据position来获取Holder
			holder = (MsgDetail_ViewHolder) convertView.getTag();
		}
		
		//获取List集合的每个Item
		final MessageDetailInfo info = (MessageDetailInfo) getItem(position);
		//封装数据
		holder.nickNameTV.setText(info.getFromNickName());
		holder.mailTimeTV.setText(info.getMailTime());
		// The content is loaded as UTF-8 HTML with a null base URL, so relative references in it
		// have no base to resolve against, and every rebind reloads the WebView.
		holder.contentWB.loadDataWithBaseURL(null,info.getContent(),"text/html","utf-8",null);
		//删除事件
		holder.deleteIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  // The confirmation closes only through its buttons, and cancel does nothing.
				  AlertDialog.Builder build = new AlertDialog.Builder(context).setCancelable(false).setTitle("提示").setMessage("是否删除该消息?");
					build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// One HandlerThread per confirmation runs the single delete request
							// and then quits itself.
							HandlerThread handlerThread = new HandlerThread("MessageDetailBaseAdapter");
							handlerThread.start();
							Handler handler = new Handler(handlerThread.getLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("userId", EConsts.USERINFO.getData().getUserid());
									hashMap.put("msgId", info.getMessageID());
									// Only a result of 1000 posts SUCCESS_MSG_DELETE with the
									// message object. Other results post nothing, so no toast
									// appears.
									flag = eParseData.deleteMessage(hashMap);
									if (flag == 1000) {
										Message msg = new Message();
										msg.what = EConsts.SUCCESS_MSG_DELETE;
										// 在主线程按消息对象删除（序号可能已过时）
										msg.obj = info;
										mUIHandler.sendMessage(msg);
									}
									handlerThread.quit();
								}
							});

						}
					});
					build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					build.show();
			}
		});
		
		//回复事件
		final MsgDetail_ViewHolder itemHolder = holder;
		// The reply dialog fills in the nickname shown in this row, and customDialog keeps only
		// the latest dialog, which both buttons dismiss.
		holder.replyIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View layout = inflater.inflate(R.layout.e_dialog_msg_reply, null);
				customDialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).show();
				final TextView wordTV = (TextView) layout.findViewById(R.id.wordTV);
				//填充用户名
				TextView nickNameTV = (TextView) layout.findViewById(R.id.nickNameTV);
				nickNameTV.setText(itemHolder.nickNameTV.getText().toString());
				final EditText msgContentET = (EditText) layout.findViewById(R.id.msgContentET);
				//显示回复内容字数
				msgContentET.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Shows the live length over 200; for example, 12 typed characters give
						// 12/200.
						wordTV.setText(s.toString().length()+"/200");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				final Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Whitespace-only input is refused with a toast and the dialog stays open;
						// otherwise the untrimmed text is sent.
						if(TextUtils.isEmpty(msgContentET.getText().toString().trim())){
							Toast tst = Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}else{
							HandlerThread handlerThread = new HandlerThread("MessageDetailBaseAdapter");
							handlerThread.start();
							Handler handler = new Handler(handlerThread.getLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Every path sends exactly one code: SUCCESS_MSG_REPLY for
									// 1000, FAIL_MSG for any other result, and NETWORK_ERROR when
									// no network is reported. The dialog is dismissed in all three
									// cases.
									Message msg = new Message();
									// 如果网络连接可用，则执行回复操作
									if (EUtil
											.isNetworkAvailable(context)) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										hashMap.put("userId", EConsts.USERINFO.getData().getUserid());
										// The request carries the current user ID, the nickname
										// shown in the row and the typed content. It carries no
										// message or session ID.
										hashMap.put("nickname", itemHolder.nickNameTV.getText().toString());
										hashMap.put("content", msgContentET.getText().toString());
										int flag = eParseData.messageSendOrReply(hashMap);
										if(flag == 1000){
											msg.what = EConsts.SUCCESS_MSG_REPLY;
										}else{
											msg.what = EConsts.FAIL_MSG;
										}

									}else {
										msg.what = EConsts.NETWORK_ERROR;
									}
									customDialog.dismiss();
									mUIHandler.sendMessage(msg);

									handlerThread.quit();
								}
							});
						}
					}
				});
				Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        customDialog.dismiss();
					}
				});
			}
		});

		return convertView;
	}

	/**
	 * 视图容器
	 */
	static class MsgDetail_ViewHolder {
		WebView contentWB;
		TextView mailTimeTV;
		TextView nickNameTV;
		ImageView replyIV;
		ImageView deleteIV;
	}
	/**
	 * 目的是为了把Handler写到主线程（UI线程）中
	 */
	class UIHandler extends Handler {
		Toast toast;
		/**
		 * Switches on the code sent by the worker. Only SUCCESS_MSG_DELETE changes data, by
		 * removing the MessageDetailInfo in msg.obj and redrawing; the other cases only choose the
		 * toast text and duration.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EConsts.SUCCESS_MSG_DELETE:// 删除成功
				toast = Toast.makeText(context, "删除成功", Toast.LENGTH_LONG);
				// Removing by object keeps the right message even if positions changed while the
				// request ran.
				list.remove(msg.obj);
				notifyDataSetChanged();
				break;
			case EConsts.SUCCESS_MSG_REPLY:// 回复成功
				toast = Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT);
				break;
			case EConsts.FAIL_MSG:// 操作失败
				toast = Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT);
				break;
			case EConsts.NETWORK_ERROR:// 网络错误
				toast = Toast.makeText(
						context,
						context.getResources()
								.getString(R.string.networkerror),
						Toast.LENGTH_SHORT);
				break;
			}
			//设置提示框在屏幕中间弹出
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
