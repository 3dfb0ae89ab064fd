/*
 * Runs a contact picker that returns the chosen contacts to its caller as a parcelable list under
 * "beans" with RESULT_OK. A home fragment lists the directory, and tapping a department pushes a
 * child fragment onto the fragment back stack; the nav bar mirrors that stack as breadcrumb tabs
 * and is trimmed from a back-stack listener. A keyword search calls a remote service, swaps the
 * fragment container for a sorted list of contacts and departments, and lets the user toggle
 * people or jump into a department. The current selection lives in an ordered list and a map keyed
 * by user id, which the fragments read back through the getters. The launch intent chooses single
 * or multiple mode, the ids that cannot be picked, the people already selected, the title and the
 * bar colours.
 */
package com.evvalio.modules.choosepersonmodule.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpAsyncTask;
import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.CustomContactItem;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.model.NavBarBean;
import com.evvalio.modules.choosepersonmodule.ui.adapter.NavBarAdapter;
import com.evvalio.modules.choosepersonmodule.ui.adapter.SortSelectAdapter;
import com.evvalio.modules.choosepersonmodule.ui.fragment.ChildSelectFragment;
import com.evvalio.modules.choosepersonmodule.ui.fragment.HomeSelectFragment;
import com.evvalio.modules.choosepersonmodule.ui.listener.NavBarOnDeleteListener;
import com.evvalio.modules.choosepersonmodule.ui.widget.CHorizontalView;
import com.evvalio.modules.choosepersonmodule.ui.widget.CProgressDialog;
import com.evvalio.modules.choosepersonmodule.ui.widget.SideBar;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选列表（主界面）
 */
public class MulSelectActivity extends BaseActivity implements NavBarOnDeleteListener {
    /**
     * Boolean intent extra read in onCreate; when true, each pick ends the screen at once with
     * that one contact as the result.
     */
    public static final String MODE_SINGLE = "mode_single";
    private Button okButton;
    private TextView countText;
    /**
     * Ordered selection that is put into the result intent; addSelectBean keeps at most one entry
     * per user id here.
     */
    private ArrayList<ContactBean> contactBeanList;
    /**
     * Same selection keyed by user id, used for fast "already chosen?" checks when toggling.
     */
    private Map<String, ContactBean> contactBeanMap;
    /**
     * Ids the caller marked as not selectable, stored with the id as both key and value; the
     * search click handler skips toggling any contact found here.
     */
    private HashMap<String, String> disSelectBeanMap;
    private boolean isSingle = false;
    private ChildSelectFragment curChildFragment;
    private HomeSelectFragment fragment;
    private EditText editText;
    private ListView searchList;
    CHorizontalView navBar;
    private TextView titleText,closeText;
    private NavBarAdapter adapter;
    /**
     * Back-stack depth seen at the previous change callback, compared with the new depth to know
     * how many breadcrumb tabs to drop.
     */
    private int stackCount;
    private Context mContext;
    private Context context;
    private CProgressDialog progressDialog;
    private Toolbar toolbar;

    public ChildSelectFragment getCurChildFragment() {
        return curChildFragment;
    }

    public void setCurChildFragment(ChildSelectFragment curChildFragment) {
        this.curChildFragment = curChildFragment;
    }

