/*
 * Shows the list of available apps on a one-page ViewPager under a tab strip, with a search box
 * that filters the loaded list. The page's ListView and its adapter are created lazily in
 * MyPagerAdapter.instantiateItem, which also fetches all apps through AwsClient. The result fills
 * the page and is kept in items for search. Searching swaps the pager for searchList or emptyView,
 * and clearing the text or pressing back swaps it back. Page adapters are refreshed on an install
 * event and on resume after a pause, and they are destroyed in onDestroy.
 */
package com.evvalio.byod.portal.modelkit.work;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppListAdapter2;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityAppList2 extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleText;
    private ViewPager mPager;
    private MyPagerAdapter myPagerAdapter;
    private EditText editText;
    private ListView searchList;
    /**
     * Reused across searches: cleared on each search, refilled with matches and handed to
     * searchAdapter.
     */
    private List<AppItem> searchItems;
    /**
     * Full list from the last successful getAllApps call. It is null until then, so a search
     * before loading finds nothing.
     */
    private List<AppItem> items;
    private AppListAdapter2 searchAdapter;
    private FrameLayout emptyView;
    /**
     * Created in onCreate, so runnables posted to it run on the main thread. onSuccess uses it to
     * update the adapter and the search box.
     */
    Handler handler;
    private int offset = 0; // 动画图片偏移量
    private int currIndex = 0;
    /**
     * Set by onPause and consumed by the next onResume, so the lists refresh once after the
     * activity comes back to the front.
     */
    private boolean need2Update;
    private int bmpW; // 动画图片宽度

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(MessageStringEvent event) {
        // Only the install action is handled. The handler waits 500 ms and then redraws every page
        // list so that the rows reflect the new install state.
        if (event.getAction().equals("com.evvalio.byod.portal.install")) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Guards against the pager adapter or its list being absent when the event arrives.
            if ( myPagerAdapter != null && myPagerAdapter
                    .mListViews != null) {
                int count = myPagerAdapter
                        .mListViews.size();
                AppListAdapter2 adapter;
                for (int i = 0; i < count; i++) {
                    adapter = (AppListAdapter2) myPagerAdapter
                            .mListViews.get(i).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A non-null bundle means the activity is being recreated, so the local app pages are
            // rebuilt before the lists use them.
            LocalAppManager.getInstance().initLocalAppPages(ActivityAppList2.this);
        }
        setContentView(R.layout.activity_app_list2);
        handler = new Handler();
        ActionBar bar = setUpToolBar();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        // The bar title is blanked because the title is shown in the common_title text view
        // instead.
        bar.setTitle("");
        titleText = (TextView)findViewById(R.id.common_title);
        titleText.setText(getString(R.string.app_listtitle));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editText = (EditText)findViewById(R.id.serchEdit);
        // The search box stays hidden until the first app list loads; onSuccess makes it visible.
        editText.setVisibility(View.GONE);
        searchList = (ListView)findViewById(R.id.list_search);
        searchList.setVisibility(View.GONE);
        searchItems = new ArrayList<>();
        searchAdapter = new AppListAdapter2(ActivityAppList2.this);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isExpand;
                isExpand = searchAdapter.isItemExpand(position);
                TextView descriptionMore = (TextView) view.findViewById(R.id.Description_more);
                TextView description = (TextView) view.findViewById(R.id.lblDescription);
                // Toggles a row between two lines and its full description. A row showing its
                // "more" label that is not yet expanded opens fully. A row whose label is hidden
                // while marked expanded collapses back to two lines. The adapter keeps the state
                // per position, and any other combination is left unchanged.
                if (descriptionMore.getVisibility() == View.VISIBLE && !isExpand) {
                    searchAdapter.setPositionExpaned(position, true);
                    descriptionMore.setVisibility(View.GONE);
                    description.setMaxLines(Integer.MAX_VALUE);
                } else if(descriptionMore.getVisibility() != View.VISIBLE && isExpand){
                    descriptionMore.setVisibility(View.VISIBLE);
                    description.setMaxLines(2);
                    searchAdapter.setPositionExpaned(position, false);
                }
            }
        });
        emptyView = (FrameLayout)findViewById(R.id.empty_view);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean fromEnter = false;
                // Runs the search for the keyboard's search action or an Enter key. The event can
                // be null for keyboard actions, hence the check. Returning true marks the action
                // as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(v.getText().toString());
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0) ;
                    fromEnter = true;
                }
                return fromEnter;

            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box drops the results and returns to the pager, with no search
                // needed.
                if (s.length() == 0) {
                    searchAdapter.clear();
                    setSearchVisible(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        InitViewPager();

        View root = findViewById(R.id.layoutRoot);
    }


    //顶部导航初始化
    private void InitViewPager() {
        mPager = (ViewPager)findViewById(R.id.vPagerApps);
        myPagerAdapter = new MyPagerAdapter();
        mPager.setAdapter(myPagerAdapter);
        mPager.setCurrentItem(0);
        PagerSlidingTabStrip pageIndicator = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        pageIndicator.setShouldExpand(false);
        // Converts the 3 dp indicator height and the 17 sp text size to pixels for the current
        // screen density.
        pageIndicator.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics()));
        pageIndicator.setIndicatorColor(0xff289ce7);
        pageIndicator.setViewPager(mPager);
        pageIndicator.setTextColor(0xffffffff);
        pageIndicator.setTextSize((int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,17,getResources().getDisplayMetrics()
        ));
        pageIndicator.setDividerColor(0x00000000);
        pageIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    @Override
    public void onBackPressed() {
        // The first back press leaves search mode, showing results or the empty view, and clears
        // the box. Back outside search mode closes the activity.
        if (searchList.getVisibility() == View.VISIBLE || emptyView.getVisibility() == View.VISIBLE) {
            closeInput();
            setSearchVisible(false);
            editText.setText("");
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (need2Update) {
            // Each page list is cast to BaseAdapter and redrawn, so changes made while the
            // activity was paused become visible.
            if (!myPagerAdapter.mListViews.isEmpty()) {
                for (int i = 0; i < myPagerAdapter.mListViews.size(); i++) {
                    ((BaseAdapter) myPagerAdapter.mListViews.get(i).getAdapter()).notifyDataSetChanged();
                }
            }
            need2Update = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        need2Update = true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes myPagerAdapter was set in onCreate. Each page adapter that exists is destroyed.
        int count = myPagerAdapter
                .mListViews.size();
        AppListAdapter2 adapter;
        for (int i = 0; i < count; i++) {
            adapter = (AppListAdapter2) myPagerAdapter
                    .mListViews.get(i).getAdapter();
            if (adapter != null) {
                adapter.destroy();
            }
        }
    }

    /**
     * Switches the pager to the page index given at construction.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }
    /**
     * Matches by case-sensitive substring on the app name. For example, the key "Mail" matches
     * "MailBox" but not "mailbox". An empty key only shows a toast and leaves the current view
     * unchanged.
     */
    private void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            searchItems.clear();
            searchAdapter.clear();
            if (items != null && items.size() > 0) {
                AppItem item;
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    if (item.getName().contains(key)) {
                        searchItems.add(item);
                    }
                }
            }
            searchAdapter.setData(searchItems);
            // Shows the results even when none match; setSearchVisible then switches to the empty
            // view.
            setSearchVisible(true);
        } else {
            Toast.makeText(this, R.string.search_app, Toast.LENGTH_SHORT).show();
        }
    }
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    private void setSearchVisible(boolean visible) {
        // Hidden first so that the empty view is shown only for a visible search with zero
        // results.
        emptyView.setVisibility(View.GONE);
        if (visible) {
            mPager.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            if (searchAdapter.getCount() == 0) {
                searchList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            searchList.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Keeps one ListView per page, indexed by position. getCount returns 1, so only position 0 is
     * ever created.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<ListView> mListViews = new ArrayList<>();
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return 1;//返回页面个数
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // For example, with an empty list and position 0, -1 < 0 holds, so the view is built
            // once. Later calls reuse the stored list. Adding at position requires position to be
            // no larger than the list size.
            if(mListViews.size()-1 < position){  //如果没有view
                ListView listView = new ListView(ActivityAppList2.this);
                listView.setDivider(null);
                listView.setBackgroundColor(0xffe9e9e9);
                listView.setScrollbarFadingEnabled(false);
                listView.setScrollingCacheEnabled(false);
                listView.setFadingEdgeLength(0);
                listView.setDividerHeight(0);
                listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListViews.add(position,listView);//添加页卡
                final AppListAdapter2 adapter = new AppListAdapter2(ActivityAppList2.this);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        boolean isExpand = adapter.isItemExpand(position);
                        TextView descriptionMore = (TextView) view.findViewById(R.id.Description_more);
                        TextView description = (TextView) view.findViewById(R.id.lblDescription);
                        if (descriptionMore.getVisibility() == View.VISIBLE && !isExpand) {
                            adapter.setPositionExpaned(position, true);
                            descriptionMore.setVisibility(View.GONE);
                            description.setMaxLines(Integer.MAX_VALUE);
                        } else if(descriptionMore.getVisibility() != View.VISIBLE && isExpand){
                            descriptionMore.setVisibility(View.VISIBLE);
                            description.setMaxLines(2);
                            adapter.setPositionExpaned(position, false);
                        }
                    }
                });
                // Each success replaces items, then posts the adapter update and reveals the
                // search box through handler. An error leaves the list empty and the search box
                // hidden.
                AwsClient.ResultCallback<List<AppItem>> resultCallback = new AwsClient.ResultCallback<List<AppItem>>() {
                    @Override
                    public void onSuccess(List<AppItem> result) {
                        items = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.add(items, 0);
                                editText.setVisibility(View.VISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onError(AslpError error) {

                    }
                };
                AwsClient.getAllApps(resultCallback);
            }
            ((ViewPager)container).addView(mListViews.get(position), 0);
            // The ListView itself is the page key, which isViewFromObject compares by identity.
            return mListViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState receives nothing to restore.
            return null;
        }
        @Override
        public void startUpdate(View arg0) {
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled hot and any other position latest. With a count of 1, only the
            // first title appears.
            return getResources().getString(position == 0?R.string.hot:R.string.latest);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is built, from offset and bmpW. Both are still 0 then,
         * so one and two are 0.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        @Override
        public void onPageSelected(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
