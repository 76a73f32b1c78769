/*
 * Lets the user pick pictures from a list of paths passed in the launching intent and returns the
 * chosen paths to the caller. The paths are shown as a grid of thumbnails with a selection marker.
 * Each path becomes a PictureInfo, and tapping a thumbnail updates both its isSelect flag and
 * posPic, the list of selected grid positions in tap order. The confirm button maps posPic back to
 * paths and opens ShowImageActivity to preview them. onActivityResult then passes the outcome of
 * that preview back through setResult.
 */
package com.torralor.expert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.model.PictureInfo;
import com.torralor.expert.showImage.ShowImageActivity;
import com.torralor.expert.thread.PictureThread;

import java.util.ArrayList;

/**
 * 已传图片的排列方式
 *
 */
public class EPictureActivity extends EBaseActivity {
    //已传图片
    private ArrayList<PictureInfo> pictureList;
    // btn
    private Button confirmBtn;
    // gridview
    private GridView pictureGV;
    // ListAdapter
    private GridBaseAdapter adapter;
    //inflater
    private LayoutInflater inflater;
    // 图片路径
    private ArrayList<String> picPath;
    //选择图片路径
    private ArrayList<String> selectPicPath = new ArrayList<String>();
    //选择图片的位置
    private ArrayList<Integer> posPic;
    // 图片个数
    private TextView pictureNumTV;

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e_picture);

        //图片个数
        pictureNumTV = (TextView) findViewById(R.id.pictureNumTV);
        // Shows 0 at start, since selectPicPath is still empty; afterwards the count is taken from
        // posPic.
        pictureNumTV.setText(String.valueOf(selectPicPath.size()));
        // grid view
        pictureGV = (GridView) findViewById(R.id.pictureGV);
        //确定
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        //inflater
        inflater = LayoutInflater.from(EPictureActivity.this);

        // The intent must carry picPath. Its order defines the grid positions that posPic indexes
        // into.
        picPath = getIntent().getStringArrayListExtra("picPath");
        posPic = new ArrayList<Integer>();
        if (null == pictureList) {
            pictureList = new ArrayList<PictureInfo>();
        } else {
            pictureList.clear();
        }
        // Every picture starts unselected; isSelect uses 0 for unselected and 1 for selected.
        for (int i = 0, size = picPath.size(); i < size; i++) {
            PictureInfo mPictureInfo = new PictureInfo();
            mPictureInfo.setPicPath(picPath.get(i));
            mPictureInfo.setIsSelect(0);
            pictureList.add(mPictureInfo);
        }
        adapter = new GridBaseAdapter();
        pictureGV.setAdapter(adapter);

        //确定按钮
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posPic.size() == 0) {
                    showToast(EPictureActivity.this, "请选择要上传的图片", Toast.LENGTH_SHORT);
                } else {
                    // Rebuilt from scratch on each confirm, so it follows the current selection in
                    // tap order. For example, tapping positions 4 then 1 yields the paths at
                    // picPath[4] and picPath[1], in that order.
                    selectPicPath.clear();
                    for (int i = 0, size = posPic.size(); i < size; i++) {
                        selectPicPath.add(picPath.get(posPic.get(i)));
                    }
                    // 预览所选图片
                    Intent intent = new Intent();
                    intent.setClass(EPictureActivity.this,
                            ShowImageActivity.class);
                    intent.putStringArrayListExtra("picPath", selectPicPath);
                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    // 初始化GridView（Adapter）
    class GridBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object getItem(int position) {
            return pictureList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false keeps the cells from acting as clickable items, so selection happens
            // only through the click listener on iv1.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Picture_ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.e_picture_item, null);
                holder = new Picture_ViewHolder();
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
                convertView.setTag(holder);
            } else {
                holder = (Picture_ViewHolder) convertView.getTag();
            }

            /**
             * 读取图片
             *
             */
            PictureThread mPictureThread = new PictureThread(pictureList
                    .get(position).getPicPath(), holder.iv1, 50, 50);
            // A new PictureThread is started on every getView call, recycled cells included, to
            // load this position's image into iv1.
            mPictureThread.start();

            //单击选择图片
            holder.iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.iv2.getVisibility() == View.GONE) {
                        holder.iv2.setVisibility(View.VISIBLE);
                        pictureList.get(position).setIsSelect(1);
                        posPic.add(position);
                        pictureNumTV.setText(String.valueOf(posPic.size()));
                    } else {
                        holder.iv2.setVisibility(View.GONE);
                        pictureList.get(position).setIsSelect(0);
                        // The cast makes remove match by value rather than by index. With posPic
                        // [3, 0], deselecting position 0 removes the value 0 and leaves [3],
                        // whereas remove(0) would drop the 3.
                        posPic.remove((Integer) position);
                        pictureNumTV.setText(String.valueOf(posPic.size()));
                    }
                }
            });
            // Restores the marker from the model, because a recycled cell may still show the
            // previous position's state.
            if (pictureList.get(position).getIsSelect() == 0) {
                holder.iv2.setVisibility(View.GONE);
            } else {
                holder.iv2.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    // 返回
    public void onClick_back(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled. RESULT_OK returns the confirmed paths, while result code
        // 1 from the preview returns an empty list with result code 1; in both cases this activity
        // finishes.
        Intent intent = this.getIntent();
        // 重新确定确认返回
        if (requestCode == 0
                && resultCode == Activity.RESULT_OK
                && null != intent) {
            Intent intent_NewData = new Intent();
            intent_NewData.putStringArrayListExtra("selectPicPath", selectPicPath);
            this.setResult(Activity.RESULT_OK, intent_NewData);
            finish();
        }
        // 取消图片
        if (requestCode == 0
                && resultCode == 1
                && null != intent) {
            Intent intent_NewData = new Intent();
            selectPicPath = new ArrayList<String>();
            intent_NewData.putStringArrayListExtra("selectPicPath", selectPicPath);
            this.setResult(1, intent_NewData);
            finish();
        }
    }

    /**
     * 用于呈现GridView中的子视图
     *
     */
    static class Picture_ViewHolder {
        private ImageView iv1;
        private ImageView iv2;
    }
}
