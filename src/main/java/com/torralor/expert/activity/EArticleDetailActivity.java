/*
 * Shows one article's details, with actions on the article and a field for posting a comment. Each
 * network call runs as a Runnable on the single `handler` worker thread. The worker reports back
 * by sending a Message to `mUIHandler`, and the message's `what` code picks the outcome: 4097 for
 * the loaded article, 4105 for a posted comment, 4112 for a delete, and EConsts.SUCCESS_OPERATOR
 * or EConsts.FAIL for the rest. A button or a popup item first stores its choice in `operateType`
 * and opens a confirmation dialog, and diglogConfirm then reads `operateType` to decide which
 * request to post. While the right menu of the BidirSlidingLayout is open, taps close it instead
 * of acting, and scrolling of the WebView is switched off or on to match.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomWebView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.ArticleDetailInfo;
import com.torralor.expert.util.EConsts;

import java.util.HashMap;

public class EArticleDetailActivity extends EBaseActivity {

	private BidirSlidingLayout bidirSldingLayout;
	private TextView replyNumTV, numTV;
	private ImageView operateIV;
	private EditText contentET;
	private TextView nickNameTV, articleTitleTV, publishTimeTV, visitNumTV;
	private CustomWebView articleWV;
	/**
	 * These are filled from the launching Intent in onCreate and reused by every request. `type`
	 * also decides which parse call and which operate value apply.
	 */
	private String postId, expertId, type, expertNick;
	/**
	 * One HandlerThread runs every posted request in the order posted, so two requests never run
	 * at once.
	 */
	private HandlerThread thread;
	private Handler handler;
	private UIHandler mUIHandler;
	/**
	 * Stays null until the load message delivers a parsed article. The click handlers check it
	 * before using article fields.
	 */
	private ArticleDetailInfo articleInfo;
	private EParseData eParseData;
	private PopupWindow popupWindow;
	private ProgressDialog progress;
	/**
	 * `operateType` holds the pending action chosen by a click. The worker Runnables read it when
	 * they run, not when they are posted, and every handled message resets it to "". `flag` keeps
	 * the last result code, where "10000" is the only value treated as success.
	 */
	private String operateType = "", flag = "", themeType;
	private ImageView goodIV, topIV, lockIV;
	private String headPic;

	/**
	 * Runs initView first so the views exist, then reads the extras. It shows a progress dialog
	 * that cannot be cancelled; only the 4097 message dismisses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_article_detail);

		initView();
		postId = getIntent().getStringExtra("postId");
		expertId = getIntent().getStringExtra("expertId");
		type = getIntent().getStringExtra("type");
		expertNick = getIntent().getStringExtra("expertNick");
		themeType = getIntent().getStringExtra("themeType");
		headPic = getIntent().getStringExtra("headPic");
		eParseData = new EParseDataImpl();
		progress = new ProgressDialog(EArticleDetailActivity.this);
		progress.setCancelable(false);
		progress.setMessage(getResources().getString(R.string.progress_tip_1));
		progress.show();
		thread = new HandlerThread("EArticleDetailActivity");
		thread.start();
		handler = new Handler(thread.getLooper());
		// Set before the load is posted: the worker may send its result to it at once.
		mUIHandler = new UIHandler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("postId", postId);
				map.put("expertId", expertId);
				// The request needs EConsts.USERINFO to be loaded already, because its user id is
				// sent with the article lookup.
				map.put("userId", EConsts.USERINFO.getData().getUserid());
				// A null result is allowed here and is reported as a network error once the 4097
				// message is handled.
				msg.obj = eParseData.getArticleDetail(type, map);
				msg.what = 4097;
				mUIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Reads the shared EConsts.REPLYNUM each time the screen starts, so a count changed elsewhere
	 * is shown on return. Before the first load finishes it shows whatever value the counter
	 * already holds.
	 */
	protected void onStart() {
		super.onStart();
		replyNumTV.setText(String.valueOf(EConsts.REPLYNUM));
		numTV.setText(String.valueOf(EConsts.REPLYNUM));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker looper after the activity is destroyed; Runnables still waiting in its
		// queue are dropped.
		thread.quit();
	}

	private void initView() {
		bidirSldingLayout = (BidirSlidingLayout) this
				.findViewById(R.id.bidir_sliding_layout);
		contentET = (EditText) this.findViewById(R.id.contentET);
		articleWV = (CustomWebView) this.findViewById(R.id.articleWV);
		nickNameTV = (TextView) this.findViewById(R.id.nickNameTV);
		publishTimeTV = (TextView) this.findViewById(R.id.publishTimeTV);
		visitNumTV = (TextView) this.findViewById(R.id.visitNumTV);
		replyNumTV = (TextView) this.findViewById(R.id.replyNumTV);
		articleTitleTV = (TextView) this.findViewById(R.id.articleTitleTV);
		goodIV = (ImageView) this.findViewById(R.id.goodIV);
		topIV = (ImageView) this.findViewById(R.id.topIV);
		lockIV = (ImageView) this.findViewById(R.id.lockIV);
		numTV = (TextView) this.findViewById(R.id.numTV);
		operateIV = (ImageView) this.findViewById(R.id.operateIV);
	}

	/**
	 * Raw screen X positions of the last touch down and up, used to measure a horizontal swipe.
	 */
	private int upX, downX;

	/**
	 * A swipe only matters while the right menu is open. On ACTION_UP, a rightward move of more
	 * than 100 px closes the menu: down at 200 and up at 350 gives 150, so the menu closes. A
	 * shorter move keeps the WebView from scrolling. It always returns false, so the event is
	 * never consumed here.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			this.downX = (int) event.getRawX();
			break;

		case MotionEvent.ACTION_UP:
			this.upX = (int) event.getRawX();
			if (!bidirSldingLayout.isRightLayoutVisible()) {
				articleWV.setScrollable(true);
				break;
			}
			if (upX - this.downX > 100
					&& bidirSldingLayout.isRightLayoutVisible()) {
				bidirSldingLayout.scrollToContentFromRightMenu();
				articleWV.setScrollable(true);
			} else {
				articleWV.setScrollable(false);
			}
			break;
		}

		return false;
	}

	public void onClick_back(View view) {
		this.finish();
	}

	/**
	 * Toggles the right menu, and keeps the WebView scrollable only while the content is showing.
	 */
	public void onClick_right(View view) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
			articleWV.setScrollable(true);
		} else {
			bidirSldingLayout.scrollToRightMenu();
			articleWV.setScrollable(false);
		}
	}

	public void onClick_menuRightBack(View view) {
		if (bidirSldingLayout.isRightLayoutVisible())
			bidirSldingLayout.scrollToContentFromRightMenu();
	}

	/**
	 * Sets `operateType` before the dialog opens so diglogConfirm sends a comment. Input made only
	 * of spaces trims to empty and gets the warning toast instead.
	 */
	public void onClick_publish(View view) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		} else {
			operateType = "addComment";
			if (TextUtils.isEmpty(contentET.getText().toString().trim())) {
				showToast(this,
						getResources().getString(R.string.str_word_2),
						Toast.LENGTH_SHORT);
			} else {
				showDialog(this, getResources()
						.getString(R.string.tip), getResources().getString(R.string.str_word_3), true, true);
			}
		}
	}

	public void onClick_comment(View view) {
		// articleInfo is null until the load succeeds, so the comments cannot open before that.
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		} else if (articleInfo != null) {
			Intent intent = new Intent();
			intent.setClass(EArticleDetailActivity.this, ECommentActivity.class);
			intent.putExtra("postId", postId);
			intent.putExtra("groupId", expertId);
			intent.putExtra("articleTitle", articleInfo.getTitle());
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	/**
	 * Builds a new popup on every open. The expert-only items show their text from the current
	 * article state: a state of 0 offers the "set" action, any other value offers the "cancel"
	 * action. Without a loaded article it shows the network error toast instead.
	 */
	public void onClick_operate(final View view) {
		if (bidirSldingLayout.isRightLayoutVisible()) {
			bidirSldingLayout.scrollToContentFromRightMenu();
		} else {
			if (articleInfo != null) {
				// The anchor button changes its background while the popup is open; the close item
				// restores it.
				view.setBackgroundResource(R.drawable.ico_ell);
				View popupWindow_view = getLayoutInflater().inflate(
						R.layout.e_dialog_operate, null, false);
				popupWindow_view.setFocusable(true);
				popupWindow_view.setFocusableInTouchMode(true);
				// Back dismisses the popup, but the listener returns false, so the key event still
				// goes on to other handlers.
				popupWindow_view.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							popupWindow.dismiss();
						}
						return false;
					}
				});
				popupWindow = new PopupWindow(popupWindow_view,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// Places the popup at the top right of the sliding layout, 110 px down from the
				// top.
				popupWindow.showAtLocation(
						(View) findViewById(R.id.bidir_sliding_layout),
						Gravity.RIGHT | Gravity.TOP, 0, 110);
				TextView writecTV = (TextView) popupWindow_view
						.findViewById(R.id.writecTV);
				writecTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				TextView makeFine = (TextView) popupWindow_view
						.findViewById(R.id.makeFine);
				View fineView = popupWindow_view.findViewById(R.id.fineView);
				if (EConsts.EXPERTFLAG) {
					makeFine.setVisibility(View.VISIBLE);
					fineView.setVisibility(View.VISIBLE);
					if (articleInfo.getFineState() == 0) {
						makeFine.setText(getResources().getString(
								R.string.str_word_4));
					} else {
						makeFine.setText(getResources().getString(
								R.string.str_word_5));
					}
					makeFine.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (articleInfo.getFineState() == 0) {
								operateType = "makeFine";
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_6), true, true);
							} else {
								operateType = "makeFineCancel";
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_7), true, true);
							}
						}
					});
				} else {
					makeFine.setVisibility(View.GONE);
					fineView.setVisibility(View.GONE);
				}
				TextView makeTop = (TextView) popupWindow_view
						.findViewById(R.id.makeTop);
				View topView = popupWindow_view.findViewById(R.id.topView);
				if (EConsts.EXPERTFLAG) {
					makeTop.setVisibility(View.VISIBLE);
					topView.setVisibility(View.VISIBLE);
					if (articleInfo.getTopState() == 0) {
						makeTop.setText(getResources().getString(
								R.string.str_word_8));
					} else {
						makeTop.setText(getResources().getString(
								R.string.str_word_9));
					}
					makeTop.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (articleInfo.getTopState() == 0) {
								operateType = "makeTop";
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_10), true, true);
							} else {
								operateType = "makeTopCancel";
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_11), true, true);
							}
						}
					});
				} else {
					makeTop.setVisibility(View.GONE);
					topView.setVisibility(View.GONE);
				}
				TextView lock = (TextView) popupWindow_view
						.findViewById(R.id.lock);
				View lockView = popupWindow_view.findViewById(R.id.lockView);
				if (EConsts.EXPERTFLAG) {
					lock.setVisibility(View.VISIBLE);
					lockView.setVisibility(View.VISIBLE);
					if (articleInfo.getLockState() == 0) {
						lock.setText(getResources().getString(
								R.string.str_word_12));
					} else {
						lock.setText(getResources().getString(
								R.string.str_word_13));
					}
					lock.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (articleInfo.getLockState() == 0) {
								operateType = "lock";
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_14), true, true);
							} else {
								operateType = "unlock";
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_15), true, true);
							}
						}
					});
				} else {
					lock.setVisibility(View.GONE);
					lockView.setVisibility(View.GONE);
				}
				TextView visible = (TextView) popupWindow_view
						.findViewById(R.id.visible);
				View visibleView = popupWindow_view.findViewById(R.id.visibleView);
				// The visibility item also needs `themeType` equal to "1", besides the expert
				// flag.
				if (EConsts.EXPERTFLAG && themeType.equals("1")) {
					visible.setVisibility(View.VISIBLE);
					visibleView.setVisibility(View.VISIBLE);
					if (articleInfo.getPost_Enable() == 0) {
						visible.setText(getResources().getString(
								R.string.str_word_16));
					} else {
						visible.setText(getResources().getString(
								R.string.str_word_17));
					}
					visible.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (articleInfo.getPost_Enable() == 0) {
								// For the VIP type the visibility toggle becomes "cancelcontent"
								// or "setcontent". diglogConfirm sends those through setMempost
								// instead of updateArticle.
								if(type.equals(EConsts.VIP)){
									operateType = "cancelcontent";
								}else{
									operateType = "visible";
								}
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_18), true, true);
							} else {
								if(type.equals(EConsts.VIP)){
									operateType = "setcontent";
								}else{
									operateType = "invisible";
								}
								showDialog(EArticleDetailActivity.this,
										getResources().getString(R.string.tip),
										getResources().getString(R.string.str_word_19), true, true);
							}
						}
					});
				} else {
					visible.setVisibility(View.GONE);
					visibleView.setVisibility(View.GONE);
				}
				TextView del = (TextView) popupWindow_view
						.findViewById(R.id.del);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						operateType = "delete";
						// Delete has no expert check, so anyone who can open the popup sees it.
						showDialog(EArticleDetailActivity.this, getResources()
								.getString(R.string.tip),
								getResources().getString(R.string.str_word_20), true, true);
					}
				});
				TextView close = (TextView) popupWindow_view
						.findViewById(R.id.close);
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						view.setBackgroundResource(R.drawable.ico_write);
					}
				});
			} else {
				showToast(EArticleDetailActivity.this, getResources()
						.getString(R.string.networkerror), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Sends the request that matches `operateType`. The four checks test values that exclude each
	 * other, so at most one request is posted. With `operateType` empty, which is the state after
	 * any handled message, nothing is sent.
	 */
	public void diglogConfirm() {
		if (operateType.equals("makeFine") || operateType.equals("makeFineCancel") 
				|| operateType.equals("makeTop") || operateType.equals("makeTopCancel")
				|| operateType.equals("lock") || operateType.equals("unlock") 
				|| operateType.equals("visible") || operateType.equals("invisible")) {
			progress.setMessage(getResources().getString(
					R.string.progress_tip_9));
			progress.show();
			// Fine, top, lock and visibility changes all share updateArticle with the same
			// parameters; only "operate" tells them apart.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("postId", postId);
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("operate", operateType);
					map.put("expertId", expertId);
					flag = eParseData.updateArticle(map, type);
					if (flag.equals("10000")) {
						msg.what = EConsts.SUCCESS_OPERATOR;
					} else {
						msg.what = EConsts.FAIL;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}
		if (operateType.equals("setcontent") || operateType.equals("cancelcontent")) {
			progress.setMessage(getResources().getString(
					R.string.progress_tip_9));
			progress.show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					// This request sends the article author's user id, not the id of the current
					// user, and it sends no post id.
					map.put("userId", String.valueOf(articleInfo.getUserId()));
					map.put("operate", operateType);
					map.put("expertId", expertId);
					flag = eParseData.setMempost(map);
					if (flag.equals("10000")) {
						msg.what = EConsts.SUCCESS_OPERATOR;
					} else {
						msg.what = EConsts.FAIL;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}
		if (operateType.equals("addComment")) {
			progress.setMessage(getResources().getString(
					R.string.progress_tip_2));
			progress.show();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("postId", postId);
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("content", contentET.getText().toString().trim());
					// The comment's expert id and title come from the loaded article rather than
					// from the Intent extras.
					map.put("expertId", String.valueOf(articleInfo
							.getExpertId()));
					map.put("title", articleInfo.getTitle());
					flag = eParseData.addComment(type, map);
					if (flag.equals("10000")) {
						msg.what = 4105;
					} else {
						msg.what = EConsts.FAIL;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}
		if (operateType.equals("delete")) {
			progress.setMessage(getResources().getString(
					R.string.progress_tip_9));
			progress.show();
			// Delete also uses updateArticle, but on success it sends 4112 so the result code
			// reports a delete instead of an update.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("postId", postId);
					map.put("userId", EConsts.USERINFO.getData().getUserid());
					map.put("operate", operateType);
					map.put("expertId", expertId);
					flag = eParseData.updateArticle(map, type);
					if (flag.equals("10000")) {
						msg.what = 4112;
					} else {
						msg.what = EConsts.FAIL;
					}
					mUIHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Runs on the main looper, so every view change caused by worker results happens on the UI
	 * thread.
	 */
	class UIHandler extends Handler {

		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Clears the pending action first, so an operation already answered is not sent again
			// by a later confirm unless the user picks it again.
			operateType = "";
			switch (msg.what) {
			case 4097:
				progress.dismiss();
				articleInfo = (ArticleDetailInfo) msg.obj;
				if (articleInfo != null) {
					articleWV.setWebViewClient(new EWebViewClient());
					// Network images stay blocked until EWebViewClient.onPageFinished unblocks
					// them, so the text can show before the images load.
					articleWV.getSettings().setBlockNetworkImage(true);
					// A null base URL is used, so the HTML is loaded as given.
					articleWV.loadDataWithBaseURL(null, articleInfo.getContent(),
							"text/html", "utf-8", null);

					// Maps the stored text size to a WebView preset: 22 gives SMALLER, 30 NORMAL,
					// 40 LARGER, 52 LARGEST. Any other value leaves the size the WebView already
					// has.
					switch (EConsts.TEXTSIZE) {
					case 22:
						articleWV.getSettings().setTextSize(
								WebSettings.TextSize.SMALLER);
						break;
					case 30:
						articleWV.getSettings().setTextSize(
								WebSettings.TextSize.NORMAL);
						break;
					case 40:
						articleWV.getSettings().setTextSize(
								WebSettings.TextSize.LARGER);
						break;
					case 52:
						articleWV.getSettings().setTextSize(
								WebSettings.TextSize.LARGEST);
						break;
					}
					articleTitleTV.setText(articleInfo.getTitle());
					nickNameTV.setText(expertNick);
					publishTimeTV.setText(articleInfo.getPublishTime());
					visitNumTV.setText(String.valueOf(articleInfo
							.getVisitNum()));
					replyNumTV.setText(String.valueOf(articleInfo
							.getReplyNum()));
					// Stores the loaded count in the shared counter, which onStart and a posted
					// comment both update.
					EConsts.REPLYNUM = articleInfo.getReplyNum();
					numTV.setText(String.valueOf(articleInfo.getReplyNum()));
					// Each badge is turned on only when its state equals 1; nothing in this
					// handler hides it again.
					if (articleInfo.getFineState() == 1) {
						goodIV.setVisibility(View.VISIBLE);
					}
					if (articleInfo.getTopState() == 1) {
						topIV.setVisibility(View.VISIBLE);
					}
					if (articleInfo.getLockState() == 1) {
						lockIV.setVisibility(View.VISIBLE);
					}
					// Experts always see the operate button. Anyone else sees it only when their
					// user id string equals the article's userId converted with String.valueOf.
					if (!(EConsts.EXPERTFLAG)) {
						if (EConsts.EXPERTFLAG
								|| EConsts.USERINFO
										.getData()
										.getUserid()
										.equals(String.valueOf(articleInfo
												.getUserId()))) {
							operateIV.setVisibility(View.VISIBLE);
						} else {
							operateIV.setVisibility(View.GONE);
						}
					} else {
						operateIV.setVisibility(View.VISIBLE);
					}
					bidirSldingLayout.setContentLayoutParams();
				} else {
					showToast(EArticleDetailActivity.this, getResources()
							.getString(R.string.networkerror), Toast.LENGTH_SHORT);
				}
				break;
			case EConsts.FAIL:
				progress.dismiss();
				showToast(EArticleDetailActivity.this, getResources()
						.getString(R.string.error), Toast.LENGTH_SHORT);
				break;
			// The popup is dismissed here because these operations are only started from it. The
			// screen then finishes with RESULT_OK rather than showing the changed state itself.
			case EConsts.SUCCESS_OPERATOR:
				showToast(EArticleDetailActivity.this, getResources()
						.getString(R.string.success_update), Toast.LENGTH_SHORT);
				popupWindow.dismiss();
				progress.dismiss();
				setResult(RESULT_OK);
				finish();
				break;
			case 4105:
				contentET.setText("");
				progress.dismiss();
				showToast(EArticleDetailActivity.this, getResources()
						.getString(R.string.success_comment),
						Toast.LENGTH_SHORT);
				// Adds one to the counter locally instead of reloading the article, and shows the
				// new value in both reply labels.
				EConsts.REPLYNUM++;
				replyNumTV.setText(String.valueOf(EConsts.REPLYNUM));
				numTV.setText(String.valueOf(EConsts.REPLYNUM));
				break;
			case 4112:
				popupWindow.dismiss();
				progress.dismiss();
				showToast(EArticleDetailActivity.this, getResources()
						.getString(R.string.success_delete), Toast.LENGTH_SHORT);
				// Returns a delete-specific result code so the caller can tell a delete apart from
				// an update.
				setResult(EConsts.RESULT_ARTICLE_DETAIL_DELETE);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns JavaScript off at the start of each page load and lets images load again once the page
	 * is done. URL loading and error reporting use the default WebViewClient behavior.
	 */
	private class EWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			articleWV.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
