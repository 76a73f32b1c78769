/*
 * Binds a list of QuizInfo items to rows where an expert can reply to, edit or delete a question.
 * Each row's reply/edit panel state is kept in the item's replyFlag and editFlag, so a recycled
 * row view reopens the right panel when it is rebound. Delete and submit run their eParseData call
 * on a new HandlerThread, then send a Message to UIHandle. UIHandle handles it on the thread that
 * created the adapter: it updates the shared list, dismisses the progress dialog and shows a
 * toast. The fields operate, flag, isPublic and isShow are shared between click handlers, worker
 * threads and UIHandle, so the last worker to set operate decides how a SUCCESS message is
 * treated.
 */
package com.torralor.expert.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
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
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.QuizInfo;
import com.torralor.expert.util.EConsts;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 问答专家 listview 适配器
 */
public class QuizExpertBaseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Passed to every eParseData call and compared with EConsts.VIP to decide whether the public
	 * and send-to-user switches are shown.
	 */
	private String type;// 类型
	private LinkedList<QuizInfo> list;// 问答
	private EParseData eParseData;// 解析类
	private UIHandle mUIHandle;
	/**
	 * Set by the worker runnable to "delete", "reply" or "edit" before its result is posted;
	 * UIHandle reads it to choose between replacing the list and removing one item.
	 */
	private String operate;
	private String groupId;// 账号
	private ProgressDialog progress;// 进度条
	/**
	 * Read from publicIV at submit time: 0 when the switch shows btn_check, 1 otherwise, which is
	 * the reverse of isShow.
	 */
	private int isPublic;// 是否公开
	/**
	 * Read from visibleIV at submit time: 1 when the switch shows btn_check, 0 otherwise.
	 */
	private int isShow;// 是否发给用户
	/**
	 * Holds the last status code returned by eParseData; only 1000 is treated as success.
	 */
	private int flag = 0;// 返回状态码(成功为1000)

	public QuizExpertBaseAdapter(LinkedList<QuizInfo> tmp, Context c,
			String t, String expertId) {
		list = tmp;
		context = c;
		type = t;
		groupId = expertId;
		inflater = LayoutInflater.from(context);
		eParseData = new EParseDataImpl();
		mUIHandle = new UIHandle();
		// One dialog is reused for every submit, and UIHandle dismisses it on every result.
		progress = new ProgressDialog(context);
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes whole rows non-selectable, so only the buttons
		// and switches inside a row react to touches.
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuizExpert_ViewHolder holder;
		// Lookups are done once per inflated view and cached in the tag, so recycled views skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.e_expert_quiz_item, null);
			holder = new QuizExpert_ViewHolder();
			holder.askerTV = (TextView) convertView.findViewById(R.id.askerTV);
			holder.askTimeTV = (TextView) convertView
					.findViewById(R.id.askTimeTV);
			holder.replyTV = (TextView) convertView.findViewById(R.id.replyTV);
			holder.deleteTV = (TextView) convertView
					.findViewById(R.id.deleteTV);
			holder.flowerNumTV = (TextView) convertView
					.findViewById(R.id.flowerNumTV);
			holder.questionTV = (TextView) convertView
					.findViewById(R.id.questionTV);
			holder.answererTV = (TextView) convertView
					.findViewById(R.id.answererTV);
			holder.answerTimeTV = (TextView) convertView
					.findViewById(R.id.answerTimeTV);
			holder.answerTV = (TextView) convertView.findViewById(R.id.answerTV);
			holder.answerLL = (LinearLayout) convertView
					.findViewById(R.id.answerLL);
			holder.submitLL = (LinearLayout) convertView
					.findViewById(R.id.submitLL);
			holder.editTV = (TextView) convertView.findViewById(R.id.editTV);
			holder.contentET = (EditText) convertView
					.findViewById(R.id.contentET);
			holder.publicLL = (LinearLayout) convertView
					.findViewById(R.id.publicLL);
			holder.visibleLL = (LinearLayout) convertView
					.findViewById(R.id.visibleLL);
			holder.submitBtn = (Button) convertView.findViewById(R.id.submitBtn);
			holder.publicIV = (ImageView) convertView.findViewById(R.id.publicIV);
			holder.visibleIV = (ImageView) convertView.findViewById(R.id.visibleIV);
			convertView.setTag(holder);
		} else {
			holder = (QuizExpert_ViewHolder) convertView.getTag();
		}

		// The item is captured as final so this row's listeners act on this item; rebinding a
		// recycled view installs new listeners for the new item.
		final QuizInfo info = (QuizInfo) getItem(position);
		holder.askerTV.setText(info.getAsker());
		holder.askTimeTV.setText(info.getAskTime());
		holder.questionTV.setText(info.getQuestion());
		holder.flowerNumTV.setText(String.valueOf(info.getFlowerNum()));
		// An empty answer string means the question is still unanswered, so getAnswer must not
		// return null.
		if (!info.getAnswer().equals("")) {
			holder.answerLL.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the space of the reply and delete labels in the
			// layout.
			holder.replyTV.setVisibility(View.INVISIBLE);
			holder.deleteTV.setVisibility(View.INVISIBLE);
			holder.answererTV.setText(info.getAnswerer());
			holder.answerTV.setText(info.getAnswer());
			holder.answerTimeTV.setText(info.getReplyTime());
			// 编辑
			holder.editTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label text is the panel state: "收起" means the panel is open, so a click
					// closes it.
					if (((TextView) v).getText().toString().equals("收起")) {
						holder.submitLL.setVisibility(View.GONE);
						holder.editTV.setText("编辑");
						// The state is stored on the item so the panel state survives view
						// recycling, as applied further down.
						info.setEditFlag(0);
					} else {
						holder.submitLL.setVisibility(View.VISIBLE);
						holder.editTV.setText("收起");
						// Opening the edit panel prefills the input with the current answer.
						holder.contentET.setText(holder.answerTV.getText()
								.toString());
						info.setEditFlag(1);
					}
				}
			});
		} else {
			holder.answerLL.setVisibility(View.GONE);
			holder.replyTV.setVisibility(View.VISIBLE);
			holder.deleteTV.setVisibility(View.VISIBLE);
		}
		// 回复
		holder.replyTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same label-as-state toggle as edit, but it records replyFlag and leaves the
				// input empty.
				if (((TextView) v).getText().toString().equals("收起")) {
					((TextView) v).setText("回复");
					info.setReplyFlag(0);
					holder.submitLL.setVisibility(View.GONE);
				} else {
					((TextView) v).setText("收起");
					info.setReplyFlag(1);
					holder.submitLL.setVisibility(View.VISIBLE);
				}
			}
		});
		// 删除
		holder.deleteTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(context)
						.setCancelable(false)
						.setTitle("提示")
						.setMessage("是否删除该问题?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface callDialog,
											int callWhich) {
										// 删除问题线程
										HandlerThread mHandlerThread = new HandlerThread(
												"QuizExpertBaseAdapter");
										// Each confirmed delete starts its own thread, which is
										// quit once the result has been sent.
										mHandlerThread.start();
										Handler mCHandler = new Handler(
												mHandlerThread.getLooper());
										mCHandler.post(new Runnable() {
											@Override
											public void run() {
												operate = "delete";
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("groupId", groupId);
												map.put("questionID",
														String.valueOf(info
																.getQuestionID()));
												map.put("userId",
														EConsts.USERINFO
																.getData()
																.getUserid());
												// This call runs off the UI thread; its status code
												// decides between SUCCESS carrying the item and
												// FAIL.
												flag = eParseData
														.deleteQuestion(type,
																map);

												Message msg = new Message();
												if (flag == 1000) {
													msg.what = EConsts.SUCCESS;
													// 删除成功：交给 UIHandle 在主线程从列表中删掉该问题
													msg.obj = info;
												} else {
													msg.what = EConsts.FAIL;
												}
												mUIHandle.sendMessage(msg);
												mHandlerThread.quit();
											}
										});
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface callDialog,
											int callWhich) {
									}
								});
				build.show();
			}
		});

		// 根据标识设置相应控件的可见性
		if (info.getReplyFlag() == 1 && info.getEditFlag() == 1) {
			// Replays the stored flags on the rebound view. For example, replyFlag 0 and editFlag
			// 1 open the panel and refill the input from answerTV, because the recycled EditText
			// may still hold another row's text.
			holder.replyTV.setText("收起");
			holder.editTV.setText("收起");
			holder.submitLL.setVisibility(View.VISIBLE);
		} else if (info.getReplyFlag() == 1 && info.getEditFlag() == 0) {
			holder.replyTV.setText("收起");
			holder.editTV.setText("编辑");
			holder.submitLL.setVisibility(View.VISIBLE);
		} else if (info.getReplyFlag() == 0 && info.getEditFlag() == 1) {
			holder.replyTV.setText("回复");
			holder.editTV.setText("收起");
			holder.submitLL.setVisibility(View.VISIBLE);
			holder.contentET.setText(holder.answerTV.getText().toString());
		} else {
			holder.replyTV.setText("回复");
			holder.editTV.setText("编辑");
			// With both flags 0 the panel is closed and both labels are reset, undoing any state
			// left from a previous row.
			holder.submitLL.setVisibility(View.GONE);
		}

		// 是否发给用户与是否公开
		if (type.equals(EConsts.VIP)) {
			holder.publicLL.setVisibility(View.VISIBLE);
			holder.visibleLL.setVisibility(View.VISIBLE);
			// 初始化开关状态
			if (info.getIsShow() == 1) {
				holder.visibleIV.setBackgroundResource(R.drawable.btn_check);
			} else {
				holder.visibleIV.setBackgroundResource(R.drawable.btn_uncheck);
			}
			// A stored isPublic of 0 is shown as checked, matching how submit maps checked back to
			// 0.
			if (info.getIsPublic() == 0) {
				holder.publicIV.setBackgroundResource(R.drawable.btn_check);
			} else {
				holder.publicIV.setBackgroundResource(R.drawable.btn_uncheck);
			}
			// 是否公开
			holder.publicIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置开关状态
					if (v.getBackground().getConstantState()
							.equals(v.getResources()
									.getDrawable(R.drawable.btn_check).getConstantState())) {
						// The switch state is kept only in the background drawable, found by
						// comparing its ConstantState with a freshly loaded btn_check. A toggle
						// does not change the item, so rebinding resets the switch to the item's
						// values.
						v.setBackgroundResource(R.drawable.btn_uncheck);
					} else {
						v.setBackgroundResource(R.drawable.btn_check);
					}
				}
			});
			// 是否发给用户
			holder.visibleIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getBackground().getConstantState()
							.equals(v.getResources()
									.getDrawable(R.drawable.btn_check).getConstantState())) {
						v.setBackgroundResource(R.drawable.btn_uncheck);
					} else {
						v.setBackgroundResource(R.drawable.btn_check);
					}
				}
			});
		} else {
			holder.publicLL.setVisibility(View.GONE);
			holder.visibleLL.setVisibility(View.GONE);
		}
		// 提交
		holder.submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断输入框内容是否为空
				if (TextUtils.isEmpty(holder.contentET.getText())) {
					// An empty input only produces a toast, with no dialog or network call.
					Toast.makeText(context, "请输入要回复的内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					AlertDialog.Builder build = new AlertDialog.Builder(context)
							.setCancelable(false)
							.setTitle("提示")
							.setMessage("是否提交?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface callDialog,
												int callWhich) {
											// 获取是否公开和是否发给用户的图片状态
											if (holder.publicIV
													.getBackground()
													.getConstantState()
													.equals(holder.publicIV
															.getResources()
															.getDrawable(
																	R.drawable.btn_check)
															.getConstantState())) {
												// These values are written on the UI thread here and
												// read by the worker runnable posted just after.
												isPublic = 0;
											} else {
												isPublic = 1;
											}
											if (holder.visibleIV
													.getBackground()
													.getConstantState()
													.equals(holder.visibleIV
															.getResources()
															.getDrawable(
																	R.drawable.btn_check)
															.getConstantState())) {
												isShow = 1;
											} else {
												isShow = 0;
											}
											progress.setMessage(context
													.getResources().getString(
															R.string.progress_tip_7));
											progress.setCancelable(false);
											// Non-cancelable so the user waits for UIHandle to
											// dismiss the dialog on SUCCESS or FAIL.
											progress.show();
											// 回复或编辑问题线程
											HandlerThread mHandlerThread = new HandlerThread(
													"QuizExpertBaseAdapter");
											mHandlerThread.start();
											Handler mCHandler = new Handler(
													mHandlerThread.getLooper());
											mCHandler.post(new Runnable() {
												@Override
												public void run() {
													HashMap<String, String> map = new HashMap<String, String>();
													map.put("groupId", groupId);
													map.put("answer",
															holder.contentET
																	.getText()
																	.toString());
													map.put("isPublic",
															String.valueOf(isPublic));
													map.put("isShow",
															String.valueOf(isShow));
													map.put("quesuserID",String.valueOf(info.getQuestUserID()));
													// An unanswered item is sent as a reply keyed by
													// questionID through replyQuestion; an answered one
													// is sent as an edit keyed by questionReplyId
													// through replyQuestionUpdate.
													if (info.getAnswer().equals("")) {
														operate = "reply";
														map.put(
																"questionID",
																String.valueOf(info
																		.getQuestionID()));
														flag = eParseData
																.replyQuestion(
																		type, map);
													} else {
														operate = "edit";
														map.put(
																"questionReplyId",
																String.valueOf(info
																		.getQuestionReplyId()));
														flag = eParseData
																.replyQuestionUpdate(
																		type, map);
													}
													Message msg = new Message();
													if (flag == 1000) {
														msg.what = EConsts.SUCCESS;
														// 刷新列表
														HashMap<String, String> map1 = new HashMap<String, String>();
														// After success the list is fetched again with
														// pageSize equal to the current row count, so the
														// refreshed page covers the rows on screen; for
														// example, 25 loaded rows send pageSize "25" with
														// page EConsts.PAGENUMBER.
														map1.put("groupId", groupId);
														map1.put("pageSize",
																String.valueOf(list.size()));
														map1.put("pageNumber",
																EConsts.PAGENUMBER);
														// msg.obj carries the fetched list, which UIHandle
														// copies into the adapter's list.
														msg.obj = eParseData
																.getExpertQuestion(
																		type, map1);
													} else {
														msg.what = EConsts.FAIL;
													}
													mUIHandle.sendMessage(msg);
													mHandlerThread.quit();
												}
											});
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface callDialog,
												int callWhich) {
										}
									});
					build.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Created in the constructor, so it handles messages on that thread's Looper, normally the
	 * main thread, where touching the list and views is allowed.
	 */
	class UIHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Toast toast = null;
			String tmp;
			switch (msg.what) {
			case EConsts.SUCCESS:
				if (operate.equals("reply")) {
					progress.dismiss();
					tmp = context.getResources().getString(R.string.success_reply);
					// 刷新列表
					list.clear();
					// clear then addAll keeps the same LinkedList object that was passed to the
					// constructor instead of replacing it.
					list.addAll((LinkedList<QuizInfo>) msg.obj);
				} else if (operate.equals("edit")) {
					progress.dismiss();
					tmp = context.getResources().getString(R.string.success_edit);
					// 刷新列表
					list.clear();
					list.addAll((LinkedList<QuizInfo>) msg.obj);
				} else {
					// For delete, the row handed over in msg.obj is removed here, on the main
					// thread, before the refresh.
					list.remove(msg.obj);
					tmp = context.getResources().getString(R.string.success_delete);
				}
				toast = Toast.makeText(context, tmp, Toast.LENGTH_LONG);
				// Notifies the view for reply, edit and delete alike, so every row is rebound from
				// the updated list.
				QuizExpertBaseAdapter.this.notifyDataSetChanged();
				break;
			case EConsts.FAIL:
				// FAIL dismisses the dialog even for delete, which never showed it.
				progress.dismiss();
				tmp = context.getResources().getString(R.string.error);
				toast = Toast.makeText(context, tmp, Toast.LENGTH_LONG);
				break;
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**
	 * Caches every child view of one row layout; it is stored as the row view's tag.
	 */
	static class QuizExpert_ViewHolder {
		TextView askerTV, askTimeTV, replyTV, deleteTV, flowerNumTV,
				questionTV, answererTV, answerTimeTV, answerTV, editTV;
		LinearLayout answerLL, publicLL, visibleLL, submitLL;
		EditText contentET;
		Button submitBtn;
		ImageView publicIV, visibleIV;
	}
}