    /**
     * Drops every list entry whose user id matches, not only the first, then refreshes the counter
     * and the OK controls. okButton and countText must already be bound by initData before this
     * runs.
     */
    public void removeSelectBean(ContactBean bean) {
        contactBeanMap.remove(bean.getUserId());
        Iterator<ContactBean> iterator = contactBeanList.iterator();
        while (iterator.hasNext()) {
            ContactBean tempBean = iterator.next();
            if (tempBean.getUserId().equals(bean.getUserId())) {
                iterator.remove();
            }
        }
        countText.setText(contactBeanList.size() + "");
        // Restores the OK button label to its default text each time someone is removed.
        okButton.setText(getResources().getString(R.string.default_over));
        if (!isSingle) {
            if (contactBeanList.size() > 0) {
                okButton.setEnabled(true);
                menuItem.setEnabled(true);
                menuItem.setVisible(true);
            } else {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
                okButton.setEnabled(false);
            }
            // Invalidating makes onCreateOptionsMenu run again, which re-derives the menu item and
            // OK state from the list size.
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Adds or re-adds a contact. In multiple mode an existing entry with the same user id is
     * removed first and the new bean appended, so re-selecting moves it to the end: with [A, B,
     * C], adding B again gives [A, C, B].
     */
    public void addSelectBean(ContactBean bean) {
        // In single mode the list is emptied so the result holds exactly one contact.
        if (isSingle) {
            contactBeanList.clear();
        }
        contactBeanMap.put(bean.getUserId(), bean);
        Iterator<ContactBean> iterator = contactBeanList.iterator();
        while (iterator.hasNext()) {
            ContactBean tempBean = iterator.next();
            if (tempBean.getUserId().equals(bean.getUserId())) {
                iterator.remove();
            }
        }
        contactBeanList.add(bean);
        countText.setText(contactBeanList.size() + "");
        // The menuItem null checks matter because initData calls this for preselected contacts
        // before the options menu exists.
        if (!isSingle) {
            if (contactBeanList.size() > 0) {
                okButton.setEnabled(true);
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    menuItem.setVisible(true);
                }
            } else {
                okButton.setEnabled(false);
                if (menuItem != null) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
            }
            supportInvalidateOptionsMenu();
        } else {
            // Single mode returns immediately; this also applies to preselected contacts passed in
            // by initData, so the first one ends the screen.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("beans", contactBeanList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public Map<String, ContactBean> getContactBeanMap() {
        return contactBeanMap;
    }

    public void setContactBeanMap(Map<String, ContactBean> contactBeanMap) {
        this.contactBeanMap = contactBeanMap;
    }

    public HashMap<String, String> getDisSelectBeanMap() {
        return disSelectBeanMap;
    }

    public void setDisSelectBeanMap(HashMap<String, String> disSelectBeanMap) {
        this.disSelectBeanMap = disSelectBeanMap;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size classes below SCREENLAYOUT_SIZE_LARGE (value 3), i.e. small and normal
        // screens, are locked to portrait; this is requested before super.onCreate so the layout
        // is built in that orientation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_person);
        context = this;
        // Whenever the remote layer reports a refreshed session id it is stored as the platform
        // token; an empty id leaves the current token unchanged.
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String mdmEnable) {
                //更新sid
                if (!TextUtils.isEmpty(sid)) {
                    PlatformInfo.getInstance().setToken(sid);
                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);

        //获取不可选择的对象的ID集合
        Intent intent = this.getIntent();
        // Built fresh every time, so a missing or empty extra simply means nothing is disabled.
        disSelectBeanMap = new HashMap<>();
        if (intent.hasExtra("disSelectBean")) {
            ArrayList<String> bs = intent.getStringArrayListExtra("disSelectBean");
            if (bs != null && bs.size() > 0) {
                for (String id : bs) {
                    disSelectBeanMap.put(id, id);
                }
            }
        }
        //单选还是多选
        isSingle = intent.getBooleanExtra(MODE_SINGLE, false);
        mContext = this;
        //标题栏设置
        ActionBar bar = setUpToolBar();

        // Must run before the title is set, because titleText is only bound inside initViews.
        initViews();
        //设置title
        if (bar != null) {
            if (intent.hasExtra("title")) {
                titleText.setText(intent.getStringExtra("title"));
            }
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        //可配置属性：状态栏颜色
        boolean isColor = false;
        // The custom colours are used only when both extras are present and both start with '#';
        // any other case falls back to the default colour resources.
        if (intent.hasExtra("colorStatus") && intent.hasExtra("colorPrimary")) {
            String colorStatusStr = intent.getStringExtra("colorStatus");
            String colorPrimaryStr = intent.getStringExtra("colorPrimary");
            if (colorStatusStr.startsWith("#") && colorPrimaryStr.startsWith("#")) {
                //16进制颜色字符串
                updateColor(colorStatusStr, colorPrimaryStr);
                isColor = true;
            }
        }
        if (!isColor) {
            int statusColor = R.color.colorStatus_black;
            int otherColor = R.color.colorPrimary_black;
            updateColor(statusColor, otherColor);
        }

        // initData binds the OK button, counter and selection containers before configViews adds
        // the fragments, search list and listeners that depend on them.
        initData();
        configViews();
    }

    private void updateColor(String statuColor, String color) {
    }

    private void updateColor(int statuColor, int color) {
    }

    /**
     * 初始化界面ui
     */
    private void initViews() {
        // The toolbar title is cleared here; the visible title comes from the separate
        // common_title view.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle("");
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        titleText = (TextView) findViewById(R.id.common_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The close text finishes the whole picker regardless of how deep the department
        // navigation is, returning no result.
        closeText=(TextView)toolbar.findViewById(R.id.close_text1);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Creates the selection containers, wires the OK button to return the current list, then
     * replays any preselected contacts through addSelectBean so list, map and counter stay
     * consistent.
     */
    private void initData() {
        contactBeanList = new ArrayList<>();
        contactBeanMap = new HashMap<>();
        okButton = (Button) findViewById(R.id.ok_button);
        countText = (TextView) findViewById(R.id.count);
        countText.setText(contactBeanList.size() + "");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("beans", contactBeanList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        if (this.getIntent().hasExtra("selectBean")) {
            ArrayList<ContactBean> cons = this.getIntent().getParcelableArrayListExtra("selectBean");
            if (cons != null && cons.size() > 0) {
                for (ContactBean bean : cons) {
                    addSelectBean(bean);
                }
            }
        }
        // Sets the initial OK state directly, since addSelectBean only adjusts it in multiple mode
        // and does not run at all when nothing was preselected.
        if (contactBeanList.size() > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void configViews() {
        init();
    }

    /**
     * Wires the search box, the search result list, the breadcrumb nav bar and its back-stack
     * listener, adds the home fragment under the tag "home", and watches layout changes to react
     * to the soft keyboard.
     */
    private void init() {
        final FragmentManager fm = getSupportFragmentManager();
        editText = (EditText) findViewById(R.id.serchEdit);
        editText.clearFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the keyboard's search action or on an Enter key event; event is null
                // for plain IME actions, hence the null check. The keyboard is hidden after the
                // search starts and returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(v.getText().toString());
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // The search result list is a child of the list_search container, which also holds the
        // letter side bar and its popup text.
        searchList = (ListView) findViewById(R.id.list_search).findViewById(R.id.list_child);
        final SortSelectAdapter searchAdapter = new SortSelectAdapter(this);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object object = searchAdapter.getItem(position);
                if (object instanceof ContactBean) {
                    ContactBean tempBean = (ContactBean) object;
                    // In multiple mode a tap toggles the contact, ignoring ids in
                    // disSelectBeanMap; the adapter is refreshed so the row shows the new state.
                    if (!isSingle) {
                        if (!disSelectBeanMap.containsKey(tempBean.getUserId())) {
                            if (contactBeanMap.containsKey(tempBean.getUserId())) {
                                removeSelectBean(tempBean);
                                searchAdapter.notifyDataSetChanged();
                            } else {
                                addSelectBean(tempBean);
                                searchAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // In single mode the tapped contact becomes the only selection and is
                        // returned as the result.
                        contactBeanList.clear();
                        addSelectBean(tempBean);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("beans", contactBeanList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else if (object instanceof DepartmentBean) {
                    // A department from search always opens one level below home. With no
                    // fragments stacked it is pushed at once; otherwise the stack is unwound
                    // first.
                    if (fm.getBackStackEntryCount() == 0) {
                        addChild(fm.findFragmentByTag("home"), (DepartmentBean) object);
                        hideSearchView();
                    } else {
                        // popBackStack is asynchronous, so the push waits in a one-shot listener
                        // until the depth reaches zero and then removes itself.
                        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                if (fm.getBackStackEntryCount() == 0) {
                                    addChild(fm.findFragmentByTag("home"), (DepartmentBean) object);
                                    hideSearchView();
                                    fm.removeOnBackStackChangedListener(this);
                                }
                            }
                        });

                        // Issues one pop per stacked entry; with a depth of 2 there are two pops,
                        // after which the listener above opens the department on top of home.
                        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
                            fm.popBackStack();
                        }
                    }

                }
            }
        });

        navBar = (CHorizontalView) findViewById(R.id.navBar);
        // The nav bar stays hidden until a department is opened and addChild adds the first tabs.
        navBar.setVisibility(View.GONE);
        adapter = new NavBarAdapter(this);
        ArrayList<NavBarBean> beans = new ArrayList<>();
        adapter.setData(beans);
        navBar.setAdapter(adapter);
        // Records the current depth, so the listener can detect pops. A shrinking count removes
        // one trailing nav bar tab per popped entry, even when several pops are coalesced into a
        // single callback.
        stackCount = fm.getBackStackEntryCount();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the depth shrinks, one trailing tab is removed per popped entry: going from
                // depth 3 to 1 removes two tabs.
                if (stackCount > fm.getBackStackEntryCount()) {
                    for (int i = fm.getBackStackEntryCount(); i < stackCount; i++) {
                        adapter.removeItem(adapter.getCount() - 1);
                    }
                    NavBarBean item = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
                }
                stackCount = fm.getBackStackEntryCount();
                // At depth zero only home is showing, so the breadcrumbs are hidden.
                if (stackCount == 0) {
                    navBar.setVisibility(View.GONE);
                } else {
                    navBar.setVisibility(View.VISIBLE);
                    NavBarBean item = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
                }
            }
        });

        FragmentTransaction ft = fm.beginTransaction();
        fragment = new HomeSelectFragment();
        // The "home" tag is how the department handlers find this fragment again to push children
        // above it.
        ft.add(R.id.view_container, fragment, "home");
        ft.show(fragment);
        ft.commit();

        // Tapping a breadcrumb pops back to that level. Search results are closed first when they
        // are showing.
        navBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != adapter.getCount()) {
                    if (searchList.getVisibility() == View.VISIBLE) {
                        hideSearchView();
                    }
                }
                NavBarAdapter adapter = (NavBarAdapter) parent.getAdapter();

                // Pops count-minus-position-minus-one entries: with tabs [Home, A, B] (3 tabs),
                // tapping Home (position 0) pops twice and tapping A pops once. The tabs
                // themselves are trimmed later by the back-stack listener.
                for (int i = adapter.getCount(); i > position + 1; i--) {
                    fm.popBackStack();
                }
                adapter.notifyDataSetChanged();

                // Hides the bar once only the home tab is left.
                if (MulSelectActivity.this.adapter.getCount() == 1) {
                    navBar.setVisibility(View.GONE);
                }
            }
        });

