/*
 * Shows one session's message details in a pull-down list and pages through results fetched from
 * the server. Each fetch runs as a runnable on a private HandlerThread. sendMessageForWhat builds
 * the request map there, calls getMessageDetail and posts the result to UIHandler on the main
 * looper, tagged with what tells it how to apply the result. UIHandler then swaps or extends
 * msgDetailList, notifies the adapter and tells the PullDownView whether more pages may exist.
 * pageNumber_MsgDetail is shared by both threads: the worker advances it, and the UI thread rolls
 * it back or resets it.
 */
package com.torralor.expert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.torralor.expert.R;
import com.torralor.expert.adapter.MessageDetailBaseAdapter;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.MessageDetailInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 消息页
 *
 */
public class EMessageDetailActivity extends EBaseActivity {
    //sessionid
    private String sessionId;
    // 接口
    private EParseData eParseData;
    // 线程
    private Handler handler;
    // 线程
    private UIHandler mUIHandler;
    // 线程
    private HandlerThread thread;
    // list id
    private ListView msgDetailLV;
    /**
     * Backing list for the adapter. Case 0 replaces it with the fetched list, while refresh and
     * load-more clear or append to it in place and then call notifyDataSetChanged on the adapter
     * built around it.
     */
    private LinkedList<MessageDetailInfo> msgDetailList;
    private MessageDetailBaseAdapter msgDetailAdapter;
    // pulldown view
    private PullDownView mPullDownView_MsgDetail;

