/*
 * Lays out experts as a grid with up to three per list row. Each entry of the outer list is one
 * row, and getView binds that row's ExpertInfo entries into the cells tv1, tv2 and tv3 by index.
 * Rows alternate between two backgrounds by position. Each filled cell gets its own click
 * listener, which starts EExpertDetailActivity with the adapter's type and that expert's groupId;
 * the rows themselves are disabled.
 */
package com.torralor.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.activity.EExpertDetailActivity;
import com.torralor.expert.model.ExpertInfo;

import java.util.List;

public class AllBaseAdapter extends BaseAdapter {
    /**
     * The outer index is the display row; the inner list holds that row's experts in cell order,
     * so inner index 0 goes to tv1 and index 2 goes to tv3.
     */
    private List<List<ExpertInfo>> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Passed unchanged as the "type" extra to every detail screen this adapter opens.
     */
    private String type;

    public AllBaseAdapter(List<List<ExpertInfo>> list, Context context,
            String type) {
        this.list = list;
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts rows, not experts: an outer list holding three inner lists gives 3.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole inner list for the row, not a single ExpertInfo.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling every row keeps list-level item clicks from firing, so the cell listeners set
        // in getView are the only click path.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        All_ViewHolder holder;
        // findViewById runs only when a new row is inflated; recycled rows get their cells back
        // from the holder stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_vip_all_item, null);
            holder = new All_ViewHolder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            convertView.setTag(holder);
        } else {
            holder = (All_ViewHolder) convertView.getTag();
        }
        // Positions 0, 2 and 4 get the blue background, and 1 and 3 get grey. The background is
        // set on every bind because a recycled view may carry the other colour.
        if (position % 2 == 0) {
            holder.tv1.setBackgroundResource(R.drawable.bg_former_blue);
            holder.tv2.setBackgroundResource(R.drawable.bg_former_blue);
            holder.tv3.setBackgroundResource(R.drawable.bg_former_blue);
        } else {
            holder.tv1.setBackgroundResource(R.drawable.bg_former_grey);
            holder.tv2.setBackgroundResource(R.drawable.bg_former_grey);
            holder.tv3.setBackgroundResource(R.drawable.bg_former_grey);
        }
        // A short row leaves its unused cells empty and without a listener, also in a recycled
        // view that showed a full row.
        holder.tv2.setText("");
        holder.tv2.setOnClickListener(null);
        holder.tv3.setText("");
        holder.tv3.setOnClickListener(null);
        // Cases fall through so that every filled cell of the row gets bound
        switch (list.get(position).size()) {
        case 3:
            final ExpertInfo info3 = list.get(position).get(2);
            holder.tv3.setText(info3.getNickName());
            // Each listener captures its own final ExpertInfo, and a rebind replaces it, so a
            // click always opens the expert shown at that moment.
            holder.tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EExpertDetailActivity.class);
                    intent.putExtra("type", type);
                    // The numeric groupId is sent as a String extra.
                    intent.putExtra("groupId", String.valueOf(info3.getGroupId()));
                    context.startActivity(intent);
                }
            });
        case 2:
            final ExpertInfo info2 = list.get(position).get(1);
            holder.tv2.setText(list.get(position).get(1).getNickName());
            holder.tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EExpertDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("groupId", String.valueOf(info2.getGroupId()));
                    context.startActivity(intent);
                }
            });
        case 1:
            final ExpertInfo info1 = list.get(position).get(0);
            holder.tv1.setText(list.get(position).get(0).getNickName());
            holder.tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EExpertDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("groupId", String.valueOf(info1.getGroupId()));
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    static class All_ViewHolder {
        TextView tv1, tv2, tv3;
    }
}
