/*
 * Runs a search screen over a contact directory: a query typed in the field goes to
 * AwsClient.searchDeptAndUsers, and the users and departments that come back fill a sorted list
 * with a letter side bar. Picking a user opens ContactActivity. Picking a department stacks a
 * ChildFragment in the view container and adds a breadcrumb tab to navBar. The tabs, the fragment
 * back stack and stackCount must stay in step: addChild pushes one entry and one tab, and the
 * back-stack listener drops one tab per popped entry. While the results list is showing, a key
 * press closes it instead of leaving the screen.
 */
package com.evvalio.byod.portal.modelkit.contact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.NavBarAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.SortAdapter;
import com.evvalio.byod.portal.modelkit.fragment.ChildFragment;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.CHorizontalView;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.SideBar;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.NavBarBean;
import com.evvalio.byod.portal.modellib.model.NavBarOnDeleteListener;
import com.evvalio.byod.portal.modellib.model.SearchDeptUsers;

import java.util.ArrayList;

/**
 * Implements NavBarOnDeleteListener so that addTab can register this activity on each NavBarBean
 * it creates.
 */
public class ContactSearchActivity extends BaseActivity implements NavBarOnDeleteListener {
    /**
     * Built with the activity, so it runs posted work on the thread that created it; search
     * results are posted through it.
     */
    Handler handler = new Handler();
    /**
     * Written only through the setter, by code outside this class; the layout listener uses it to
     * toggle that fragment's bar.
     */
    private ChildFragment curChildFragment;
    private DepartmentBean tranDepartmentBean;
    CHorizontalView navBar;
    private NavBarAdapter adapter;
    private TextView closeText;
    private TextView titleText;
    private Toolbar toolbar;
    private CProgressDialog progressDialog;
    private EditText editText;
    private ListView searchList;
    private TextView emptyList;
    private TextView searchButton;
    /**
     * Back-stack count seen at the last listener callback or navBar click; the listener compares
     * it with the current count to find pops.
     */
    private int stackCount;

    public ChildFragment getCurChildFragment() {
        return curChildFragment;
    }

