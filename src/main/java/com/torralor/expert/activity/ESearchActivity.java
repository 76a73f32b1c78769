/*
 * Runs an expert search screen with three stacked panels: saved search history, paged search
 * results, and a two-page pager of hot experts that appears when a search returns nothing. Every
 * network call runs on a HandlerThread through eParseData. Its result goes back as a Message to
 * one of two main-looper handlers, UIHandler for search and history or UIHotHandler for hot lists,
 * which branch on what and, for hot lists, on arg1. searchType, searchContent and hotData_type are
 * written on the main thread and read by worker tasks when those tasks run.
 */
package com.torralor.expert.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.expert.R;
import com.torralor.expert.adapter.EViewPagerAdapter;
import com.torralor.expert.adapter.RecommendBaseAdapter;
import com.torralor.expert.adapter.SearchBaseAdapter;
import com.torralor.expert.bidirslidinglayout.BidirSlidingLayout;
import com.torralor.expert.custom.CustomLinearLayout;
import com.torralor.expert.custom.listview.PullDownView;
import com.torralor.expert.database.EDataBase;
import com.torralor.expert.database.EDataBaseImpl;
import com.torralor.expert.inter.EParseData;
import com.torralor.expert.inter.impl.EParseDataImpl;
import com.torralor.expert.model.HotExpertModel;
import com.torralor.expert.model.SearchExpertInfo;
import com.torralor.expert.util.EConsts;
import com.torralor.expert.util.EUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：搜索页面
 */
public class ESearchActivity extends EBaseActivity {
  /**
   * Container with a right-hand menu; while that menu is open, the three panels have scrolling
   * turned off (see onTouchEvent and onClick_right).
   */
  private BidirSlidingLayout bidirSldingLayout;
  private EditText searchET;
  /**
   * search1 shows history, search2 results and search3 hot lists; each first-page search result
   * makes one of them visible and hides the other two.
   */
  private CustomLinearLayout search1, search2, search3;

  /**
   * Raw x of the last touch-down, compared with upX on touch-up to detect a rightward swipe of
   * more than 100 pixels.
   */
  private int downX;

  private int upX;
  private TextView vipTV;

  private TextView goldTV;
  private EDataBase db;
  private TextView search1_TV;
  private ListView search1_list;
  private Search1_BaseAdapter search1_adapter;
  private PullDownView mPullDownView;
  private ListView searchLV;
  private SearchBaseAdapter searchAdapter;
  private PullDownView mPullDownView_vip;
  private ListView vipLV;
  private PullDownView mPullDownView_gold;
  private ListView goldLV;
  private PullDownView mPullDownView_futures;
  private ListView futuresLV;
  private PullDownView mPullDownView_stock;
  private ListView stockLV;
  private ViewPager mViewPage;
  private List<View> views;
  private View vVIP;
  private View vGold;
  /**
   * Built by EUtil.getAllList on the first VIP load; refresh and load-more change this instance in
   * place and then notify recommendAdapter.
   */
  private List<List<HotExpertModel>> vipList;
  private ProgressDialog progress;
  /**
   * Worker thread for every network request; handler posts to it, and onDestroy quits it.
   */
  private HandlerThread thread;
  private List<List<HotExpertModel>> goldList;
  private RecommendBaseAdapter recommendAdapter;
  // 黄金推荐有自己的适配器：VIP列表刷新、加载更多时通知的仍是VIP的recommendAdapter
  private RecommendBaseAdapter goldAdapter;
  private List<List<HotExpertModel>> futuresList;
  private List<List<HotExpertModel>> stockList;
  private UIHandler mUIHandler;
  private List<String> search1_history;
  private String searchType;
  private String searchContent;
  private Handler handler;
  private EParseData eParseData;