        final View activityRootView = findViewById(android.R.id.content);
        // Compares the window's root height with the content view's height on each layout pass to
        // guess whether the soft keyboard is open.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                System.out.println(activityRootView.getRootView().getHeight() + ":" + activityRootView.getHeight());
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    if (searchList.getVisibility() == View.VISIBLE) {
                        // INVISIBLE rather than GONE keeps the side bar's space, so the search
                        // list does not reflow while the keyboard is open.
                        findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.INVISIBLE);
                    }
                    // The child fragment's bar visibility follows PlatformInfo.isOrder() in both
                    // keyboard states.
                    if (curChildFragment != null) {
                        if (PlatformInfo.getInstance().isOrder()) {
                            curChildFragment.setBarVisibility(View.VISIBLE);
                        } else {
                            curChildFragment.setBarVisibility(View.GONE);
                        }
                    }
                } else {
                    if (searchList.getVisibility() == View.VISIBLE) {
                        findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.VISIBLE);
                    }
                    if (curChildFragment != null) {
                        if (PlatformInfo.getInstance().isOrder()) {
                            curChildFragment.setBarVisibility(View.VISIBLE);
                        } else {
                            curChildFragment.setBarVisibility(View.GONE);
                        }
                    }
                    // Once the keyboard is gone, focus leaves the search box.
                    editText.clearFocus();
                }

            }
        });
    }

    /**
     * Detaches the given fragment and adds a ChildSelectFragment for the department in one
     * back-stack transaction, then appends breadcrumb tabs.
     */
    public void addChild(Fragment curFragment, DepartmentBean bean) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        System.out.println(curFragment.getTag());
        // The back-stack entry is named after the fragment being left.
        ft.addToBackStack(curFragment.getTag());
        ft.detach(curFragment);
        ChildSelectFragment fragment = new ChildSelectFragment();
        fragment.setData(bean);
        // The tag is the depth read before this commit runs, since commit is asynchronous: the
        // first child is tagged "0", the next "1".
        ft.add(R.id.view_container, fragment, fm.getBackStackEntryCount() + "");
        ft.attach(fragment);
        ft.show(fragment);
        ft.commit();
        // The home tab is created lazily with the first department, so the bar then holds home
        // plus one tab per stacked department.
        if (navBar.getAdapter().getCount() == 0) {
            addTab(getResources().getString(R.string.item_in_nav_home_title), true);
        }
        addTab(bean.getName(), false);
    }

    /**
     * 隐藏搜索框
     */
    private void hideSearchView() {
        // Restores the fragment container in place of the search results and clears the search
        // text.
        findViewById(R.id.list_search).setVisibility(View.GONE);
        findViewById(R.id.view_container).setVisibility(View.VISIBLE);
        editText.setText("");
        // Both the home and current child lists are refreshed so changes made in search results
        // show up there.
        if (fragment != null && fragment.getContentAdapter() != null) {
            fragment.getContentAdapter().notifyDataSetChanged();
        }
        if (curChildFragment != null && curChildFragment.getAdapter() != null) {
            curChildFragment.getAdapter().notifyDataSetChanged();
        }
    }

    //添加tab选项
    private void addTab(String title, boolean showdiv) {
        // Each tab registers this activity as its delete listener.
        NavBarBean bean = new NavBarBean();
        bean.setTitle(title);
        bean.setOnDeleteListener(this);
        // The bar is made visible only when it already has at least one tab, so the lone home tab
        // added first does not show it by itself.
        if ((navBar.getAdapter().getCount() != 0) && (navBar.getVisibility() != View.VISIBLE)) {
            navBar.setVisibility(View.VISIBLE);
        }
        ((NavBarAdapter) navBar.getAdapter()).addItem(bean);
        // Scrolls the bar so the newest, deepest tab is in view.
        navBar.setSelection(((NavBarAdapter) navBar.getAdapter()).getCount() - 1);
    }

    /**
     * 搜索
     *
     * @param text 关键字
     */
    private void search(String text) {
        // Sends the session token and the keyword as a JSON body; a JSONException while building
        // it is only printed and the request is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("sid", PlatformInfo.getInstance().getToken());
            json.put("searchValue", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registers the same token refresh hook as onCreate before every search request.
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {
            @Override
            public void onUpdate(String sid, String mdmEnable) {
                //更新sid
                if (!TextUtils.isEmpty(sid)) {
                    PlatformInfo.getInstance().setToken(sid);
                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);
        // The JSON body is URL-encoded before it is passed to the request, together with the
        // domain and token from PlatformInfo.
        AslpUtil.requestAslp(this, PlatformInfo.getInstance().getDomain(), "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/searchDepartmentsAndContacts", Uri.encode(json.toString()), PlatformInfo.getInstance().getToken(), new AslpCallBack() {
            @Override
            public void onUpdateLoadProgressChanged(final int percent) {
            }

            @Override
            public void onStart() {
                showProcessDialog();
            }


            @Override
            public void onSuccess(String jsonResult) {
                // Contacts and departments are collected into one mixed list, which the adapter
                // tells apart by type.
                ArrayList<Object> beans = new ArrayList<Object>();
                JSONObject json;
                try {
                    json = new JSONObject(jsonResult);
                    json = json.getJSONObject("data");
                    JSONArray array = json.getJSONArray("contacts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        ContactBean bean = new ContactBean();
                        bean.setDepartmentId(object.getString("departmentId"));
                        bean.setDepartmentName(object.getString("departmentName"));
                        bean.setEmail(object.getString("email"));
                        bean.setIsOnline(object.getString("isOnline"));
                        bean.setMobile(object.getString("mobile"));
                        bean.setOfficeTel(object.getString("officeTel"));
                        bean.setPhotoLastModified(object.getString("photoLastModified"));
                        bean.setPositionName(object.getString("positionName"));
                        bean.setPositionNo(object.getString("positionNo"));
                        bean.setPreSpell(object.getString("preSpell"));
                        bean.setUniqueId(object.getString("uniqueId"));
                        // When a record carries both "userId" and "user", the value under "user"
                        // wins because it is applied last.
                        if (object.has("userId")) {
                            bean.setUserId(object.getString("userId"));
                        }
                        if (object.has("user")) {
                            bean.setUserId(object.getString("user"));
                        }

                        bean.setUserName(object.getString("userName"));
                        bean.setUserPhoto(object.getString("userPhoto"));
                        // customInfo is a JSON array string parsed with fastjson into
                        // CustomContactItem objects.
                        if (object.has("customInfo")) {
                            bean.setCustomInfo(JSON.parseArray(object.getString("customInfo"), CustomContactItem.class));
                        }
                        beans.add(bean);
                    }
                    // Any missing required key makes getString or getJSONArray throw, which skips
                    // all updates below, so the previous results stay on screen.
                    array = json.getJSONArray("departments");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        DepartmentBean bean = new DepartmentBean();
                        bean.setId(object.getString("id"));
                        bean.setName(object.getString("name"));
                        bean.setCounts(object.getString("counts"));
                        beans.add(bean);
                    }
                    // Sorting the merged list lets the side bar and section lookups find the first
                    // entry for each letter.
                    ChildSelectFragment.sortData(beans);
                    ((SortSelectAdapter) searchList.getAdapter()).setData(beans);
                    ((SortSelectAdapter) searchList.getAdapter()).setDepartmentTitle(context.getString(R.string.dept_text));
                    // Results replace the fragment container until hideSearchView restores it.
                    findViewById(R.id.view_container).setVisibility(View.GONE);
                    findViewById(R.id.list_search).setVisibility(View.VISIBLE);
                    SideBar sideBar = (SideBar) findViewById(R.id.list_search).findViewById(R.id.sidrbar);
                    sideBar.setTextView((TextView) findViewById(R.id.list_search).findViewById(R.id.dialog));
                    //设置右侧触摸监听
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                        @Override
                        public void onTouchingLetterChanged(String s) {
                            //该字母首次出现的位置
                            SortSelectAdapter adapter = (SortSelectAdapter) searchList.getAdapter();
                            // Jumps to the first row filed under the touched letter; -1 means no
                            // row has it and the list stays put.
                            int position = adapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                searchList.setSelection(position);
                            }

                        }
                    });
                } catch (Exception e) {
                    // Parsing errors are only printed; the finally block still closes the loading
                    // dialog.
                    e.printStackTrace();
                } finally {
                    //隐藏滚动Dialog
                    dismissProgressDialog();
                }

            }

            @Override
            public void onFailer(int statusCode, String message) {
                //隐藏滚动Dialog
                dismissProgressDialog();
                // Shows the server's failure message as is.
                Toast.makeText(MulSelectActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onError(AslpError error) {
                //隐藏滚动Dialog
                dismissProgressDialog();
                // Picks a localized message based on the cause's exact class name and message
                // text. Subclasses of these exceptions do not match and fall through to the
                // generic message. A null message is read as empty before `contains`.
                Throwable e = error.getCause();
                Context context = getApplicationContext();
                if (e != null) {
                    String msg = e.getClass().getName();
                    String causeMessage = e.getMessage() == null ? "" : e.getMessage();
                    if (msg.equals("java.io.IOException")) {
                        if (causeMessage.contains("was not verified")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                        }

                    } else if (msg.equals("java.net.ConnectException")) {
                        if (causeMessage.contains("Connection refused")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();

                        } else if (causeMessage.contains("connect failed")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_failconnect), Toast.LENGTH_SHORT).show();

                        } else if (causeMessage.contains("Connection timed out")) {
                            Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, context.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.equals("java.net.UnknownHostException")) {
                        Toast.makeText(context, context.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
                    } else if (msg.equals("java.net.SocketTimeoutException")) {
                        Toast.makeText(context, context.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without an underlying cause the error's own message is shown.
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * callback when activity finished
     */
    @Override
    public void finish() {
        // Every exit path (OK button, menu item, close text, back key) goes through here and so
        // plays the left-to-right exit animation.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * callback when startActivity called
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The enter animation is applied only below API level 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Otherwise the key falls through to the default handling, which for back means popping a
        // department or leaving the picker.
        boolean isBackDown = false;
        // while search results are shown, any key press closes them
        if (findViewById(R.id.list_search).getVisibility() == View.VISIBLE) {
            hideSearchView();
            isBackDown = true;
        }
        if (!isBackDown) {
            return super.onKeyDown(keyCode, event);
        } else {
            return isBackDown;
        }

    }

    /**
     * 显示滚动Dialog
     */
    private void showProcessDialog() {
        // Shows a new dialog only when none is currently showing, so repeated starts do not stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = CProgressDialog.show(mContext, mContext.getString(R.string.contact_loading_text), true);
        }
    }

    /**
     * 隐藏滚动Dialog
     */
    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already gone, so both error and success
        // paths may call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onDelete(NavBarBean bean) {

    }

    /**
     * Confirm menu item captured in onCreateOptionsMenu; it is null until the menu has been
     * created.
     */
    MenuItem menuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_member, menu);
         // Re-run after every supportInvalidateOptionsMenu, so the item always reflects the
         // current selection size.
         menuItem = menu.findItem(R.id.action_sure);
        if (!isSingle) {
            if (contactBeanList.size() > 0) {
                okButton.setEnabled(true);
                menuItem.setEnabled(true);
                menuItem.setVisible(true);
            } else {
                okButton.setEnabled(false);
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
        } else {
            // In single mode the confirm item and OK button stay off, since a tap on a contact
            // already returns the result.
            okButton.setEnabled(false);
            menuItem.setEnabled(false);
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Returns the same list as the OK button; other items, such as the toolbar's home/up, fall
        // through to the default handling.
        if (id == R.id.action_sure) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("beans", contactBeanList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
