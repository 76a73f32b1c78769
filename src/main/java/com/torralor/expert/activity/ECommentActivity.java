/*
 * Shows the comment list for one post and lets the user publish a new comment. Every network call
 * runs on a private HandlerThread through `handler`, and each result goes back as a Message to
 * UIHandler on the main looper. The message's what code picks the branch: 0 is a first or full
 * load, 1 a refresh, 2 a load-more, and SUCCESS_COMMENT or FAIL_COMMENT end a publish. pageNumber,
 * commentList and commentCount are shared by these branches, so a refresh, a load-more or a
 * publish changes what the next one requests. onCreate builds the thread and both handlers before
 * getLoadData posts the first request.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.adapter.CommentBaseAdapter;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.CommentInfo;
import com.torralor.expert.util.EConsts;

import java.util.HashMap;
import java.util.LinkedList;

public class ECommentActivity extends EBaseActivity {

	private PullDownView mPullDownView;
	
	/**
	 * Worker thread for every request in this screen; onDestroy quits it.
	 */
	private HandlerThread thread;
	
	private Handler handler;
	
	private UIHandler mUIHandler;
	
	private EParseData eParseData;
	
	private ListView commentLV;
	
	private CommentBaseAdapter commentAdapter;
	
	private EditText contentET;
	
	/**
	 * The list the adapter is built on. A refresh clears and refills this same object, and a
	 * load-more appends to it, so notifyDataSetChanged is enough to show either change.
	 */
	private LinkedList<CommentInfo> commentList;
	
	private ProgressDialog progress;
	
	private String postId;
	
	private String groupId;
	
	private String articleTitle;
	
	private String type;
	
	private String flag = "";
	
	private TextView numTV;
	
	/**
	 * Starts at 1. Only load-more raises it, and the publish reload uses it to size its single
	 * request.
	 */
	private int pageNumber = 1;
	
	/**
	 * Number of rows currently held, set after each result and raised by one after a publish.
	 */
	private int commentCount = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_comment);
		progress = new ProgressDialog(this);
		postId = getIntent().getStringExtra("postId");
		groupId = getIntent().getStringExtra("groupId");
		articleTitle = getIntent().getStringExtra("articleTitle");
		type = getIntent().getStringExtra("type");
		mPullDownView = (PullDownView)findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Before any row was shown there is no adapter to refresh: load as the first time.
						sendMessageForWhat(EConsts.PAGESIZE, EConsts.PAGENUMBER, commentAdapter == null ? 0 : 1);
					}
				});						
			}
			
			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {					
						// The counter is advanced on the worker thread before the request. A
						// failed load-more takes it back by one; a refresh result sets it back
						// to 1.
						pageNumber++;	
						sendMessageForWhat(EConsts.PAGESIZE, String.valueOf(pageNumber), 2);
					}
				});					
			}
		});
		eParseData = new EParseDataImpl();
		contentET = (EditText)findViewById(R.id.contentET);
		numTV = (TextView)findViewById(R.id.numTV);
		// numTV shows the shared counter EConsts.REPLYNUM, which a successful publish raises by
		// one.
		numTV.setText(String.valueOf(EConsts.REPLYNUM));
		thread = new HandlerThread("ECommentActivity");
		thread.start();
		handler = new Handler(thread.getLooper());
		// The UI handler is bound to the main looper so that handleMessage may touch views even
		// though every sender runs on the worker thread.
		mUIHandler = new UIHandler(Looper.getMainLooper());		
		getLoadData(EConsts.PAGESIZE, EConsts.PAGENUMBER);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		thread.quit();
	}
	
	public void onClick_back(View v){
		finish();
	}
	
	public void onClick_publish(View v){
		// Text that is empty after trimming only shows a toast. Any other text opens the
		// confirmation dialog.
		if(TextUtils.isEmpty(contentET.getText().toString().trim())){
			showToast(this, getResources().getString(R.string.str_word_2), 0);
		}else{		
			showDialog(this, getResources().getString(R.string.tip), getResources().getString(R.string.str_word_3), true, true);	
		}
	}
	
	@Override
	public void diglogConfirm(){
		progress.setMessage(getResources().getString(R.string.progress_tip_2));
		// The dialog cannot be cancelled, so it stays up until UIHandler dismisses it in case
		// SUCCESS_COMMENT or FAIL_COMMENT.
		progress.setCancelable(false);
		progress.show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread. The trimmed text of the input field is sent together
				// with the post, user, expert and title values.
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("postId", postId);
				map.put("userId", EConsts.USERINFO.getData().getUserid());
				map.put("content", contentET.getText().toString().trim());
				map.put("expertId", groupId);
				map.put("title", articleTitle);
				flag = eParseData.addComment(type,map);
				Message msg = new Message();
				// Only the exact flag "10000" counts as success. Any other returned value posts
				// FAIL_COMMENT.
				if(flag.equals("10000")){ 
					msg.what = EConsts.SUCCESS_COMMENT;
				}else{
					msg.what = EConsts.FAIL_COMMENT;
				}
				mUIHandler.sendMessage(msg);
				
			}
		});
	}
	
	/**
	 * Posts a what-0 load. It is used for the first load and again after a successful publish.
	 */
	private void getLoadData(final String pageSize, final String pageNumber){
		handler.post(new Runnable() {
			@Override
			public void run() {				
				sendMessageForWhat(pageSize, pageNumber, 0);			
			}
		});
	}
	
	/**
	 * Runs on the worker thread. A page size or page number given as "" is left out of the request
	 * map. The result list, or null, becomes msg.obj, and UIHandler treats null as a network
	 * error.
	 */
	private void sendMessageForWhat(String pageSize, String pageNumber, int what){
		HashMap<String,String> map = new HashMap<String,String>();
		if(!pageSize.equals("")){
			map.put("pageSize", pageSize);
		}
		if(!pageNumber.equals("")){
			map.put("pageNumber", pageNumber);
		}
		map.put("postId", postId);
		map.put("userId", EConsts.USERINFO.getData().getUserid());
		map.put("groupId", groupId);
		Message msg = new Message();
		msg.what = what;
		msg.obj = eParseData.getCommentList(type,map);
		mUIHandler.sendMessage(msg);
	}
	
	class UIHandler extends Handler {

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each non-empty result builds a new adapter over the returned list and replaces the
			// earlier one, so a reload after publishing replaces every shown row.
			case 0:
				if(msg.obj != null){					
					if(((LinkedList)msg.obj).size() == 0){
						mPullDownView.notifyDidDataLoad(true);
						commentCount = 0;
					}else{	
						commentLV = mPullDownView.getListView();
						commentList = (LinkedList<CommentInfo>)msg.obj;
						commentAdapter = new CommentBaseAdapter(commentList, ECommentActivity.this, 
								postId, groupId, articleTitle, type, numTV);
						commentLV.setAdapter(commentAdapter);
						mPullDownView.enableAutoFetchMore(true, 0);
						// false is passed when the row count is an exact multiple of PAGESIZE, and
						// true otherwise. With PAGESIZE 10, 20 rows pass false and 15 rows pass
						// true.
						if(commentList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0){
							mPullDownView.notifyDidDataLoad(false);
						}else{
							mPullDownView.notifyDidDataLoad(true);
						}
						commentCount = commentList.size();
					}
					numTV.setText(String.valueOf(EConsts.REPLYNUM));
				}else{
					showToast(ECommentActivity.this, getResources().getString(R.string.networkerror),0);
				}
				break;
			case 1://刷新
				if(msg.obj != null){					
					if(((LinkedList)msg.obj).size() == 0){
						mPullDownView.notifyDidRefresh(true);
						commentCount = 0;
					}else{
						showToast(ECommentActivity.this, "刷新成功",0);
						// The list is emptied and refilled in place because the existing adapter
						// still holds this object.
						commentList.clear();	
						commentList.addAll((LinkedList<CommentInfo>)msg.obj);
						commentAdapter.notifyDataSetChanged();
						if(commentList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0){
							mPullDownView.notifyDidRefresh(false);
						}else{
							mPullDownView.notifyDidRefresh(true);
						}	
						commentCount = commentList.size();
					}
				}else{
					showToast(ECommentActivity.this, getResources().getString(R.string.networkerror),0);
					mPullDownView.notifyDidRefresh(false);
				}
				pageNumber = 1;
				break;
			case 2:
				if(msg.obj != null){					
					if(((LinkedList)msg.obj).size() == 0){
						mPullDownView.notifyDidLoadMore(true);
					}else{
						commentList.addAll((LinkedList<CommentInfo>)msg.obj);
						commentAdapter.notifyDataSetChanged();
						// Here the test uses only the size of the page just received, not the
						// whole list. With PAGESIZE 10, a page of 10 passes false and a page of 4
						// passes true.
						if(((LinkedList)msg.obj).size() % Integer.valueOf(EConsts.PAGESIZE) == 0){
							mPullDownView.notifyDidLoadMore(false);
						}else{
							mPullDownView.notifyDidLoadMore(true);
						}
						commentCount = commentList.size();
					}
				}else{
					showToast(ECommentActivity.this, getResources().getString(R.string.networkerror),0);
					pageNumber--;
					mPullDownView.notifyDidLoadMore(false);
				}
				break;
			case EConsts.SUCCESS_COMMENT://发表评论成功
				contentET.setText("");
				progress.dismiss();
				showToast(ECommentActivity.this, getResources().getString(R.string.success_comment), 0);
				// Both counters are raised locally instead of being read back from the server.
				commentCount = commentCount + 1;
				EConsts.REPLYNUM = EConsts.REPLYNUM + 1;
				// The list is reloaded from the first page with a page size of all the pages
				// loaded so far, so the new comment and the rows already shown arrive in one
				// request and load-more goes on after them. For example, 2 pages give pageSize 20.
				getLoadData(String.valueOf(Integer.valueOf(EConsts.PAGESIZE) * pageNumber), EConsts.PAGENUMBER);
				break;
			case EConsts.FAIL_COMMENT://发表评论失败
				progress.dismiss();
				showToast(ECommentActivity.this, getResources().getString(R.string.error), 0);
				break;
			}
		}
	}
	
}