  private LayoutInflater inflater;
  /**
   * Rows of the current search: replaced by each first-page result, appended to by load-more, and
   * read by position when a result row is clicked.
   */
  private LinkedList<SearchExpertInfo> searchList;
  /**
   * Tells diglogConfirm which dialog was confirmed; only "delete" (clear history) is acted on, and
   * it is reset afterwards.
   */
  private String operate = "";
  /**
   * When true, getLoadData stores the query in the search table before requesting; replaying a
   * history entry sets it false so that entry is not stored again.
   */
  private boolean isWriteData = true;
  /**
   * Page counters start at 1; each load-more raises one on the worker before its request, and the
   * handlers lower it again when that page fails.
   */
  private int pageNumber_search = 1, pageNumber_vip = 1;
  private boolean flag_vip = false;
  private int pageNumber_stock = 1;
  private boolean flag_stock = false;
  private int pageNumber_gold = 1;
  /**
   * Set the first time the gold page is selected, so the gold list's listener is attached and its
   * first page fetched only once.
   */
  private boolean flag_gold = false;
  private int pageNumber_futures = 1;
  private boolean flag_futures = false;
  private TextView hotVipTV, hotGoldTV;
  /**
   * Which hot list the next worker request targets; set on page selection and before the first VIP
   * load, and read by sendMessageForWhat when it runs.
   */
  private String hotData_type;
  private UIHotHandler mUIHotHandler;