    public void setCurChildFragment(ChildFragment curChildFragment) {
        this.curChildFragment = curChildFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens whose size class is below LARGE (small or normal) are locked to portrait; large
        // and xlarge screens may rotate.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);
        ActionBar bar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        // The built-in title is cleared because titles are shown in common_title, which addTab and
        // the back-stack listener update.
        bar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a BACK key press to this screen instead of calling finish(), so the
                // navigation icon follows the same path as the hardware back key, including
                // onKeyDown below.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        // Close always ends the whole screen, however many levels are stacked; back only pops or
        // hides the results.
        closeText = (TextView) findViewById(R.id.close_text);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSearchActivity.this.finish();
            }
        });
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化
     */
    private void init() {
        final FragmentManager fm = getSupportFragmentManager();
        editText = (EditText) findViewById(R.id.serchEdit);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard's search action and a hardware Enter key start a search.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // Key events come as a down and an up; only the down searches and the up is
                    // consumed, so each press searches once.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    String text = editText.getText().toString();
                    // An empty query starts nothing, but the event is still consumed so the field
                    // does not act on it.
                    if (!TextUtils.isEmpty(text)) {
                        search(text);
                        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        searchButton = (TextView) findViewById(R.id.txt_search);
        // Same path as the editor action: a non-empty query is searched and the keyboard is
        // hidden.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    search(text);
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });
        // Both lookups go through the list_search container, so they return the views inside the
        // search results layout rather than the first view elsewhere with the same id.
        searchList = (ListView) findViewById(R.id.list_search).findViewById(R.id.list_child);
        emptyList = (TextView) findViewById(R.id.list_search).findViewById(R.id.empty);
        final SortAdapter searchAdapter = new SortAdapter(this);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are either ContactBean or DepartmentBean objects, as mixed by search().
                final Object object = searchAdapter.getItem(position);
                if (object instanceof ContactBean) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ContactActivity.class);
                    // The contact is passed as a Parcelable extra under the key "ContactBean", so
                    // ContactBean must implement Parcelable or this cast throws.
                    intent.putExtra("ContactBean", (Parcelable) object);
                    startActivity(intent);
                } else if (object instanceof DepartmentBean) {
                    // With an empty stack, the first level "0", if any, is still attached, so the
                    // child can be added over it right away.
                    if (fm.getBackStackEntryCount() == 0) {
                        addChild(fm.findFragmentByTag("0"), (DepartmentBean) object);
                        hideSearchView();
                    } else {
                        // A department picked from the results must open directly over the first
                        // level "0".
                        // The stack is emptied first, and the child is added only once the count
                        // reaches zero. The listener then unregisters itself so later pops do not
                        // add the child again.
                        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                if (fm.getBackStackEntryCount() == 0) {
                                    addChild(fm.findFragmentByTag("0"), (DepartmentBean) object);
                                    hideSearchView();
                                    fm.removeOnBackStackChangedListener(this);
                                }
                            }
                        });
                        // One pop is queued per entry; popBackStack only queues the pops, so the
                        // listener above sees the count reach zero later.
                        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
                            fm.popBackStack();
                        }
                    }
                }
            }
        });
        navBar = (CHorizontalView) findViewById(R.id.navBar);
        // The bar stays hidden until addTab or the back-stack listener shows it.
        navBar.setVisibility(View.GONE);
        adapter = new NavBarAdapter(this);
        final ArrayList<NavBarBean> beans = new ArrayList<>();
        // The adapter is given an empty list to start with; addTab appends tabs to it.
        adapter.setData(beans);
        navBar.setAdapter(adapter);
        // Seeded with the current count so the first callback compares against a real value.
        stackCount = fm.getBackStackEntryCount();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A drop in the back-stack count since the last callback means a level was popped.
                // Example: with 3 entries stacked, one pop gives 3 > 2, so one tab is removed per
                // popped level, even when several queued pops arrive in one callback.
                if (stackCount > fm.getBackStackEntryCount()) {
                    // Removes the breadcrumbs for the popped levels. This assumes the bar still
                    // holds at least two tabs after the pop: the home tab plus one per stacked
                    // level, all added by addChild.
                    for (int i = stackCount - fm.getBackStackEntryCount(); i > 0; i--) {
                        adapter.removeItem(adapter.getCount() - 1);
                    }
                    NavBarBean bean = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
                    titleText.setText(bean.getTitle());
                }
                // Stored before the visibility check, so the next callback compares against this
                // count.
                stackCount = fm.getBackStackEntryCount();
                // With at least one stacked level, the bar is shown and the title follows the last
                // remaining tab.
                if (stackCount != 0) {
                    navBar.setVisibility(View.VISIBLE);
                    NavBarBean bean = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
                    titleText.setText(bean.getTitle());
                }
            }
        });
        navBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置点击子Fragment
                if (position != adapter.getCount() && searchList.getVisibility() == View.VISIBLE) {
                    hideSearchView();
                }
                // Tab 0 is the home tab added by addChild; tapping it closes the screen.
                if (position == 0) {
                    finish();
                } else {
                    NavBarAdapter adapter = (NavBarAdapter) parent.getAdapter();
                    // Pops until the tapped tab is the last one. Example: 4 tabs (home plus 3
                    // levels) and a tap on position 1 give i = 4 and i = 3, so 2 pops; 3 entries
                    // drop to 1, and the listener then trims the tabs from 4 to 2.
                    for (int i = adapter.getCount(); i > position + 1; i--) {
                        fm.popBackStack();
                    }
                }
                ContactSearchActivity.this.adapter.notifyDataSetChanged();
                // The pops are only queued, so this still reads the count from before the pops,
                // and the listener later sees the drop and removes tabs.
                stackCount = fm.getBackStackEntryCount();
            }
        });
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Root view height minus content view height; the branch below compares
                        // this gap with 100 pixels.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        System.out.println(activityRootView.getRootView().getHeight() + ":" + activityRootView.getHeight());
                        // Above 100 px the side bar and the child fragment's bar are hidden;
                        // otherwise they are shown again and the search field loses focus.
                        if (heightDiff > 100) {
                            // The side bar is toggled only while the results list is visible.
                            if (searchList.getVisibility() == View.VISIBLE) {
                                findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.INVISIBLE);
                            }
                            if (curChildFragment != null) {
                                curChildFragment.setBarVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (searchList.getVisibility() == View.VISIBLE) {
                                findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.VISIBLE);
                            }
                            if (curChildFragment != null) {
                                curChildFragment.setBarVisibility(View.VISIBLE);
                            }
                            editText.clearFocus();
                        }
                    }
                });
    }

    /**
     * Does nothing; tabs are removed only by the back-stack listener.
     */
    @Override
    public void onDelete(NavBarBean bean) {

    }

    /**
     * Opens a department level over Curfragment, or over nothing when it is null, and adds its
     * breadcrumb tab.
     */
    public void addChild(Fragment Curfragment, DepartmentBean bean) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The current fragment is detached inside a back-stack transaction, so popping that entry
        // reattaches it and removes the new child.
        if (Curfragment != null) {
            System.out.println(Curfragment.getTag());
            ft.addToBackStack(Curfragment.getTag());
            ft.detach(Curfragment);
        }
        ChildFragment fragment = new ChildFragment();
        fragment.setData(bean);
        // commit is asynchronous, so the count used for the tag excludes this entry; the first
        // child, added over an empty stack, is tagged "0".
        ft.add(R.id.view_container, fragment, "" + fm.getBackStackEntryCount());
        ft.attach(fragment);
        ft.show(fragment);
        ft.commit();
        // The first child also adds the home tab, so the tab count stays one more than the number
        // of stacked entries, which the back-stack listener relies on.
        if (navBar.getAdapter().getCount() == 0) {
            addTab(getResources().getString(R.string.item_in_nav_home_title), true);
        }
        // addTab also sets the screen title to the department name.
        addTab(bean.getName(), false);
    }

    private void hideSearchView() {
        findViewById(R.id.list_search).setVisibility(View.GONE);
        findViewById(R.id.view_container).setVisibility(View.VISIBLE);
        // Clearing the field means a later search starts from an empty query.
        editText.setText("");
    }

    private void showSearchView() {
        findViewById(R.id.view_container).setVisibility(View.GONE);
        findViewById(R.id.list_search).setVisibility(View.VISIBLE);
    }

    /**
     * Appends a breadcrumb tab, sets the title to it and scrolls the bar to the newest tab.
     */
    private void addTab(String title, boolean showdiv) {
        titleText.setText(title);
        NavBarBean bean = new NavBarBean();
        bean.setTitle(title);
        bean.setOnDeleteListener(this);
        // The bar is shown only if it already holds a tab, so it appears when the second tab (the
        // first department after home) is added.
        if (navBar.getAdapter().getCount() != 0 && navBar.getVisibility() != View.VISIBLE) {
            navBar.setVisibility(View.VISIBLE);
        }
        ((NavBarAdapter) navBar.getAdapter()).addItem(bean);
        navBar.setSelection(((NavBarAdapter) navBar.getAdapter()).getCount() - 1);
    }

    private void search(String text) {
        // The dialog is shown before the request and dismissed in both callbacks.
        progressDialog = CProgressDialog.show(this, null, true);
        AwsClient.ResultCallback<SearchDeptUsers> resultCallback = new AwsClient.ResultCallback<SearchDeptUsers>() {
            @Override
            public void onSuccess(SearchDeptUsers sdu) {
                // Users are added before departments; sortData then reorders the mixed list as a
                // whole.
                ArrayList<Object> beans = new ArrayList<>();
                try {
                    //列表显示成员以及对应的部门
                    beans.addAll(sdu.getSearchUsers());
                    beans.addAll(sdu.getSearchDepartments());
                    ChildFragment.sortData(beans);
                    // View updates are posted to the handler, so they run on the thread that
                    // created it, whichever thread calls onSuccess.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((SortAdapter) searchList.getAdapter()).setData(beans);
                            ((SortAdapter) searchList.getAdapter()).setDepartmentTitle(getString(com.evvalio.libs.choosepersonlib.R.string.dept_text));
                            // Results replace the fragment container until hideSearchView swaps
                            // them back.
                            findViewById(R.id.view_container).setVisibility(View.GONE);
                            findViewById(R.id.list_search).setVisibility(View.VISIBLE);
                            // The empty text shows only when neither users nor departments
                            // matched.
                            if (beans.size() > 0)
                                emptyList.setVisibility(View.GONE);
                            else
                                emptyList.setVisibility(View.VISIBLE);
                            // The side bar listener is set again after every successful search,
                            // replacing the previous one.
                            SideBar sideBar = (SideBar) findViewById(R.id.list_search).findViewById(R.id.sidrbar);
                            sideBar.setTextView((TextView) findViewById(R.id.list_search).findViewById(R.id.dialog));

                            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    // 该字母首次出现的位置
                                    SortAdapter adapter = (SortAdapter) searchList.getAdapter();
                                    // The section is the first character of the touched letter; -1
                                    // means no item starts with it, and the list is left where it
                                    // is.
                                    int position = adapter.getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                        searchList.setSelection(position);
                                    }
                                }
                            });
                        }
                    });


                } catch (Exception E) {
                    // Any exception while building the list is printed and the results view is not
                    // updated.
                    E.printStackTrace();
                } finally {
                    // The dialog is dismissed in finally, so it closes whether or not building the
                    // list threw.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(AslpError error) {
                progressDialog.dismiss();
                // Shows the server's error message as a short toast; the current view is left
                // unchanged.
                Toast.makeText(ContactSearchActivity.this, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        };
        AwsClient.searchDeptAndUsers(text, resultCallback);

    }

    /**
     * 处理activity退出动画
     */
    @Override
    public void finish() {
        // Every exit, including the home tab and the close text, uses the slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 处理activity进入动画，仅在低版本下
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Below API 17 the slide-in animation is set here after each launch; from 17 on, the
        // system default transition is used.
        if (Build.VERSION.SDK_INT < 17) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is not checked, so any key press that reaches here while the results show
        // hides them and is consumed.
        if (findViewById(R.id.list_search).getVisibility() == View.VISIBLE) {
            hideSearchView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
