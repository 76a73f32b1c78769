/*
 * Base class for the app's activities. It keeps each instance in EActivityStackControlUtil from
 * create to destroy, applies the saved text size and analytics setup, and forwards resume and
 * pause to the Umeng and JPush SDKs. onStart fills whichever right side-menu views the subclass
 * layout contains from the global EConsts.USERINFO, where null is treated as logged out. The
 * onClick_ handlers send logged-out users to login with REQUESTCODE_LOGIN and otherwise open the
 * target screen, usually after a network check. It also offers dialog and toast helpers, the exit
 * flow, and a picture popup whose gallery paths or camera Uri come back through
 * startActivityForResult.
 */
package com.torralor.expert.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torralor.expert.R;
import com.torralor.expert.tool.GetDataFromNetWork;
import com.torralor.expert.util.EActivityStackControlUtil;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EPreferenceUtil;
import com.torralor.expert.util.EUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Title: 所有activity父类
 * 
 */
public class EBaseActivity extends Activity {
	private PopupWindow popupWindow;
	private TextView rightMenuTV_userName;
	private TextView rightMenuTV_userMoney;
	private TextView rightMenuTV_mCount;
	private ImageView rightMenuIV_headPic;
	private int textSizeNum[];
	private ImageView userinfoIV;
	/**
	 * Camera-folder image paths from the last gallery query, rebuilt on each click of the picture
	 * button.
	 */
	private ArrayList<String> picPath;
	/**
	 * Uri of the MediaStore row created for the last camera launch; null when that insert failed.
	 */
	private Uri imageFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with remove in onDestroy, so the shared stack tracks this activity only while it
		// exists.
		EActivityStackControlUtil.add(EBaseActivity.this);
		// 获取字体大小
		textSizeNum = getResources().getIntArray(R.array.textsizenum);
		// The stored position indexes the textsizenum array and must lie within its bounds; with
		// no stored value the default 2 picks the third entry. The chosen size is shared through
		// EConsts.TEXTSIZE.
		EConsts.TEXTSIZE = textSizeNum[EPreferenceUtil.getInt("pos", 2, "userInfo", this)];
		// 友盟发送默认策略
		EUtil.initUMeng(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up in onStart rather than onCreate because subclasses such as
		// EAccountDetailActivity call setContentView after super.onCreate; a view missing from
		// that layout is null and skipped. Running on every start lets the menu follow login
		// changes.
		rightMenuTV_userName = (TextView) this.findViewById(R.id.rightMenuTV_userName);
		rightMenuTV_userMoney = (TextView) this.findViewById(R.id.rightMenuTV_userMoney);
		rightMenuIV_headPic = (ImageView) this.findViewById(R.id.rightMenuIV_headPic);
		rightMenuTV_mCount = (TextView) this.findViewById(R.id.rightMenuTV_mCount);
		userinfoIV=(ImageView)findViewById(R.id.userinfoIV);
		// 设置侧滑菜单右边内容
		if (rightMenuTV_userName != null) {
			if (EConsts.USERINFO == null)
				rightMenuTV_userName.setText(getResources().getString(R.string.login));
			else
				rightMenuTV_userName.setText(EConsts.USERINFO.getData().getUsername());
		}
		if (rightMenuTV_userMoney != null) {
			if (EConsts.USERINFO == null)
				rightMenuTV_userMoney.setText("0");
			else
				rightMenuTV_userMoney.setText(EConsts.USERINFO.getData().getMoney());
		}
		if (rightMenuIV_headPic != null) {
			// The head click opens login only while logged out; once logged in it does nothing.
			rightMenuIV_headPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (EConsts.USERINFO == null) {
						Intent intent = new Intent(EBaseActivity.this, EUserLoginActivity.class);
						EBaseActivity.this.startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
					}

				}
			});
			if (EConsts.USERINFO == null)
				rightMenuIV_headPic.setBackgroundResource(R.drawable.ico_loginhead);
			else
				rightMenuIV_headPic.setImageBitmap(EConsts.USERINFO.getData().getBm());
		}
		// When logged out the count keeps whatever text the layout set.
		if (rightMenuTV_mCount != null)
			if (EConsts.USERINFO != null)
				rightMenuTV_mCount.setText("(" + EConsts.USERINFO.getData().getUnreadMsg() + ")");
		if(userinfoIV!=null){
			if(EConsts.USERINFO==null)
				userinfoIV.setBackgroundResource(R.drawable.ico_userinfo_1);				
			else{
				// The unread count is compared as the string "0"; any other value, including an
				// empty one, selects the ico_userinfo icon.
				if("0".equals(EConsts.USERINFO.getData().getUnreadMsg()))
					userinfoIV.setBackgroundResource(R.drawable.ico_userinfo_1);						
				else
					userinfoIV.setBackgroundResource(R.drawable.ico_userinfo);		
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EActivityStackControlUtil.remove(this);
	}

	/**
	 * 显示dialog
	 * 
	 * @param context 当前activity上下文
	 * @param title dialog标题
	 * @param content dialog内容
	 * @param isConfirm 确认按钮选项
	 * @param isCancel 取消按钮选项
	 */

	public void showDialog(Context context, String title, String content, boolean isConfirm, boolean isCancel) {
		// Not cancelable by back or outside touch, so the dialog closes through the buttons chosen
		// by the two flags.
		AlertDialog.Builder build = new AlertDialog.Builder(context).setCancelable(false);
		// An empty title leaves the dialog without a title.
		if (!title.equals(""))
			build.setTitle(title);
		build.setMessage(content);
		if (isConfirm) {
			build.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirm delegates to the diglogConfirm hook, empty here, which subclasses
					// override to react.
					diglogConfirm();
				}
			});
		}
		if (isCancel) {
			build.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		build.show();
	}

	/**
	 * 显示自定义dialog
	 * 
	 * @param context 当前activity上下文
	 * @param view
	 */
	public AlertDialog showCustomDialog(Context context, View view) {
		// Returns the shown dialog because it is not cancelable and the caller must dismiss it.
		return new AlertDialog.Builder(context).setView(view).setCancelable(false).show();
	}
	
	
	
	/**
	 * 显示Toast
	 * 
	 * @param context 当前activity上下文
	 * @param text toast内容
	 * @param duration
	 */
	public void showToast(Context context,String text,int duration){
		Toast toast=Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 我的购买
	 * 
	 * @param v
	 */
	public void onClick_menuRightMyBuy(View v) {
		// Logged out goes to login with REQUESTCODE_LOGIN. Logged in checks the network before
		// opening, and REORDER_TO_FRONT brings an existing instance of the target forward instead
		// of adding another; the message, history and account handlers below follow the same
		// pattern.
		if (EConsts.USERINFO == null) {
			Intent intent = new Intent(EBaseActivity.this, EUserLoginActivity.class);
			startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
		} else {
			// 网络校验
			if (EUtil.isNetworkAvailable(EBaseActivity.this)) {
				Intent intent = new Intent(EBaseActivity.this, EMyBuyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				showToast(EBaseActivity.this, getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 我的消息
	 * 
	 * @param v
	 */
	public void onClick_menuRightMsg(View v) {
		if (EConsts.USERINFO == null) {
			Intent intent = new Intent(EBaseActivity.this, EUserLoginActivity.class);
			startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
		} else {
			if (EUtil.isNetworkAvailable(EBaseActivity.this)) {
				Intent intent = new Intent(EBaseActivity.this, EMessageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else
				showToast(EBaseActivity.this, getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 历史购买
	 * 
	 * @param v
	 */
	public void onClick_rightMenuHistoryBuy(View v) {
		if (EConsts.USERINFO == null) {
			Intent intent = new Intent(EBaseActivity.this, EUserLoginActivity.class);
			startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
		} else {
			if (EUtil.isNetworkAvailable(EBaseActivity.this)) {
				Intent intent = new Intent(EBaseActivity.this, EHistoryBuyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else
				showToast(EBaseActivity.this, getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 搜索
	 * 
	 * @param v
	 */
	public void onClick_rightMenuSearch(View v) {
		Intent intent = new Intent(EBaseActivity.this, ESearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 我的账户
	 * 
	 * @param v
	 */
	public void onClick_rightMenuAccount(View v) {
		// The login check must come first because EAccountDetailActivity reads EConsts.USERINFO as
		// soon as it is created.
		if (EConsts.USERINFO == null) {
			Intent intent = new Intent(EBaseActivity.this, EUserLoginActivity.class);
			startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
		} else {
			if (EUtil.isNetworkAvailable(EBaseActivity.this)) {
				Intent intent = new Intent(EBaseActivity.this, EAccountDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else
				showToast(EBaseActivity.this, getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 充值
	 * 
	 * @param v
	 */
	public void onClick_rightMenuCharge(View v) {
		// Charge needs login but, unlike the other account entries, makes no network check.
		if (EConsts.USERINFO == null) {
			Intent intent = new Intent(EBaseActivity.this, EUserLoginActivity.class);
			startActivityForResult(intent, EConsts.REQUESTCODE_LOGIN);
		} else {
			Intent intent = new Intent(EBaseActivity.this, EChargeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * 帮助
	 * 
	 * @param v
	 */
	public void onClick_rightMenuHelp(View v) {
		Intent intent = new Intent(EBaseActivity.this, EHelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置
	 * 
	 * @param v
	 */
	public void onClick_rightMenuSetup(View v) {
		Intent intent = new Intent(EBaseActivity.this, ESetupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 退出
	 * 
	 * @param v
	 */
	public void onClick_rightMenuExit(View v) {
		AlertDialog.Builder build = new AlertDialog.Builder(EBaseActivity.this).setCancelable(false)
				.setTitle(getResources().getString(R.string.tip))
				.setMessage(getResources().getString(R.string.str_word_21))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When logged in, registMyId(0) runs off the main thread. The main handler
						// then stops push, clears notifications, finishes the activities and
						// exits. If registMyId throws, no message is sent, the app stays open and a
						// network toast says why.
						if (EConsts.USERINFO != null) {
							Handler mainHandler = new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									NotificationManager manger = (NotificationManager) EBaseActivity.this
											.getSystemService(NOTIFICATION_SERVICE);
									JPushInterface.stopPush(EBaseActivity.this);
									manger.cancelAll();
									EActivityStackControlUtil.finishProgram();
									System.exit(0);
									super.handleMessage(msg);
								}
							};
							// Used only as a Runnable: handler.post runs its run() on
							// handlerThread, not on a thread of its own.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									GetDataFromNetWork dataFromNetWork = new GetDataFromNetWork();
									Message msg = mainHandler.obtainMessage();
									try {
										dataFromNetWork.registMyId(0);
										mainHandler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											public void run() {
												showToast(EBaseActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
											}
										});
									}
									// Reached after both outcomes; it quits handlerThread's
									// looper, the one this task runs on, so that thread ends after
									// this single task.
									Looper.myLooper().quit();
								}
							});
							HandlerThread handlerThread = new HandlerThread("xxx");
							handlerThread.start();
							Handler handler = new Handler(handlerThread.getLooper());
							handler.post(thread);
						} else {
							// Logged out there is no server call, so the stack is finished
							// directly without stopping push, clearing notifications or calling
							// System.exit.
							EActivityStackControlUtil.finishProgram();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		build.show();

	}

	/**
	 * 返回首页
	 * 
	 * @param v
	 */
	public void onClick_menuLeftll1(View v) {
		Intent intent = new Intent(EBaseActivity.this, EMainActivity.class);
		// CLEAR_TOP returns to an existing main screen and closes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * dialog确认按钮回调方法
	 */
	public void diglogConfirm() {
	}
	

	/**
	 * 自动滚到到底部
	 */
	public void scrollToBottom(final View scroll, final View inner) {
		// Bound to the calling thread's looper, so the scroll runs later on that thread instead of
		// inside the caller.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// Content height minus viewport height, floored at 0: inner 1200 and scroll 800
				// give 400, while inner 500 gives 0 and the view stays at the top.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}

				scroll.scrollTo(0, offset);
			}
		});
	}
	
	/**
	 * 显示图片选择框
	 */
	public void showPicturePopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.e_dialog_picture, null, false);
		// Full EConsts.WIDTH wide and 300 px high, and focusable; it is anchored to
		// bidir_sliding_layout, which the subclass layout must contain.
		popupWindow = new PopupWindow(popupWindow_view, EConsts.WIDTH, 300, true);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
		popupWindow.showAtLocation((View) findViewById(R.id.bidir_sliding_layout), Gravity.BOTTOM, 0, 0);
		// 关闭
		Button close = (Button) popupWindow_view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 选择图片
		Button picture = (Button) popupWindow_view.findViewById(R.id.picture);
		picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is reused across clicks and cleared so earlier results do not pile up.
				if (picPath == null)
					picPath = new ArrayList<String>();
				else
					picPath.clear();

				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
						null, "bucket_display_name");
				// Falls back to internal storage only when the external query returns null; if
				// both are null the empty list is still sent.
				if (cursor == null)
					cursor = getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, null, null,
							"bucket_display_name");

				if (cursor != null) {
					cursor.moveToFirst();
					String data = "";
					// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop
					// body never runs.
					while (!cursor.isAfterLast()) {
						data = cursor.getString(cursor.getColumnIndex("_data"));
						// Only files whose path contains /Camera/ are offered to EPictureActivity.
						if (data.contains("/Camera/"))
							picPath.add(data);
						cursor.moveToNext();
					}
					cursor.close();
				}

				Intent intent = new Intent();
				intent.setClass(EBaseActivity.this, EPictureActivity.class);
				intent.putStringArrayListExtra("picPath", picPath);
				startActivityForResult(intent, EConsts.REQUESTCODE_PICTURE);
			}
		});
		// 拍照片
		Button photo = (Button) popupWindow_view.findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues(3);
				values.put("mime_type", "image/jpeg");
				try {
					// An empty MediaStore row is inserted first to get the Uri the camera writes
					// into; it is kept in imageFilePath for handling the REQUESTCODE_PHOTO result.
					imageFilePath = EBaseActivity.this.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
					imageFilePath = null;
					e.printStackTrace();
				}
				// A failed or null insert skips the camera and shows a toast instead.
				if (imageFilePath == null) {
					showToast(EBaseActivity.this, "请查看是否有SD卡", Toast.LENGTH_SHORT);
				} else {
					// "output" is the key of MediaStore.EXTRA_OUTPUT, which tells the camera where
					// to write the picture.
					intent.putExtra("output", imageFilePath);
					intent.putExtra("camerasensortype", 2);
					intent.putExtra("autofocus", true);
					intent.putExtra("fullScreen", false);
					intent.putExtra("showActionIcons", false);
					EBaseActivity.this.startActivityForResult(intent, EConsts.REQUESTCODE_PHOTO);
				}
			}
		});
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Returns the Uri from the last camera launch, for reading the picture once REQUESTCODE_PHOTO
	 * returns.
	 */
	public Uri getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(Uri imageFilePath) {
		this.imageFilePath = imageFilePath;
	}
	
	
}