  /**
   * Opens the database, then starts the worker thread and both handlers before the panels are
   * built, so the immediate search below can post work. When started with isSearch true, the
   * searchType and searchContent extras select the tab and text and run the search at once;
   * searchType must be present then, since equals is called on it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.e_search);
    eParseData = new EParseDataImpl();
    inflater = LayoutInflater.from(this);
    // openDB must run before initSearch1 reads the search table.
    db = new EDataBaseImpl(this, "", null, 0);
    db.openDB();
    bidirSldingLayout = (BidirSlidingLayout) findViewById(R.id.bidir_sliding_layout);
    // VIP is the default category until a tab, a history row or the intent changes it.
    searchType = EConsts.VIP;
    searchET = (EditText) findViewById(R.id.searchET);
    vipTV = (TextView) findViewById(R.id.vipTV);
    vipTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchType = EConsts.VIP;
        changeStatus(0);
      }
    });
    goldTV = (TextView) findViewById(R.id.goldTV);
    goldTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchType = EConsts.GOLD;
        changeStatus(1);
      }
    });
    thread = new HandlerThread("ESearchActivity");
    thread.start();
    // handler runs tasks on the worker; mUIHandler delivers their results on the main thread,
    // where views may be touched.
    handler = new Handler(thread.getLooper());
    mUIHandler = new UIHandler(Looper.getMainLooper());
    progress = new ProgressDialog(this);
    initSearch1();
    initSearch2();
    initSearch3();
    if (getIntent().getBooleanExtra("isSearch", false)) {
      searchType = getIntent().getStringExtra("searchType");
      searchContent = getIntent().getStringExtra("searchContent");
      if (searchType.equals(EConsts.VIP))
        changeStatus(0);
      if (searchType.equals(EConsts.GOLD))
        changeStatus(1);

      searchET.setText(searchContent);
      // isWriteData still holds its initial true here, so this query is stored in history.
      getLoadData();
    }
  }

  // 设置TextView的布局状态
  private void changeStatus(int index) {
    // Both tabs are reset to unchecked first, so only the given index (0 VIP, 1 gold) ends up
    // highlighted; any other index leaves both unchecked.
    vipTV.setBackgroundResource(R.drawable.bg_search_nocheck);
    vipTV.setTextColor(getResources().getColor(R.color.black));
    goldTV.setBackgroundResource(R.drawable.bg_search_nocheck);
    goldTV.setTextColor(getResources().getColor(R.color.black));
    switch (index) {
    case 0:
      vipTV.setBackgroundResource(R.drawable.bg_search_check);
      vipTV.setTextColor(getResources().getColor(R.color.red));
      break;
    case 1:
      goldTV.setBackgroundResource(R.drawable.bg_search_check);
      goldTV.setTextColor(getResources().getColor(R.color.red));
      break;
    }
  }

  /**
   * Reads the search table and shows either the no-history text or the list. Each row becomes
   * "label,content", with one label per type; rows of any other type are skipped, so list
   * positions match search1_history.
   */
  private void initSearch1() {
    search1 = (CustomLinearLayout) findViewById(R.id.search1);
    search1.setVisibility(View.VISIBLE);
    search1_list = (ListView) findViewById(R.id.search1_list);
    search1_TV = (TextView) findViewById(R.id.search1_TV);
    Cursor cur = db.fetchData("search", null, null, null, null, null, null);
    if (cur.getCount() == 0) {
      search1_list.setVisibility(View.GONE);
    } else {
      search1_TV.setVisibility(View.GONE);
      search1_history = new ArrayList<String>();
      cur.moveToFirst();
      while (!cur.isAfterLast()) {
        if (cur.getString(cur.getColumnIndex("type")).equals(EConsts.VIP))
          search1_history.add("VIP圈子," + cur.getString(cur.getColumnIndex("content")));
        if (cur.getString(cur.getColumnIndex("type")).equals(EConsts.GOLD))
          search1_history.add("黄金专家," + cur.getString(cur.getColumnIndex("content")));
        cur.moveToNext();
      }
      // The footer is the clear-history row. Because it follows the last entry, a click on it
      // arrives with position equal to the history size.
      View footerView = inflater.inflate(R.layout.e_search1_list_footer_item, null, false);
      search1_list.addFooterView(footerView);
      search1_adapter = new Search1_BaseAdapter(search1_history);
      search1_list.setAdapter(search1_adapter);
      search1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Example: with 3 entries, positions 0 to 2 are entries and 3 is the footer, which asks
          // for confirmation and leaves the deletion to diglogConfirm.
          if (position == search1_history.size()) {
            operate = "delete";
            showDialog(ESearchActivity.this, getResources().getString(R.string.tip), "是否清空搜索记录?", true, true);
          } else {
            // tmp[0] is the label and tmp[1] the content, so a saved query containing a comma is
            // replayed only up to that comma.
            String[] tmp = search1_history.get(position).split(",");
            if (tmp[0].equals("VIP圈子")) {
              searchType = EConsts.VIP;
              changeStatus(0);
            }
            if (tmp[0].equals("黄金专家")) {
              searchType = EConsts.GOLD;
              changeStatus(1);
            }
            searchContent = tmp[1];
            searchET.setText(searchContent);
            // A replayed entry is not written to history again.
            isWriteData = false;
            getLoadData();
          }
        }
      });
    }
  }

  /**
   * Sets up the result list for load-more only: pull-down is disabled and onRefresh does nothing.
   * Each load-more raises pageNumber_search on the worker and sends the page as what 2 to
   * UIHandler, which appends it or rolls the counter back.
   */
  private void initSearch2() {
    search2 = (CustomLinearLayout) findViewById(R.id.search2);
    mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
    mPullDownView.enablePullDown(false);
    mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
      @Override
      public void onRefresh() {
      }

      @Override
      public void onLoadMore() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            pageNumber_search++;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pageSize", EConsts.PAGESIZE);
            map.put("pageNumber", String.valueOf(pageNumber_search));
            // searchType and searchContent are read when the task runs, so the page belongs to the
            // latest search.
            map.put("searchContent", searchContent);
            // userId is sent only while a user is logged in.
            if (EConsts.USERINFO != null)
              map.put("userId", EConsts.USERINFO.getData().getUserid());
            Message msg = new Message();
            msg.what = 2;
            msg.obj = eParseData.getSearchData(searchType, map);
            mUIHandler.sendMessage(msg);
          }
        });
      }
    });
  }

  /**
   * Builds the hot-list pager with VIP at page 0 and gold at page 1. It wires the VIP list's
   * refresh (what 1, page 1) and load-more (what 2, next page), both with page size 14; the gold
   * list is wired on its first selection. mUIHotHandler is created here, before any hot request
   * can be posted.
   */
  private void initSearch3() {
    search3 = (CustomLinearLayout) findViewById(R.id.search3);
    hotVipTV = (TextView) findViewById(R.id.hotVipTV);
    hotGoldTV = (TextView) findViewById(R.id.hotGoldTV);
    mViewPage = (ViewPager) findViewById(R.id.viewPager);
    views = new ArrayList<View>();
    vVIP = inflater.inflate(R.layout.e_commend_vip, null);
    vGold = inflater.inflate(R.layout.e_commend_gold, null);
    views.add(vVIP);
    views.add(vGold);
    mViewPage.setAdapter(new EViewPagerAdapter(views));
    mViewPage.setCurrentItem(0);
    mViewPage.setOnPageChangeListener(new EViewPagerListener());
    mPullDownView_vip = (PullDownView) vVIP.findViewById(R.id.pull_down_view);
    mPullDownView_vip.setOnPullDownListener(new PullDownView.OnPullDownListener() {
      @Override
      public void onRefresh() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            sendMessageForWhat("14", "1", 1);
          }
        });
      }

      @Override
      public void onLoadMore() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            pageNumber_vip++;
            sendMessageForWhat("14", String.valueOf(pageNumber_vip), 2);
          }
        });
      }
    });
    mUIHotHandler = new UIHotHandler(Looper.getMainLooper());
  }

  public void onClick_back(View view) {
    finish();
  }

  /**
   * On touch-up with the right menu closed, panel scrolling is turned back on. With the menu open,
   * a rightward swipe of more than 100 raw pixels closes it; example: down at 40 and up at 180
   * gives 140, which closes it, while up at 120 gives 80, which keeps it open and the panels
   * locked. Returns false, so the event is not consumed.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      downX = (int) event.getRawX();
      break;
    case MotionEvent.ACTION_UP:
      upX = (int) event.getRawX();
      if (!bidirSldingLayout.isRightLayoutVisible()) {
        search1.setScrollable(true);
        search2.setScrollable(true);
        search3.setScrollable(true);
      } else if (upX - downX > 100 && bidirSldingLayout.isRightLayoutVisible()) {
        bidirSldingLayout.scrollToContentFromRightMenu();
        search1.setScrollable(true);
        search2.setScrollable(true);
        search3.setScrollable(true);
      } else {
        search1.setScrollable(false);
        search2.setScrollable(false);
        search3.setScrollable(false);
      }
      break;
    }
    return false;
  }

  /**
   * Toggles the right menu, locking the panels' scrolling while it is open and unlocking it when
   * it closes.
   */
  public void onClick_right(View view) {
    if (bidirSldingLayout.isRightLayoutVisible()) {
      bidirSldingLayout.scrollToContentFromRightMenu();
      search1.setScrollable(true);
      search2.setScrollable(true);
      search3.setScrollable(true);
    } else {
      bidirSldingLayout.scrollToRightMenu();
      search1.setScrollable(false);
      search2.setScrollable(false);
      search3.setScrollable(false);
    }
  }

  public void onClick_menuRightBack(View view) {
    if (bidirSldingLayout.isRightLayoutVisible())
      bidirSldingLayout.scrollToContentFromRightMenu();
  }

  /**
   * With the menu open, a tap only closes it. Otherwise a blank query shows a prompt, and a real
   * one is stored in history and searched from page 1.
   */
  public void onClick_search(View view) {
    if (bidirSldingLayout.isRightLayoutVisible()) {
      bidirSldingLayout.scrollToContentFromRightMenu();
    } else {
      searchContent = searchET.getText().toString().trim();
      if (searchContent.equals("")) {
        showDialog(ESearchActivity.this, getResources().getString(R.string.tip),
            "请输入搜索条件", true, false);
      } else {
        isWriteData = true;
        pageNumber_search = 1;
        getLoadData();
      }
    }
  }

  public void onClick_VIP(View view) {
    isSwitchViewPager(0);
  }

  public void onClick_stock(View view) {
    isSwitchViewPager(1);
  }

  public void onClick_gold(View view) {
    isSwitchViewPager(2);
  }

  public void onClick_futures(View view) {
    isSwitchViewPager(3);
  }

  /**
   * Each category button closes the menu if it is open, and otherwise moves the pager to that
   * button's index; the pager holds two pages, 0 and 1.
   */
  private void isSwitchViewPager(int index) {
    if (bidirSldingLayout.isRightLayoutVisible())
      bidirSldingLayout.scrollToContentFromRightMenu();
    else
      mViewPage.setCurrentItem(index);
  }

  /**
   * Resets both hot tabs to grey, then highlights VIP for index 0 and gold for index 1 or 2.
   */
  private void search3_changeStatus(int index) {
    hotVipTV.setBackgroundResource(R.drawable.bg_text_grey);
    hotVipTV.setTextColor(getResources().getColor(R.color.black));
    hotGoldTV.setBackgroundResource(R.drawable.bg_text_grey);
    hotGoldTV.setTextColor(getResources().getColor(R.color.black));
    switch (index) {
    case 0:
      hotVipTV.setBackgroundResource(R.drawable.bg_text);
      hotVipTV.setTextColor(getResources().getColor(R.color.white));
      break;
    case 1:
      hotGoldTV.setBackgroundResource(R.drawable.bg_text);
      hotGoldTV.setTextColor(getResources().getColor(R.color.white));
      break;
    case 2:
      hotGoldTV.setBackgroundResource(R.drawable.bg_text);
      hotGoldTV.setTextColor(getResources().getColor(R.color.white));
      break;
    }
  }

  /**
   * Closes the database and stops the worker's looper; tasks still queued on it are not run.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    db.closeDB();
    thread.quit();
  }

  /**
   * Shows history strings. It keeps the list it is given, the same object as search1_history, so
   * clearing that list and notifying empties the view.
   */
  class Search1_BaseAdapter extends BaseAdapter {

    private List<String> list;

    Search1_BaseAdapter(List<String> tmp) {
      list = tmp;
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
      // A row is inflated only when no recycled view is offered; its text is set on every call.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.e_search1_list_item, null);
      }
      TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
      tv1.setText(list.get(position));
      tv1.setTextSize(18F);
      return convertView;
    }
  }

  /**
   * Main-thread side of the search requests: what 0 is a first page, what 2 a load-more page, and
   * what 4097 (0x1001, sent by diglogConfirm) the cleared history.
   */
  class UIHandler extends Handler {

    public UIHandler(Looper looper) {
      super(looper);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0:
        // A null obj means the request failed; in both branches the progress dialog is dismissed.
        if (msg.obj != null) {
          progress.dismiss();
          searchList = (LinkedList<SearchExpertInfo>) msg.obj;
          if (searchList.size() == 0) {
            search1.setVisibility(View.GONE);
            search2.setVisibility(View.GONE);
            search3.setVisibility(View.VISIBLE);
            // No search hits switches to the hot-expert panel. hotData_type must be set before the
            // request is posted, because sendMessageForWhat reads it on the worker thread.
            // flag_vip makes the VIP hot list load only once, however many searches come back
            // empty.
            if (!flag_vip) {
              hotData_type = EConsts.VIP;
              getLoadData("14", "1");
              flag_vip = true;
            }
          } else {
            // The category is captured now, so rows keep opening the category they were searched
            // in even if the tab changes later.
            final String tmpSearchType = searchType;
            search1.setVisibility(View.GONE);
            search2.setVisibility(View.VISIBLE);
            search3.setVisibility(View.GONE);
            searchLV = mPullDownView.getListView();
            searchAdapter = new SearchBaseAdapter(searchList, ESearchActivity.this);
            searchLV.setAdapter(searchAdapter);
            // Needs the network. For a logged-in user, EXPERTFLAG marks the row as the user's own:
            // for VIP by isMySelf == 1, otherwise by groupId equal to the numeric user id. The
            // full expert screen opens for a logged-in user who bought the row (isBuy 1) or owns
            // it with isBuy 0; everyone else gets the detail screen.
            searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (EUtil.isNetworkAvailable(ESearchActivity.this)) {
                  if (EConsts.USERINFO != null) {
                    if (tmpSearchType.equals(EConsts.VIP)) {
                      if (searchList.get(position).getIsMySelf() == 1) {
                        EConsts.EXPERTFLAG = true;
                      } else {
                        EConsts.EXPERTFLAG = false;
                      }
                    } else {
                      if (searchList.get(position).getGroupId() == Integer
                          .valueOf(EConsts.USERINFO.getData().getUserid())) {
                        EConsts.EXPERTFLAG = true;
                      } else {
                        EConsts.EXPERTFLAG = false;
                      }
                    }
                  }
                  if (EConsts.USERINFO != null
                      && (searchList.get(position).getIsBuy() == 1
                      || (EConsts.EXPERTFLAG && searchList.get(position).getIsBuy() == 0))) {
                    Intent intent = new Intent();
                    intent.setClass(ESearchActivity.this, EExpertActivity.class);
                    intent.putExtra("type", tmpSearchType);
                    intent.putExtra("expertId", String.valueOf(searchList.get(position).getGroupId()));
                    intent.putExtra("title", searchList.get(position).getNickName());
                    intent.putExtra("headPic", searchList.get(position).getHeadPic());
                    startActivity(intent);
                  } else {
                    Intent intent = new Intent(ESearchActivity.this,
                        EExpertDetailActivity.class);
                    intent.putExtra("groupId", String.valueOf(searchList.get(position).getGroupId()));
                    intent.putExtra("type", tmpSearchType);
                    startActivity(intent);
                  }
                } else {
                  showToast(ESearchActivity.this,
                      getResources().getString(R.string.networkerror), 0);
                }
              }
            });
            mPullDownView.enableAutoFetchMore(true, 0);
            // A page whose size is a multiple of PAGESIZE passes false; a shorter page passes
            // true.
            if (searchList.size() % Integer.valueOf(EConsts.PAGESIZE) == 0)
              mPullDownView.notifyDidDataLoad(false);
            else
              mPullDownView.notifyDidDataLoad(true);
          }
        } else {
          progress.dismiss();
          showToast(ESearchActivity.this, getResources().getString(R.string.networkerror), 0);
        }
        break;
      case 2:
        if (msg.obj != null) {
          if (EUtil.isNetworkAvailable(ESearchActivity.this)) {
            // An empty page undoes the counter rise from onLoadMore. Example: page 1 loaded,
            // load-more asks for 2, nothing comes back, and the counter returns to 1, so the next
            // attempt asks for 2 again.
            if (((LinkedList<SearchExpertInfo>) msg.obj).size() == 0) {
              pageNumber_search--;
              mPullDownView.notifyDidLoadMore(true);
            } else {
              // Rows are appended to the same list the item listener indexes, so later pages open
              // correctly by position.
              searchList.addAll((LinkedList<SearchExpertInfo>) msg.obj);
              searchAdapter.notifyDataSetChanged();
              // Decided on the new page's size alone, not on the total.
              if (((LinkedList<SearchExpertInfo>) msg.obj).size()
                  % Integer.valueOf(EConsts.PAGESIZE) == 0)
                mPullDownView.notifyDidLoadMore(false);
              else
                mPullDownView.notifyDidLoadMore(true);
            }
          } else {
            showToast(ESearchActivity.this, getResources().getString(R.string.networkerror), 0);
            pageNumber_search--;
            mPullDownView.notifyDidLoadMore(false);
          }
        } else {
          showToast(ESearchActivity.this, getResources().getString(R.string.networkerror), 0);
          // 加载失败：页码退回，列表的加载更多状态结束，下次仍请求同一页
          pageNumber_search--;
          mPullDownView.notifyDidLoadMore(false);
        }
        break;
      case 4097:
        // Reached only after the footer row was confirmed, and that row exists only when history
        // was loaded, so search1_history is set here.
        search1_history.clear();
        search1_adapter.notifyDataSetChanged();
        search1_list.setVisibility(View.GONE);
        search1_TV.setVisibility(View.VISIBLE);
        break;
      }
    }
  }

  /**
   * Called when a dialog is confirmed. For a pending clear-history, it deletes from the search
   * table and, only if a row was removed, has UIHandler empty the list and show the no-history
   * text.
   */
  @Override
  public void diglogConfirm() {
    if (operate.equals("delete")) {
      if (db.deleteData("search", "", null) > 0) {
        // 通过Handler发送消息
        Message msg = new Message();
        msg.what = 0x1001;
        mUIHandler.sendMessage(msg);
      }
      operate = "";
    }
  }

  /**
   * Runs a first-page search. It shows the progress dialog and, when isWriteData is set, stores
   * the query before the request, so the query is kept even if the request fails. It then fetches
   * on the worker and sends what 0 to UIHandler; without a network it only shows a toast.
   */
  private void getLoadData() {
    if (EUtil.isNetworkAvailable(this)) {
      progress.setMessage(getResources().getString(R.string.progress_tip_1));
      progress.show();
      if (isWriteData) {
        ContentValues cv = new ContentValues();
        cv.put("type", searchType);
        cv.put("content", searchContent);
        db.insertData("search", cv);
      }
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, String> map = new HashMap<String, String>();
          map.put("pageSize", EConsts.PAGESIZE);
          // The first page comes from EConsts.PAGENUMBER, not from pageNumber_search.
          map.put("pageNumber", EConsts.PAGENUMBER);
          map.put("searchContent", searchContent);
          if (EConsts.USERINFO != null)
            map.put("userId", EConsts.USERINFO.getData().getUserid());
          Message msg = new Message();
          msg.what = 0;
          msg.obj = eParseData.getSearchData(searchType, map);
          mUIHandler.sendMessage(msg);
        }
      });
    } else {
      showToast(this, getResources().getString(R.string.networkerror), 0);
    }
  }

  /**
   * Posts a first hot-list load (what 0) to the worker; the list it fills depends on hotData_type
   * when the task runs.
   */
  private void getLoadData(final String pageSize, final String pageNumber) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        sendMessageForWhat(pageSize, pageNumber, 0);
      }
    });
  }

  /**
   * Runs on the worker: fetches one hot page for hotData_type and sends it to UIHotHandler with
   * the given what. arg1 is 0 for VIP and 2 for gold; a new Message starts with arg1 0, so any
   * other type is routed as VIP.
   */
  private void sendMessageForWhat(String pageSize, String pageNumber, int what) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("pageSize", pageSize);
    map.put("pageNumber", pageNumber);
    Message msg = new Message();
    msg.what = what;
    if (hotData_type.equals(EConsts.VIP))
      msg.arg1 = 0;
    else if (hotData_type.equals(EConsts.GOLD))
      msg.arg1 = 2;
    msg.obj = eParseData.getHotData(hotData_type, map);
    mUIHotHandler.sendMessage(msg);
  }

  /**
   * Applies hot-list results on the main thread: what 0 (first load) builds the adapter, what 1
   * (refresh) replaces the contents, and what 2 (load-more) appends. arg1 picks the VIP (0) or
   * gold (2) views, and a null obj means a failed request.
   */
  class UIHotHandler extends Handler {
    public UIHotHandler(Looper looper) {
      super(looper);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0:// 首次加载
        if (msg.obj != null) {
          // arg1 chooses which page's views receive the data. An empty first page marks that
          // list as fully loaded and still gets its adapter, for a refresh (case 1) to fill.
          if (msg.arg1 == 0) {
            if (((LinkedList<HotExpertModel>) msg.obj).size() == 0) {
              vipList = EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2);
              recommendAdapter = new RecommendBaseAdapter(vipList, ESearchActivity.this, EConsts.VIP);
              mPullDownView_vip.getListView().setAdapter(recommendAdapter);
              mPullDownView_vip.notifyDidDataLoad(true);
            } else {
              vipLV = mPullDownView_vip.getListView();
              vipList = EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2);
              recommendAdapter = new RecommendBaseAdapter(vipList, ESearchActivity.this,
                  EConsts.VIP);
              vipLV.setAdapter(recommendAdapter);
              mPullDownView_vip.enablePullDown(false);
              mPullDownView_vip.enableAutoFetchMore(true, 0);
              // With page size 14, 14 or 28 items pass false and 9 items pass true.
              if (((LinkedList<HotExpertModel>) msg.obj).size() % Integer.valueOf("14") == 0)
                mPullDownView_vip.notifyDidDataLoad(false);
              else
                mPullDownView_vip.notifyDidDataLoad(true);
            }
          }
          if (msg.arg1 == 2) {
            if (((LinkedList<HotExpertModel>) msg.obj).size() == 0) {
              goldList = EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2);
              goldAdapter = new RecommendBaseAdapter(goldList, ESearchActivity.this, EConsts.GOLD);
              mPullDownView_gold.getListView().setAdapter(goldAdapter);
              mPullDownView_gold.notifyDidDataLoad(true);
            } else {
              goldLV = mPullDownView_gold.getListView();
              goldList = EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2);
              goldAdapter = new RecommendBaseAdapter(goldList, ESearchActivity.this,
                  EConsts.GOLD);
              goldLV.setAdapter(goldAdapter);
              mPullDownView_gold.enablePullDown(false);
              mPullDownView_gold.enableAutoFetchMore(true, 0);
              if (((LinkedList<HotExpertModel>) msg.obj).size() % Integer.valueOf("14") == 0)
                mPullDownView_gold.notifyDidDataLoad(false);
              else
                mPullDownView_gold.notifyDidDataLoad(true);
            }
          }
        }
        break;
      case 1:// onRefresh
        if (msg.obj != null) {
          if (msg.arg1 == 0) {
            // Refresh always asks for page 1, so the list is replaced and the counter reset; the
            // next load-more asks for page 2.
            vipList.clear();
            vipList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2));
            recommendAdapter.notifyDataSetChanged();
            pageNumber_vip = 1;
            mPullDownView_vip.notifyDidRefresh(false);
          }
          if (msg.arg1 == 2) {
            goldList.clear();
            goldList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2));
            goldAdapter.notifyDataSetChanged();
            pageNumber_gold = 1;
            mPullDownView_gold.notifyDidRefresh(false);
          }
        } else {
          // 刷新失败也结束下拉刷新的状态
          if (msg.arg1 == 0)
            mPullDownView_vip.notifyDidRefresh(false);
          if (msg.arg1 == 2)
            mPullDownView_gold.notifyDidRefresh(false);
        }
        break;
      case 2:// onLoadMore
        if (msg.obj != null) {
          if (msg.arg1 == 0) {
            if (EUtil.isNetworkAvailable(ESearchActivity.this)) {
              // An empty page passes true and leaves pageNumber_vip at its raised value.
              if (((LinkedList<HotExpertModel>) msg.obj).size() == 0) {
                mPullDownView_vip.notifyDidLoadMore(true);
              } else {
                vipList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2));
                recommendAdapter.notifyDataSetChanged();
                if (((LinkedList<HotExpertModel>) msg.obj).size() % Integer.valueOf("14") == 0)
                  mPullDownView_vip.notifyDidLoadMore(false);
                else
                  mPullDownView_vip.notifyDidLoadMore(true);
              }
            } else {
              showToast(ESearchActivity.this, getResources().getString(R.string.networkerror), 0);
              pageNumber_vip--;
              mPullDownView_vip.notifyDidLoadMore(false);
            }
          }
          if (msg.arg1 == 2) {
            if (EUtil.isNetworkAvailable(ESearchActivity.this)) {
              if (((LinkedList<HotExpertModel>) msg.obj).size() == 0) {
                mPullDownView_gold.notifyDidLoadMore(true);
              } else {
                goldList.addAll(EUtil.getAllList(((LinkedList<HotExpertModel>) msg.obj), 2));
                goldAdapter.notifyDataSetChanged();
                if (((LinkedList<HotExpertModel>) msg.obj).size() % Integer.valueOf("14") == 0)
                  mPullDownView_gold.notifyDidLoadMore(false);
                else
                  mPullDownView_gold.notifyDidLoadMore(true);
              }
            } else {
              showToast(ESearchActivity.this,
                  getResources().getString(R.string.networkerror), 0);
              pageNumber_gold--;
              mPullDownView_gold.notifyDidLoadMore(false);
            }
          }
        } else {
          // 加载失败：页码退回，列表的加载更多状态结束，下次仍请求同一页
          if (msg.arg1 == 0) {
            pageNumber_vip--;
            mPullDownView_vip.notifyDidLoadMore(false);
          }
          if (msg.arg1 == 2) {
            pageNumber_gold--;
            mPullDownView_gold.notifyDidLoadMore(false);
          }
        }
        break;
      }
    }
  }

  /**
   * Keeps the hot tabs and hotData_type in step with the shown page. The first time the gold page
   * is selected, it attaches the gold list's refresh and load-more and posts the gold list's first
   * load; flag_gold makes that happen once.
   */
  public class EViewPagerListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
      search3_changeStatus(arg0);
      switch (arg0) {
      case 0:
        // VIP needs no setup here, because its listener was attached in initSearch3.
        hotData_type = EConsts.VIP;
        break;
      case 1:
        // hotData_type must still be GOLD when the posted first-load task runs, so that the result
        // is routed to the gold views (arg1 2).
        hotData_type = EConsts.GOLD;
        if (!flag_gold) {
          mPullDownView_gold = (PullDownView) vGold.findViewById(R.id.pull_down_view);
          mPullDownView_gold.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  sendMessageForWhat("14", "1", 1);
                }
              });
            }

            @Override
            public void onLoadMore() {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  pageNumber_gold++;
                  sendMessageForWhat("14", String.valueOf(pageNumber_gold), 2);
                }
              });
            }
          });
          flag_gold = true;
          getLoadData("14", "1");
        }
        break;
      // Index 2 gets the same one-time gold setup as index 1; here hotData_type is set only when
      // that setup runs.
      case 2:
        if (!flag_gold) {
          mPullDownView_gold = (PullDownView) vGold.findViewById(R.id.pull_down_view);
          mPullDownView_gold.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  sendMessageForWhat("14", "1", 1);
                }
              });
            }

            @Override
            public void onLoadMore() {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  pageNumber_gold++;
                  sendMessageForWhat("14", String.valueOf(pageNumber_gold), 2);
                }
              });
            }
          });
          hotData_type = EConsts.GOLD;
          flag_gold = true;
          getLoadData("14", "1");
        }
        break;
      }
    }
  }
}
