/*
 * Runs a screen for writing a post with a title, a body and optional pictures, and sends it to a
 * server. onCreate reads the author data from the launching intent, fills the header and picture
 * grid, and starts a background HandlerThread. Publishing checks both text fields and asks for
 * confirmation. diglogConfirm then builds a request URL that depends on type and posts the upload
 * to the background handler, which reports SUCCESS or FAIL to UIHandler on the main thread. The
 * grid's list is kept ending with an empty-string entry that is drawn as the add-picture tile.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomLinearLayout;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class EWriteArticleActivity extends EBaseActivity{
	private BidirSlidingLayout bidirSldingLayout;
	/**
	 * Raw screen X of the last down and up touches; their difference detects a rightward swipe of
	 * more than 100 pixels.
	 */
	private int downX,upX;
	private CustomLinearLayout centerLL;
	private GridView pictureGV;
	private ImageView headPicIV;
	private TextView expertNameTV;
	private String headPic,expertName,type,expertId;
    private LayoutInflater inflater;
    private EditText contentET,titleET;
    /**
     * allSelectPicPath holds every chosen image path plus the trailing "" placeholder;
     * selectPicPath holds only the latest batch returned by the gallery or camera.
     */
    private ArrayList<String> selectPicPath,allSelectPicPath;
    /**
     * Rebuilt on each confirmation from allSelectPicPath without the placeholder, then read by the
     * background upload task.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    private ProgressDialog progress;
    private EParseData eParseData;
    /**
     * The handler runs network work on this thread's looper, and mUIHandler carries the outcome
     * back to the main looper.
     */
    private HandlerThread thread;
    private Handler handler;
    private UIHandler mUIHandler; 
    /**
     * Set in diglogConfirm before the upload runnable is posted, which then reads it.
     */
    private String url;
    private GridBaseAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e_write_article);
    	initView();
    	eParseData = new EParseDataImpl();
    	headPic = super.getIntent().getStringExtra("headPic");
    	type = super.getIntent().getStringExtra("type");
    	expertId = super.getIntent().getStringExtra("expertId");
    	expertName = super.getIntent().getStringExtra("expertName");
    	selectPicPath = new ArrayList<String>();
    	allSelectPicPath = new ArrayList<String>();
    	// Starts the grid with just the add tile; diglogConfirm treats a size of 1 as no pictures
    	// chosen.
    	allSelectPicPath.add("");
    	inflater = LayoutInflater.from(this);
    	// A null or empty headPic, or one equal to "0", gets the default avatar.
    	if(headPic == null || headPic.equals("")||headPic.equals("0")){
    		headPicIV.setBackgroundResource(R.drawable.ico_default_head);
    	}else{
			// The cached file name is expertId, "_" and the last path segment of headPic; for
			// example, expertId "7" and headPic "a/b/x.jpg" load SAVE_PATH_HEAD + "7_x.jpg" with
			// size arguments 60, 60.
			headPicIV.setImageBitmap(EUtil.getLoaclBitmap(EConsts.SAVE_PATH_HEAD+expertId+"_"+headPic.substring(headPic.lastIndexOf("/")+1),60,60));
		}
    	expertNameTV.setText(expertName);
    	adapter = new GridBaseAdapter();
    	pictureGV.setAdapter(adapter);
		progress = new ProgressDialog(this);
		progress.setMessage(super.getResources().getString(R.string.progress_tip_3));
		// Not cancelable, so it stays up until UIHandler dismisses it after the upload finishes.
		progress.setCancelable(false);
		
    	// The thread must be started before getLooper is called, or no looper exists for the
    	// handler.
    	thread = new HandlerThread("EWriteArticleActivity");
    	thread.start();
    	handler = new Handler(thread.getLooper());
    	mUIHandler = new UIHandler(Looper.getMainLooper());
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Quitting the looper ends the background thread and drops any runnables still queued.
    	thread.quit();
    }
    
    private void initView(){
    	bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
    	contentET = (EditText) findViewById(R.id.contentET);
    	titleET = (EditText) findViewById(R.id.titleET);
    	pictureGV = (GridView) findViewById(R.id.pictureGV);
    	headPicIV = (ImageView) findViewById(R.id.headPicIV);
    	expertNameTV = (TextView) findViewById(R.id.expertNameTV);
    	centerLL = (CustomLinearLayout) findViewById(R.id.centerLL);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:   //获取手按下时X坐标值
            	downX = (int) event.getRawX();
                break;
                
            case MotionEvent.ACTION_MOVE:   
            	break;
            
            case MotionEvent.ACTION_UP:
            	upX = (int) event.getRawX(); 
            	
            	// With the menu hidden, the center layout is allowed to scroll again.
            	if(!bidirSldingLayout.isRightLayoutVisible()){
            		centerLL.setScrollable(true);
            	}else{
            		if(upX - downX > 100 && bidirSldingLayout.isRightLayoutVisible()){
                		bidirSldingLayout.scrollToContentFromRightMenu();
                		centerLL.setScrollable(true);
            		}else{
            			centerLL.setScrollable(false);
            		}
            	}
            	break;
        }
		return false;
	}

    public void onClick_back(View view) {
		this.finish();
	}
    
    /**
     * Toggles the right menu; the center layout stops scrolling while the menu is shown.
     */
    public void onClick_right(View view){
    	if(bidirSldingLayout.isRightLayoutVisible()){ 
    		bidirSldingLayout.scrollToContentFromRightMenu();
    		centerLL.setScrollable(true);
    	}else{   		
    		bidirSldingLayout.scrollToRightMenu();
    		centerLL.setScrollable(false);
    	}
    }
    
	public void onClick_menuRightBack(View view){
		if(bidirSldingLayout.isRightLayoutVisible()){ 
			bidirSldingLayout.scrollToContentFromRightMenu();
		}
	}
	
	/**
	 * While the menu is open, the first tap only closes it; otherwise the trimmed title and then
	 * the content must be non-empty before the confirmation dialog appears.
	 */
	public void onClick_publish(View view){
		if(bidirSldingLayout.isRightLayoutVisible()){ 
    		bidirSldingLayout.scrollToContentFromRightMenu();
    		centerLL.setScrollable(true);
    	}else{   
    		if(TextUtils.isEmpty(titleET.getText().toString().trim())){
    			super.showToast(EWriteArticleActivity.this, "请输入标题", Toast.LENGTH_SHORT);
    			return;
    		}
    		if(TextUtils.isEmpty(contentET.getText().toString().trim())){
    			super.showToast(EWriteArticleActivity.this, "请输入内容", Toast.LENGTH_SHORT);
    			return;
    		}
    		super.showDialog(EWriteArticleActivity.this, this.getResources().getString(R.string.tip),"是否发表?" , true,true);
    	}
	}
    
	@Override
	public void diglogConfirm(){//确认发表后提交
		progress.show();
		fileList.clear();
		// The loop stops before the last element, the placeholder; for example, ["a","b",""]
		// yields files a and b.
		if(allSelectPicPath.size() != 1){//判断是否选择的有图片，
			for (int i = 0; i< (allSelectPicPath.size()-1); i++) {
    			File file = new File(allSelectPicPath.get(i));
    			fileList.add(file);
			}
		}
		// The VIP request carries expertId and the user id, with title and content URL-encoded as
		// UTF-8 and topicId and ifNotice fixed at 1.
		if(type.equals(EConsts.VIP)){//用户点击发言（VIP专家）
			try {
				url = EConsts.VIP_ADDRESS+"/vapit/add?"+"expertId="+expertId+"&userID="+EConsts.USERINFO.getData().getUserid()+"&content="+URLEncoder.encode(contentET.getText().toString(), "utf-8")+"&title="+
	    			  URLEncoder.encode(titleET.getText().toString(), "utf-8")+"&topicId="+1+"&ifNotice="+1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(type.equals(EConsts.GOLD)){//用户点击发言（金牌专家）
			try {
				// A logged-in gold expert posts under their own user id, so expertId is left out.
				if(EConsts.EXPERTFLAG){//判断是否是金牌专家登录，如果是，将自己的id传入参数
					url = EConsts.EXPERT_ADDRESS+"/gold/add.html"+"?userID="+EConsts.USERINFO.getData().getUserid()+"&content="+URLEncoder.encode(contentET.getText().toString(), "utf-8")+"&title="+
		    			  URLEncoder.encode(titleET.getText().toString(), "utf-8")+"&topicId="+1+"&ifNotice="+1;
				}else{//如果是普通用户，传入所点击的专家的id
					url = EConsts.EXPERT_ADDRESS+"/gold/add.html"+"?expertId="+expertId+"&userID="+EConsts.USERINFO.getData().getUserid()+"&content="+URLEncoder.encode(contentET.getText().toString(), "utf-8")+"&title="+
		    			  URLEncoder.encode(titleET.getText().toString(), "utf-8")+"&topicId="+1+"&ifNotice="+1;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The network call runs on the background looper so the main thread is not blocked.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
        		Message msg = new Message(); 
				try {
					// Passes type, url, "upload", the file list, null and the charset, then parses
					// the reply as JSON; a flag of "10000" means success.
					String jsonData = eParseData.addPersonDynamic(type, url, "upload",fileList, null,"utf-8");
					JSONObject json = new JSONObject(jsonData);
	    			String flag = json.getString("flag");
	    			if(flag.equals("10000")){
	    				msg.what = EConsts.SUCCESS;
	    			}else{
	    				msg.what = EConsts.FAIL;
	    			}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = EConsts.FAIL; 
				}
				mUIHandler.sendMessage(msg); 
			}
		});
	}
	
    /**
     * Bound to the main looper, so its messages can update views and finish the activity.
     */
    class UIHandler extends Handler {    //消息处理  
        public UIHandler(Looper looper) {  
            super(looper);  
        }  
        @Override  
        public void handleMessage(Message msg) {  
        	// The progress dialog is dismissed for both outcomes before the result is shown.
        	progress.dismiss();
            switch (msg.what) {  
               case EConsts.SUCCESS:
            	   showToast(EWriteArticleActivity.this, "发表成功", Toast.LENGTH_SHORT);
            	   // RESULT_OK tells the launching screen that a post was published.
            	   EWriteArticleActivity.this.setResult(RESULT_OK);
            	   finish();
            	   break;
               case EConsts.FAIL:
            	   showToast(EWriteArticleActivity.this, "发帖失败", Toast.LENGTH_SHORT);
            	   break;
            }  
        }  
    }
    
    /**
     * Backs the picture grid with allSelectPicPath; isEnabled returns false, so taps are handled
     * only by the listeners set on each item's image views.
     */
    class GridBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return allSelectPicPath.size();
		}
		@Override
		public Object getItem(int position) {
			return allSelectPicPath.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {//GridView item的实现
			// Reuses recycled item views through the holder stored in the view's tag.
			Write_ViewHolder holder = null;
			if(view == null){
				view = inflater.inflate(R.layout.e_write_article_item, null);
				holder = new Write_ViewHolder();
				holder.iv1 = (ImageView) view.findViewById(R.id.iv1);
				holder.iv2 = (ImageView) view.findViewById(R.id.iv2);
				view.setTag(holder);
			}else{
				holder = (Write_ViewHolder) view.getTag();
			}
			
			// The placeholder shows the add icon, hides the delete icon and opens the picture
			// chooser popup.
			if(allSelectPicPath.get(position).toString().equals("")){//当在界面上显示多张图片时，在这多张图片后面显示一张"+"图标的图片
				holder.iv1.setImageResource(R.drawable.ico_addpicture);
				holder.iv2.setVisibility(View.GONE);
				holder.iv1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPicturePopupWindow();
					}
				});
			}else{//显示上传的图
				// A real path shows a 50x50 thumbnail; the add listener is cleared because a
				// recycled view may still carry it, and the delete icon removes this entry and
				// refreshes the grid.
				holder.iv1.setImageBitmap(EUtil.getLoaclBitmap(allSelectPicPath.get(position).toString(),50,50));
				holder.iv1.setOnClickListener(null);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						allSelectPicPath.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}
    }
    
    static class Write_ViewHolder{
		ImageView iv1,iv2;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The gallery result carries the chosen paths as a string list extra named
    	// "selectPicPath".
    	if(requestCode == EConsts.REQUESTCODE_PICTURE && resultCode == RESULT_OK && data !=null){//如果是图库位图返回，得到从图库位图界面传来的值
            super.getPopupWindow().dismiss();
            selectPicPath = data.getStringArrayListExtra("selectPicPath");
            allSelectPicPath.addAll(selectPicPath);
            // Moves the placeholder back to the end; for example, ["a",""] plus ["b","c"] becomes
            // ["a","","b","c"], then ["a","b","c"], then ["a","b","c",""].
            for (int i = 0; i < allSelectPicPath.size(); i++) {//查找界面上显示的图片中是否存在""
				if(allSelectPicPath.get(i).equals("")){//如果存在，则删除数据列表中的""
					allSelectPicPath.remove(i);
				}
			}
            allSelectPicPath.add("");//在图片中重新加入""
            adapter.notifyDataSetChanged();//更新适配器
    	}else if(requestCode == EConsts.REQUESTCODE_PHOTO && resultCode == RESULT_OK){//如果是拍照返回，得到从拍照界面传来的值
    		    super.getPopupWindow().dismiss();
	            String[] proj = {MediaStore.Images.Media.DATA};
	            Cursor actualimagecursor = managedQuery(super.getImageFilePath(), proj, null, null, null);
	            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            actualimagecursor.moveToFirst();
	            String img_path = actualimagecursor.getString(actual_image_column_index);
	            // The single photo path replaces the latest batch, then goes through the same
	            // placeholder reordering as gallery results.
	            selectPicPath.clear();
	            selectPicPath.add(img_path);
	            allSelectPicPath.addAll(selectPicPath);
	            for (int i = 0; i < allSelectPicPath.size(); i++) {//查找界面上显示的图片中是否存在""
					if(allSelectPicPath.get(i).equals("")){//如果存在，则删除数据列表中的""
						allSelectPicPath.remove(i);
					}
				}
	            allSelectPicPath.add("");//在图片中重新加入""
	            adapter.notifyDataSetChanged();
    	}
    }
}