    // 当前页数
    private int pageNumber_MsgDetail = 1;

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e_message_detail);

        // The session id comes from the launching intent and is sent with every request; if the
        // extra is absent, getStringExtra gives null.
        sessionId = getIntent().getStringExtra("sessionId");

        eParseData = new EParseDataImpl();
        if (msgDetailList == null)
            msgDetailList = new LinkedList<MessageDetailInfo>();

        mPullDownView_MsgDetail = (PullDownView) findViewById(R.id.pull_down_view);
        // The listener's runnables use handler, which is assigned only further down, so this
        // relies on no pull callback arriving before that assignment.
        mPullDownView_MsgDetail
                .setOnPullDownListener(new PullDownView.OnPullDownListener() {
                    @Override
                    public void onRefresh() {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A refresh always requests EConsts.PAGENUMBER rather than the
                                // current counter; the counter itself is reset to 1 when a
                                // non-null reply reaches case 1.
                                sendMessageForWhat(EConsts.PAGESIZE,
                                        EConsts.PAGENUMBER, 1);
                            }
                        });
                    }

                    @Override
                    public void onLoadMore() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The page counter is advanced on the worker thread before the
                                // request. It is rolled back on the UI thread in case 2 when the
                                // page comes back empty, fails or the network is down, so the next
                                // load-more asks for the same page again.
                                pageNumber_MsgDetail += 1;
                                sendMessageForWhat(EConsts.PAGESIZE,
                                        String.valueOf(pageNumber_MsgDetail), 2);
                            }
                        });
                    }
                });

        // 线程
        thread = new HandlerThread("EMessageDetailActivity");
        thread.start();
        // The worker Handler and mUIHandler are both created before the initial getLoadData call,
        // because that call posts to the one and its reply is sent to the other.
        handler = new Handler(thread.getLooper());
        // ui线程
        mUIHandler = new UIHandler(Looper.getMainLooper());
        getLoadData(EConsts.PAGESIZE, EConsts.PAGENUMBER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the worker's looper; runnables still waiting in its queue are dropped.
        thread.quit();
    }

    // 返回
    public void onClick_back(View view) {
        finish();
    }

    /**
     * 初始化数据UI
     */
    class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        // 初始化MsgDetail
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the first load and replaces the list, 1 is a refresh and replaces its
            // contents, 2 is a load-more and appends. A null msg.obj shows an error toast; only on
            // the first load does it not notify the pull-down view.
            switch (msg.what) {
                case 0:// load data
                    if (msg.obj != null) {
                        // An empty first load leaves msgDetailLV unassigned; the adapter is set
                        // over the empty list, since a refresh (case 1) notifies it.
                        if (((LinkedList<MessageDetailInfo>) msg.obj).size() == 0) {// 数据为空
                            msgDetailAdapter = new MessageDetailBaseAdapter(
                                    msgDetailList, EMessageDetailActivity.this);
                            mPullDownView_MsgDetail.getListView().setAdapter(msgDetailAdapter);
                            mPullDownView_MsgDetail.notifyDidDataLoad(true);
                        } else {
                            msgDetailLV = mPullDownView_MsgDetail.getListView();
                            msgDetailList = (LinkedList<MessageDetailInfo>) msg.obj;
                            msgDetailAdapter = new MessageDetailBaseAdapter(
                                    msgDetailList, EMessageDetailActivity.this);
                            msgDetailLV.setAdapter(msgDetailAdapter);
                            // 启动自动加载功能
                            mPullDownView_MsgDetail.enableAutoFetchMore(true, 0);
                            // 隐藏加载条
                            if (msgDetailList.size()
                                    % Integer
                                    .valueOf(EConsts.PAGESIZE) == 0) {// 判断当前数据是否众多条
                                // A size that is an exact multiple of the page size means more
                                // pages may exist, so load-more stays available (false); any
                                // remainder means the last page was partial. With a page size of
                                // 10, 20 items gives remainder 0 and keeps fetching, while 15
                                // gives 5 and marks the end.
                                mPullDownView_MsgDetail.notifyDidDataLoad(false);
                            } else {// 当前数据全部加载完毕，无多余数据
                                mPullDownView_MsgDetail.notifyDidDataLoad(true);
                            }
                        }
                    } else {
                        showToast(EMessageDetailActivity.this, "出错了", Toast.LENGTH_SHORT);
                    }
                    break;
                case 1:// pull down
                    if (msg.obj != null) {
                        // 判断网络是否可用
                        if (EUtil.isNetworkAvailable(EMessageDetailActivity.this)) {
                            // The network check runs on the UI thread only after the fetch has
                            // returned. When it passes, the old items are cleared and the whole
                            // reply replaces them.
                            msgDetailList.clear();// 清除list中所有数据
                            msgDetailList.addAll((LinkedList<MessageDetailInfo>) msg.obj);
                            msgDetailAdapter.notifyDataSetChanged();
                            if (msgDetailList.size() == 0) {// 如果后台没有数据
                                showToast(EMessageDetailActivity.this, "刷新成功", Toast.LENGTH_SHORT);
                                mPullDownView_MsgDetail.notifyDidRefresh(true);
                            } else {
                                showToast(EMessageDetailActivity.this, "刷新成功",
                                        Toast.LENGTH_SHORT);
                                // 隐藏刷新条
                                if (msgDetailList.size()
                                        % Integer
                                        .valueOf(EConsts.PAGESIZE) == 0) {// 判断当前数据是否众多条
                                    mPullDownView_MsgDetail.notifyDidRefresh(false);
                                } else {// 当前数据全部加载完毕，无多余数据
                                    mPullDownView_MsgDetail.notifyDidRefresh(true);
                                }
                            }
                        } else {
                            // Network reported unavailable when the reply arrives: the reply is
                            // discarded, and the list keeps its current items.
                            showToast(EMessageDetailActivity.this,
                                    getResources().getString(R.string.networkerror),
                                    Toast.LENGTH_SHORT);
                            mPullDownView_MsgDetail.notifyDidRefresh(false);
                        }
                        // 页数置为1
                        pageNumber_MsgDetail = 1;
                    } else {
                        // A null reply leaves pageNumber_MsgDetail unchanged, unlike the non-null
                        // branches above, which reset it to 1 so the next load-more asks for page
                        // 2.
                        showToast(EMessageDetailActivity.this, "出错了", Toast.LENGTH_SHORT);
                        mPullDownView_MsgDetail.notifyDidRefresh(false);
                    }
                    break;
                case 2:// pull up
                    if (msg.obj != null) {
                        if (EUtil.isNetworkAvailable(EMessageDetailActivity.this)) {
                            if (((LinkedList<MessageDetailInfo>) msg.obj).size() == 0) {// 如果后台没有数据
                                pageNumber_MsgDetail -= 1;
                                mPullDownView_MsgDetail.notifyDidLoadMore(true);
                            } else {
                                msgDetailList
                                        .addAll((LinkedList<MessageDetailInfo>) msg.obj);
                                msgDetailAdapter.notifyDataSetChanged();// 更新ui
                                // 隐藏加载条
                                if (((LinkedList<MessageDetailInfo>) msg.obj)
                                        .size()
                                        % Integer
                                        .valueOf(EConsts.PAGESIZE) == 0) {// 判断当前数据是否众多条
                                    // Unlike cases 0 and 1, the remainder here comes from this
                                    // page's size alone. With a page size of 10, a 10-item page
                                    // gives 0 and keeps load-more available, while a 7-item page
                                    // gives 7 and ends paging.
                                    mPullDownView_MsgDetail.notifyDidLoadMore(false);
                                } else {// 当前数据全部加载完毕，无多余数据
                                    mPullDownView_MsgDetail.notifyDidLoadMore(true);
                                }
                            }
                        } else {
                            showToast(EMessageDetailActivity.this,
                                    getResources().getString(R.string.networkerror),
                                    Toast.LENGTH_SHORT);
                            pageNumber_MsgDetail -= 1;
                            mPullDownView_MsgDetail.notifyDidLoadMore(false);
                        }
                    } else {
                        showToast(EMessageDetailActivity.this, "出错了", Toast.LENGTH_SHORT);
                        pageNumber_MsgDetail -= 1;
                        mPullDownView_MsgDetail.notifyDidLoadMore(false);
                    }
                    break;
            }
        }
    }

    /**
     * 获取数据
     *
     * @param pageSize
     * @param pageNumber
     */
    private void getLoadData(final String pageSize, final String pageNumber) {
        // Posts the first load to the worker thread; its reply arrives as what 0, and that is
        // where the adapter is first built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendMessageForWhat(pageSize, pageNumber, 0);
            }
        });
    }

    /**
     * 发送消息（获取消息对象）
     *
     * @param pageSize
     * @param pageNumber
     * @param what
     */
    private void sendMessageForWhat(String pageSize, String pageNumber, int what) {
        // Runs on the worker thread, since every caller posts it to handler. getMessageDetail is
        // called synchronously here, and its result becomes msg.obj; UIHandler treats a null
        // result as an error.
        HashMap<String, String> map = new HashMap<String, String>();
        // An empty pageSize or pageNumber string is left out of the request map rather than sent
        // empty.
        if (!pageSize.equals("")) {
            map.put("pageSize", pageSize);
        }
        if (!pageNumber.equals("")) {
            map.put("pageNumber", pageNumber);
        }
        // Requires EConsts.USERINFO and its data to be non-null when this runs.
        map.put("userId", EConsts.USERINFO.getData().getUserid());
        map.put("sessionId", sessionId);

        Message msg = new Message();
        msg.what = what;
        msg.obj = eParseData.getMessageDetail(map);
        mUIHandler.sendMessage(msg);
    }
}
