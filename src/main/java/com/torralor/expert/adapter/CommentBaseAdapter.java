/*
 * Lists the replies to one post. Each row shows author, time and content, with content over 48
 * characters collapsed behind a toggle, and the current user's own replies get edit and delete
 * controls. Each confirmed edit or delete starts its own HandlerThread, calls EParseData there,
 * and sends the result as a Message to UIHandler. UIHandler uses the shared operate field to
 * choose its toast, and after a delete it removes the row and copies EConsts.REPLYNUM into numTV.
 * Expanded and editing states live on each CommentInfo as moreFlag and editFlag, so recycled rows
 * redraw them correctly.
 */
package com.torralor.expert.adapter;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.CommentInfo;
import com.torralor.expert.util.EConsts;

import java.util.HashMap;
import java.util.LinkedList;

public class CommentBaseAdapter extends BaseAdapter {
    /**
     * A LinkedList of replies; UIHandler removes a deleted reply from it with remove(Object),
     * which drops the first element equal to the one carried in the message.
     */
    private LinkedList<CommentInfo> list;
    /**
     * Counter view owned by the caller; it is rewritten from EConsts.REPLYNUM after each
     * successful delete.
     */
    private TextView numTV;
    /**
     * operate is set to "edit" or "delete" on the background thread just before the request, and
     * UIHandler reads it later, so it reflects the most recently started request.
     */
    private String type, operate;
    private String postId, groupId, articleTitle;
    /**
     * Holds the raw result string of the latest edit or delete request.
     */
    private String flag = "";
    private LayoutInflater inflater;
    private UIHandler mUIHandler;
    private EParseData eParseData;
    private Context context;

    public CommentBaseAdapter(LinkedList<CommentInfo> list, Context context, String postId, String groupId, String articleTitle, String type, TextView numTV) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.postId = postId;
        this.groupId = groupId;
        this.articleTitle = articleTitle;
        this.numTV = numTV;
        inflater = LayoutInflater.from(context);
        eParseData = new EParseDataImpl();
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the adapter must be created on a thread that has one, and UIHandler callbacks run there.
        mUIHandler = new UIHandler();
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
    public boolean isEnabled(int position) {
        // Rows are not selectable; all interaction goes through the buttons and toggle inside each
        // row.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Comment_ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e_comment_item, null);
            holder = new Comment_ViewHolder();
            holder.authorTV = (TextView) convertView.findViewById(R.id.authorTV);
            holder.replyTimeTV = (TextView) convertView.findViewById(R.id.replyTimeTV);
            holder.replyContentTV = (TextView) convertView.findViewById(R.id.replyContentTV);
            holder.submitLL = (LinearLayout) convertView.findViewById(R.id.submitLL);
            holder.contentET = (EditText) convertView.findViewById(R.id.contentET);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
            holder.editBtn = (Button) convertView.findViewById(R.id.editBtn);
            holder.submitBtn = (Button) convertView.findViewById(R.id.submitBtn);
            holder.moreTV = (TextView) convertView.findViewById(R.id.moreTV);
            convertView.setTag(holder);
        } else {
            holder = (Comment_ViewHolder) convertView.getTag();
        }
        final CommentInfo info = (CommentInfo) getItem(position);
        // A final copy of the holder lets the anonymous listeners below reach this row's views.
        final Comment_ViewHolder holder1 = holder;
        holder.authorTV.setText(info.getAuthor());
        holder.replyTimeTV.setText(info.getReplyTime());

