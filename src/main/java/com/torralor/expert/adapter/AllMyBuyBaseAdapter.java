/*
 * Shows the experts the user has bought as a flat list. Each row shows an avatar, nickname, expert
 * name, a live marker, an expiry date and a buy button. The avatar is looked up as a cached file
 * under EConsts.SAVE_PATH_HEAD; if the file exists it is decoded at 60x60, and if not, HeadThread
 * is started to fetch it into that path for the row's ImageView. The buy button starts
 * EBuyActivity with the item's groupId, type and headPic.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.activity.EBuyActivity;
import com.torralor.expert.model.ExpertInfo;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.List;

public class AllMyBuyBaseAdapter extends BaseAdapter {

    /**
     * One ExpertInfo per row, indexed by list position.
     */
    private List<ExpertInfo> list;
    private LayoutInflater inflater;
    private Context context;
    public AllMyBuyBaseAdapter(List<ExpertInfo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        AllMyBuyExpert_ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_buy_item, null);
            holder = new AllMyBuyExpert_ViewHolder();
            holder.liveLL = (LinearLayout) convertView.findViewById(R.id.liveLL);
            holder.headPicIV = (ImageView) convertView.findViewById(R.id.headPicIV);
            holder.nickNameTV = (TextView) convertView.findViewById(R.id.nickNameTV);
            holder.groupNameTV = (TextView) convertView.findViewById(R.id.groupNameTV);
            holder.expireTimeTV = (TextView) convertView.findViewById(R.id.expireTimeTV);
            holder.buyBtn = (Button) convertView.findViewById(R.id.buyBtn);
            convertView.setTag(holder);
        } else {
            holder = (AllMyBuyExpert_ViewHolder) convertView.getTag();
        }
        final ExpertInfo info = (ExpertInfo) getItem(position);
        String img_url = info.getHeadPic();

        // A headPic that is null, empty or the string "0" counts as no avatar and takes the
        // default branch below.
        if (img_url != null && !img_url.equals("") && !img_url.equals("0")) {
            // Clears any default-avatar background left on a recycled view by the no-avatar
            // branch, so it doesn't show behind the real image.
            holder.headPicIV.setBackgroundResource(0);
            // The cache name is the groupId plus the URL's last path segment: groupId 12 with
            // ".../a/b.png" gives "12_b.png". With no slash, lastIndexOf returns -1, so the whole
            // URL is used.
            String fileName = info.getGroupId() + "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
            String img_path = EConsts.SAVE_PATH_HEAD + fileName;
            // 标记这一行要显示的头像，HeadThread只在标记仍相同时显示下载结果
            holder.headPicIV.setTag(img_path);
            File imgFile = new File(img_path);
            if (imgFile.exists()) {
                // The same 60x60 size is passed to the local decode and to HeadThread, so cached
                // and downloaded avatars match.
                holder.headPicIV.setImageBitmap(EUtil.getLoaclBitmap(img_path, 60, 60));
            } else {
                // 下载完成前先显示默认头像，不留复用行的旧图
                holder.headPicIV.setImageResource(R.drawable.ico_default_head);
                new HeadThread(img_url, img_path, holder.headPicIV, 60, 60).start();
            }
        } else {
            // With no avatar, the default picture is set as the background and the bitmap is
            // cleared so no earlier image covers it.
            holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
            holder.headPicIV.setImageBitmap(null);
            // 标记为无头像：旧行晚到的下载不再显示到这一行
            holder.headPicIV.setTag("");
        }
        holder.nickNameTV.setText(info.getNickName());
        holder.groupNameTV.setText(info.getExpertName());
        // Only isPlay equal to 1 shows the live marker; any other value hides it, which also
        // resets recycled rows.
        if (info.getIsPlay() == 1) {
            holder.liveLL.setVisibility(View.VISIBLE);
        } else {
            holder.liveLL.setVisibility(View.GONE);
        }
        if (info.getExpireTime() != null) {
            // Keeps the first ten characters of the expire time string; a non-null value must be
            // at least ten characters long.
            holder.expireTimeTV.setText("到期时间为:" + info.getExpireTime().substring(0, 10));
        } else {
            // 复用的行不留上一位专家的到期时间
            holder.expireTimeTV.setText("");
        }
        // A fresh listener is set on each bind so the captured info matches the row's current
        // item.
        holder.buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("groupId", String.valueOf(info.getGroupId()));
                // The type comes from each item, not from the adapter.
                intent.putExtra("type", info.getType());
                // Passes the remote headPic URL, not the cached file path.
                intent.putExtra("headPic", info.getHeadPic());
                intent.setClass(context, EBuyActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class AllMyBuyExpert_ViewHolder {
        LinearLayout liveLL;
        TextView nickNameTV, groupNameTV, expireTimeTV;
        ImageView headPicIV;
        Button buyBtn;
    }
}
