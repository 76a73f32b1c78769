/*
 * Binds a list of private-message sessions to list rows and handles each row's open, delete and
 * reply actions. getView works out which side of the session is the other user by comparing IDs
 * with the logged-in user, then loads or downloads that user's avatar and attaches fresh click
 * listeners. Delete and reply run their network calls on a one-shot HandlerThread and post a
 * result code to UIHandler. UIHandler runs on the thread that built the adapter and updates the
 * list, the summary TextView and a toast. The adapter must therefore be built on the UI thread,
 * and the caller's list is edited in place when a session is deleted.
 */
package com.torralor.expert.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.activity.EMessageDetailActivity;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.MessageInfo;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 站内信列表适配器
 */
public class MessageBaseAdapter extends BaseAdapter {
	/**
	 * 套用数据
	 */
	private LinkedList<MessageInfo> list;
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
	private int flag;
	/**
	 *显示信息的简介
	 */
	private TextView msgInfoTV;
	/**
	 * 构造函数
	 * @param messageList
	 * @param context
	 * @param msgInfoTV 显示信息的简介
	 */
	public MessageBaseAdapter(LinkedList<MessageInfo> messageList,Context context,TextView msgInfoTV) {
		// The list is kept by reference, so UIHandler's deletions change the caller's own
		// collection as well.
		this.list = messageList;
		this.context = context;
		this.msgInfoTV = msgInfoTV;
		this.inflater = LayoutInflater.from(this.context);
		this.eParseData = new EParseDataImpl();
		// A Handler built with no arguments attaches to the calling thread's Looper, which is how
		// results from the worker threads reach the views on the UI thread.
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
	 * Rows themselves ignore taps; only the listeners set on centerLL, deleteIV and replyIV in
	 * getView respond.
	 */
	@Override
	public boolean isEnabled(int position) {  
		//不让ListView中的Item获取焦点，这里无需返回True
		return false;  
    } 

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift once a session is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message_ViewHolder holder;
		// 一般设计都会先判断一下convertView是不是空，是空就调用LayoutInflater去加载布局再进行后面的操作，否则就不用加载阿了，这样的优点是可以起到一定的缓冲作用，使得不至于每次都要去重新加载布局。即便是如此，当listview里面的item过多时还是会照成内存紧张。              
		if (convertView == null) {
			// 使用LayoutInflater为这个Item布局，即找到inflater指定的布局       
			convertView = this.inflater.inflate(R.layout.e_message_item, null);
			//创建一个ViewHolder
			holder = new Message_ViewHolder();
			//初始化布局中的各个控件
			holder.lastMessageTV = (TextView) convertView.findViewById(R.id.lastMessageTV);
			holder.lastMailTimeTV = (TextView) convertView.findViewById(R.id.lastMailTimeTV);
			holder.nickNameTV = (TextView) convertView.findViewById(R.id.nickNameTV);
			holder.unReadCntTV = (TextView) convertView.findViewById(R.id.unReadCntTV);
			holder.headPicIV = (ImageView) convertView.findViewById(R.id.headPicIV);
			holder.replyIV = (ImageView) convertView.findViewById(R.id.replyIV);
			holder.deleteIV = (ImageView) convertView.findViewById(R.id.deleteIV);
			holder.centerLL = (LinearLayout) convertView.findViewById(R.id.centerLL);
			//布局中的控件设置tag
			convertView.setTag(holder);
		} else {
			//使用已经存在的convertView根据position来获取Holder
			holder = (Message_ViewHolder) convertView.getTag();
		}
		
		//获取List集合的每个Item
		final MessageInfo info = (MessageInfo) getItem(position);
		
		//封装数据
		String img_url = null;
		// The logged-in user may be side A or side B of a session. When the user is A, the row
		// shows B's nickname and avatar with A's own unread count, last message and time;
		// otherwise the roles swap. For example, user 7 viewing a session with A=3 and B=7 sees
		// A's name with the B-side counters.
		if (EConsts.USERINFO.getData().getUserid().equals(info.getUserIDA())) {
			img_url = EUtil.getUserHeadUrl(info.getUserIDB());
			holder.nickNameTV.setText(info.getBNickName());
			holder.unReadCntTV.setText(info.getUnReadCntA());
			holder.lastMessageTV.setText(info.getLastMessageA());
			holder.lastMailTimeTV.setText(info.getLastMailTimeA());
		} else {
			img_url = EUtil.getUserHeadUrl(info.getUserIDA());
			holder.nickNameTV.setText(info.getANickName());
			holder.unReadCntTV.setText(info.getUnReadCntB());
			holder.lastMessageTV.setText(info.getLastMessageB());
			holder.lastMailTimeTV.setText(info.getLastMailTimeB());
		}
		
		
		// An avatar is fetched only for a URL that is non-null, non-empty and not "0"; anything
		// else falls through to the default head image.
		if (img_url != null&&!img_url.equals("") && !img_url.equals("0")) {
			// The cache name joins the session ID to the URL's last path segment, so each session
			// keeps its own file. For example, session s1 and .../head/p9.jpg give s1_p9.jpg under
			// SAVE_PATH_HEAD.
			String fileName = info.getSessionID()+"_"
					+ img_url.substring(img_url.lastIndexOf("/")+1);
			String img_path = EConsts.SAVE_PATH_HEAD + fileName;
			// 标记本行头像，迟到的下载只在标记仍相同时显示
			holder.headPicIV.setTag(img_path);
			
			// 检查图片是否已存在
			File imgFile = new File(img_path);
			// A cached file is decoded at 60x60 right here. A missing one gets a new HeadThread
			// every time this row is bound, and that thread is handed the ImageView and the same
			// size.
			if (imgFile.exists()) {
				// 读取本地图片
				Bitmap bitmap = EUtil.getLoaclBitmap(img_path, 60, 60);
				holder.headPicIV.setImageBitmap(bitmap);
				
			} else {
				// 下载缩略图并显示
				// 下载完成前显示缺省头像（复用的行不留旧头像）
				holder.headPicIV.setImageBitmap(null);
				HeadThread headThread  = new HeadThread(img_url, img_path,
						holder.headPicIV,60,60);
				headThread.start();
			}
		} else {
			// 缺省显示图片
			holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
			// The default picture is set as the background, and clearing the bitmap stops a
			// recycled row's previous avatar from covering it.
			holder.headPicIV.setImageBitmap(null);
		}
		// Listeners are replaced on every bind, so a recycled row acts on the session it shows
		// now, reached through info and itemHolder.
		final Message_ViewHolder itemHolder = holder;
		// 点击事件
		holder.centerLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击该item后未读消息置0
				itemHolder.unReadCntTV.setText("0");
				// Only the displayed count is reset to 0 and info keeps its stored value. The
				// detail screen gets the session through the sessionId extra.
				Intent intent = new Intent();     
				intent.putExtra("sessionId",info.getSessionID());
				intent.setClass(context,
						EMessageDetailActivity.class);
				context.startActivity(intent);
			}
		});
		//删除事件
		holder.deleteIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击该item，弹出删除提示对话框
				  AlertDialog.Builder build = new AlertDialog.Builder(context).setCancelable(false).setTitle("提示").setMessage("是否删除该会话?");
					build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//点击确定按钮后，执行删除操作，创建一个HandlerThread 
							HandlerThread handlerThread = new HandlerThread("MessageBaseAdapter");
							// Each confirmation starts its own HandlerThread for a single posted
							// task, which quits the thread when done, so the network call stays
							// off the UI thread.
							handlerThread.start();
							Handler handler = new Handler(handlerThread.getLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									//传递userId和SessionId到服务器
									hashMap.put("userId", EConsts.USERINFO.getData().getUserid());
									hashMap.put("sessionId", info.getSessionID());
									// Only a result of 1000 counts as success. Any other code
									// posts nothing, so a failed delete shows no toast.
									flag = eParseData.deleteSession(hashMap);
									//返回1000代表删除成功，刷新界面，否则删除失败
									if (flag == 1000) {
										Message msg = new Message();
										msg.what = EConsts.SUCCESS_MSG_DELETE;
										// 在主线程按会话对象删除（序号可能已过时）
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
		holder.replyIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击该item，弹出回复提示框
				View layout = inflater.inflate(R.layout.e_dialog_msg_reply, null);
				// customDialog holds only the most recently opened reply dialog, and both confirm
				// and cancel dismiss it through this field.
				customDialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).show();
				
				//初始化控件，填充用户名及回复内容
				final TextView wordTV = (TextView) layout.findViewById(R.id.wordTV);
				TextView nickNameTV = (TextView) layout.findViewById(R.id.nickNameTV);
				nickNameTV.setText(itemHolder.nickNameTV.getText().toString());
				final EditText msgContentET = (EditText) layout.findViewById(R.id.msgContentET);
				//显示回复内容的字数
				msgContentET.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The counter shows the current length over 200; for example, typing
						// "hello" shows 5/200.
						wordTV.setText(s.toString().length()+"/200");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				//确定按钮事件
				final Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//如果回复内容不为空，进行回复的操作，否则弹出提示信息
						if(TextUtils.isEmpty(msgContentET.getText().toString().trim())){
							// Text that is empty after trimming is refused with a centred toast
							// and the dialog stays open. Text that passes is sent untrimmed.
							Toast tst = Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT);
							tst.setGravity(Gravity.CENTER, 0, 0);
							tst.show();
						}else{
							//创建一个HandlerThread 
							HandlerThread handlerThread = new HandlerThread("MessageBaseAdapter");
							handlerThread.start();
							Handler handler = new Handler(handlerThread.getLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The worker ends with exactly one code: SUCCESS_MSG_REPLY for
									// a result of 1000, FAIL_MSG for any other result, and
									// NETWORK_ERROR when no network is reported.
									Message msg = new Message();
									// 如果网络连接可用，则执行回复操作
									if (EUtil
											.isNetworkAvailable(context)) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										//传递userId，用户名，回复内容到服务器
										hashMap.put("userId", EConsts.USERINFO.getData().getUserid());
										// The recipient is named by the nickname currently shown
										// in the row, not by a user ID.
										hashMap.put("nickname", itemHolder.nickNameTV.getText().toString());
										hashMap.put("content", msgContentET.getText().toString());
										//解析数据
										int flag = eParseData.messageSendOrReply(hashMap);
										if(flag == 1000){
											msg.what = EConsts.SUCCESS_MSG_REPLY;
										}else{
											msg.what = EConsts.FAIL_MSG;
										}
									}else {
										msg.what = EConsts.NETWORK_ERROR;
									}
									//对话框消失
									customDialog.dismiss();
									mUIHandler.sendMessage(msg);
									handlerThread.quit();
								}
							});
						}
					}
				});
				//取消按钮事件，对话框消失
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
	static class Message_ViewHolder {
		TextView lastMessageTV;
		TextView nickNameTV;
		TextView lastMailTimeTV;
		TextView unReadCntTV;
		ImageView headPicIV;
		ImageView replyIV;
		ImageView deleteIV;
		LinearLayout centerLL;
	}
	/**
	 * 目的是为了把Handler写到主线程（UI线程）中
	 */
	class UIHandler extends Handler {
		Toast toast;
		/**
		 * Runs on the Looper that built the adapter. SUCCESS_MSG_DELETE removes the session object
		 * carried in msg.obj, redraws the list and rewrites the summary; the other codes only
		 * choose the toast text.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EConsts.SUCCESS_MSG_DELETE:// 删除成功
				toast = Toast.makeText(context, "删除成功", Toast.LENGTH_LONG);
				// LinkedList.remove(Object) drops the first element equal to the object, so the
				// right row goes even if positions moved during the request.
				list.remove(msg.obj);
				notifyDataSetChanged();
				// The totals come from USERINFO as it stands and are not recounted from list;
				// totals 12 and 3 show as (共12封,未读信件3封).
				msgInfoTV.setText("(共"+EConsts.USERINFO.getData().getTotalMsg()+"封,未读信件"+EConsts.USERINFO.getData().getUnreadMsg()+"封)");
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