        // Long replies are collapsed to 48 characters with a toggle
        if (info.getReplyContent().length() <= 48) {
            holder.moreTV.setVisibility(View.GONE);
            holder.replyContentTV.setText(info.getReplyContent());
        } else {
            holder.moreTV.setVisibility(View.VISIBLE);
            if (info.getMoreFlag() == 1) {
                holder.replyContentTV.setText(info.getReplyContent());
                holder.moreTV.setText("收起");
            } else {
                // A 60-character reply shows its first 48 characters plus "..." and the label 更多;
                // a reply of exactly 48 characters is shown whole with the toggle hidden.
                holder.replyContentTV.setText(info.getReplyContent().subSequence(0, 48) + "...");
                holder.moreTV.setText("更多");
            }
            // The toggle decides by its current label rather than by moreFlag, and writes moreFlag
            // so the next bind restores the same state.
            holder.moreTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((TextView) v).getText().toString().equals("收起")) {
                        ((TextView) v).setText("更多");
                        info.setMoreFlag(0);
                        holder1.replyContentTV.setText(info.getReplyContent().subSequence(0, 48) + "...");
                    } else {
                        ((TextView) v).setText("收起");
                        info.setMoreFlag(1);
                        holder1.replyContentTV.setText(info.getReplyContent());
                    }

                }
            });
        }
        // The editor is refilled with the stored reply on every bind, so text typed but not
        // submitted is replaced when the row is rebound.
        holder.contentET.setText(info.getReplyContent());
        // Works like the more toggle: the button label picks the branch, and editFlag records it
        // for the restore block further down.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Button) v).getText().toString().equals("收起")) {
                    ((Button) v).setText("编辑");
                    info.setEditFlag(0);
                    holder1.submitLL.setVisibility(View.GONE);
                } else {
                    ((Button) v).setText("收起");
                    info.setEditFlag(1);
                    holder1.submitLL.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can't be dismissed without choosing one of its two buttons; only
                // confirming sends the request.
                AlertDialog.Builder build = new AlertDialog.Builder(context).setCancelable(false).setTitle("提示").setMessage("是否删除该评论?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirmed delete gets its own thread and Looper, runs one Runnable
                        // on it and then quits it.
                        HandlerThread mHandlerThread = new HandlerThread("QuizExpertBaseAdapter");
                        mHandlerThread.start();
                        Handler mHandler = new Handler(mHandlerThread.getLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operate = "delete";
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("postId", postId);
                                map.put("userId", EConsts.USERINFO.getData().getUserid());
                                // The request carries the post, the current user's id, the reply
                                // id as a string and the group id.
                                map.put("postReplyId", String.valueOf(info.getPostReplyId()));
                                map.put("groupId", groupId);
                                flag = eParseData.deleteComment(type, map);
                                Message msg = new Message();
                                // Only a result string equal to "10000" leads to SUCCESS; any
                                // other string sends FAIL and leaves the list and counter
                                // unchanged.
                                if (flag.equals("10000")) {
                                    // The row goes to UIHandler, which removes it on the main thread.
                                    // The shared reply counter drops by one, and UIHandler copies
                                    // it into numTV.
                                    msg.obj = info;
                                    EConsts.REPLYNUM--;
                                    msg.what = EConsts.SUCCESS;
                                } else {
                                    msg.what = EConsts.FAIL;
                                }
                                // The message is queued on UIHandler before the thread quits, so
                                // the result is still delivered.
                                mUIHandler.sendMessage(msg);
                                mHandlerThread.quit();
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                build.show();
            }
        });

        // Edit and delete appear only when the reply's userId equals the logged-in user's id from
        // EConsts.USERINFO.
        if (info.getUserId().equals(EConsts.USERINFO.getData().getUserid())) {
            holder.editBtn.setVisibility(View.VISIBLE);
            holder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.editBtn.setVisibility(View.GONE);
            holder.deleteBtn.setVisibility(View.GONE);
        }
        // Restores the editor state from editFlag, because a recycled view may still show another
        // row's open editor.
        if (info.getEditFlag() == 1) {
            holder.editBtn.setText("收起");
            holder.submitLL.setVisibility(View.VISIBLE);
        } else {
            holder.editBtn.setText("编辑");
            holder.submitLL.setVisibility(View.GONE);
        }
        holder.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty editor only shows a centred toast, and no dialog or request follows.
                if (TextUtils.isEmpty(holder1.contentET.getText())) {
                    Toast toast = Toast.makeText(context, "请输入要编辑的内容", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    AlertDialog.Builder build = new AlertDialog.Builder(context).setCancelable(false).setTitle("提示").setMessage("是否发表?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HandlerThread mHandlerThread = new HandlerThread("CommentBaseAdapter");
                            mHandlerThread.start();
                            Handler mHandler = new Handler(mHandlerThread.getLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    operate = "edit";
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("userId", EConsts.USERINFO.getData().getUserid());
                                    map.put("title", articleTitle);
                                    map.put("groupId", groupId);
                                    map.put("postReplyId", String.valueOf(info.getPostReplyId()));
                                    // The reply text is read from the EditText when the Runnable
                                    // runs, after the user has confirmed.
                                    map.put("replyContent", holder1.contentET.getText().toString());
                                    flag = eParseData.updatePostReply(type, map);
                                    Message msg = new Message();
                                    if (flag.equals("10000")) {
                                        msg.what = EConsts.SUCCESS;
                                        // On success the new text is stored on the CommentInfo,
                                        // and UIHandler's notifyDataSetChanged rebinds the row
                                        // with it.
                                        info.setReplyContent(holder1.contentET.getText().toString());
                                    } else {
                                        msg.what = EConsts.FAIL;
                                    }
                                    mUIHandler.sendMessage(msg);
                                    mHandlerThread.quit();
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    build.show();
                }
            }
        });
        return convertView;
    }

    static class Comment_ViewHolder {
        TextView authorTV, replyTimeTV, replyContentTV, moreTV;
        LinearLayout submitLL;
        EditText contentET;
        Button deleteBtn, editBtn, submitBtn;
    }

    /**
     * Runs on the Looper of the thread that built the adapter and handles both edit and delete
     * results.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Toast toast = null;
            switch (msg.what) {
            case EConsts.SUCCESS:
                String flag = "";
                // The message carries no operation of its own, so the text comes from the shared
                // operate field.
                if (operate.equals("edit")) {
                    flag = "编辑成功";
                } else {
                    flag = "删除成功";
                    // msg.obj is the CommentInfo captured by the delete listener, so exactly that
                    // reply leaves the list before the count is redisplayed.
                    list.remove(msg.obj);
                    numTV.setText(String.valueOf(EConsts.REPLYNUM));
                }
                toast = Toast.makeText(context, flag, Toast.LENGTH_SHORT);
                // Only success rebinds the list; a failure just shows the error toast.
                notifyDataSetChanged();
                break;
            case EConsts.FAIL:
                toast = Toast.makeText(context, "出错了", Toast.LENGTH_SHORT);
                break;
            }
            // Every message sent in this class uses SUCCESS or FAIL, so one of the two cases has
            // set the toast by this point.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
