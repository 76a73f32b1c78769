/*
 * Shows the experts the user created as a plain list of avatar, nickname and expert name, with no
 * click handling. getView reuses rows through a view holder. The avatar is resolved as a cached
 * file under EConsts.SAVE_PATH_HEAD, named from the groupId and the URL's last segment. The file
 * is decoded at 60x60 when it exists; otherwise HeadThread is started with the URL, the target
 * path and the row's ImageView.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.model.ExpertInfo;
import com.torralor.expert.thread.HeadThread;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.io.File;
import java.util.List;

public class AllMyCreateBaseAdapter extends BaseAdapter {

    private List<ExpertInfo> list;
    private LayoutInflater inflater;
    private Context context;

    public AllMyCreateBaseAdapter(List<ExpertInfo> list, Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        AllMyCreateExpert_ViewHolder holder;
        // Views are looked up only for newly inflated rows; recycled rows read their holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_allmycreate_item, null);
            holder = new AllMyCreateExpert_ViewHolder();
            holder.headPicIV = (ImageView) convertView.findViewById(R.id.headPicIV);
            holder.nickNameTV = (TextView) convertView.findViewById(R.id.nickNameTV);
            holder.groupNameTV = (TextView) convertView.findViewById(R.id.groupNameTV);
            convertView.setTag(holder);
        } else {
            holder = (AllMyCreateExpert_ViewHolder) convertView.getTag();
        }
        ExpertInfo info = (ExpertInfo) getItem(position);
        String img_url = info.getHeadPic();
        // A headPic that is null, empty or "0" is treated as no avatar.
        if (img_url != null && !img_url.equals("") && !img_url.equals("0")) {
            // Clears the default background that the no-avatar branch may have left on a recycled
            // row.
            holder.headPicIV.setBackgroundResource(0);
            // For example, groupId 7 and URL ".../x/p.jpg" give "7_p.jpg"; a URL without a slash
            // is used whole.
            String fileName = info.getGroupId() + "_" + img_url.substring(img_url.lastIndexOf("/") + 1);
            String img_path = EConsts.SAVE_PATH_HEAD + fileName;
            File imgFile = new File(img_path);
            // A cached file is decoded at 60x60; otherwise HeadThread receives the same size, path
            // and view to fill in later.
            if (imgFile.exists()) {
                holder.headPicIV.setImageBitmap(EUtil.getLoaclBitmap(img_path, 60, 60));
            } else {
                new HeadThread(img_url, img_path, holder.headPicIV, 60, 60).start();
            }
        } else {
            // The default avatar goes into the background, and the bitmap is cleared so nothing
            // covers it.
            holder.headPicIV.setBackgroundResource(R.drawable.ico_default_head);
            holder.headPicIV.setImageBitmap(null);
        }

        holder.nickNameTV.setText(info.getNickName());
        holder.groupNameTV.setText(info.getExpertName());
        return convertView;
    }

    static class AllMyCreateExpert_ViewHolder {
        TextView nickNameTV, groupNameTV;
        ImageView headPicIV;
    }
}
