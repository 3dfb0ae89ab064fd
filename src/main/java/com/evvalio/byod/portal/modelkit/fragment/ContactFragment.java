/*
 * Runs the contacts tab: a department tree browsed through child fragments, a breadcrumb bar that
 * mirrors that browsing, and a search box whose server results replace the tree. A HomeFragment
 * tagged "home" sits in view_container. addChild detaches the shown fragment, records the
 * transaction on the child back stack and appends a breadcrumb. A back-stack listener drops
 * breadcrumbs whenever entries are popped, so the bar holds the home crumb plus one crumb per
 * entry. Searching calls AwsClient, fills a SortAdapter list and hides the tree until
 * hideSearchView restores it.
 */
package com.evvalio.byod.portal.modelkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpAsyncTask;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.NavBarAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.SortAdapter;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modelkit.contact.ContactSearchActivity;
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

public class ContactFragment extends Fragment implements NavBarOnDeleteListener {
    private View mView;
    /**
     * Set by init, so when onCreateView runs again on the same instance, no second home fragment
     * and no duplicate listeners are added.
     */
    private boolean isInit = false;
    Handler handler = new Handler();
    private EditText editText;
    private TextView searchText;
    private ListView searchList;
    private Toolbar toolbar;
    CHorizontalView navBar;
    private NavBarAdapter adapter;
    /**
     * Back-stack depth seen at the last change; comparing it with the new depth tells how many
     * breadcrumbs to drop.
     */
    private int stackCount;
    private FrameLayout waterMarkLay;
    private CProgressDialog progressDialog;
    /**
     * Child fragment whose bar is hidden while the soft keyboard is up; it is set from outside
     * through the setter and may be null.
     */
    private ChildFragment curChildFragment;


    public ChildFragment getCurChildFragment() {
        return curChildFragment;
    }

    public void setCurChildFragment(ChildFragment curChildFragment) {
        this.curChildFragment = curChildFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards, so the listeners and
        // child fragments set up by init stay attached to it.
        if (mView == null)
            mView = inflater.inflate(R.layout.activity_main, container, false);
        // Runs on every view creation, before init can start any search request.
        AslpAsyncTask.trustCertHosts(getActivity());
        if (!isInit)
            init();
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onCreateView, so mView is already inflated here.
        this.toolbar = (Toolbar) this.mView.findViewById(R.id.toolbar);
        // Zeroing every start inset lets the custom title layout begin at the toolbar's left edge.
        this.toolbar.setContentInsetStartWithNavigation(0);
        this.toolbar.setContentInsetsRelative(0, 0);
        this.toolbar.setContentInsetsAbsolute(0, 0);
        RelativeLayout rl = (RelativeLayout) this.toolbar.findViewById(R.id.ll_option);
        rl.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Left empty because the visible title is the common_title TextView inside the toolbar.
        this.toolbar.setTitle("");
        TextView comTitle = (TextView) this.toolbar.findViewById(R.id.common_title);
        comTitle.setText(R.string.tab_contacts);
        searchText = (TextView) mView.findViewById(R.id.serchText);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContactSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Wires the search box, result list, breadcrumb bar, back-stack tracking and keyboard
     * detection, then adds the home fragment; mView must already be inflated.
     */
    private void init() {
        // Department browsing uses the child fragment manager, so its back stack is separate from
        // the activity's.
        final FragmentManager fm = getChildFragmentManager();

        searchText = (TextView) mView.findViewById(R.id.serchText);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ContactSearchActivity.class);
                startActivity(intent);
            }
        });
        editText = (EditText) mView.findViewById(R.id.serchEdit);
        editText.clearFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //只处理搜索和回车事件。
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter sends both a down and an up event; only the down runs a
                    // search, and returning true still consumes the up.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
                    search(v.getText().toString());//查询
                    // The keyboard is hidden once the query has been sent.
                    InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // The result list is the list_child view nested inside the list_search layout.
        searchList = (ListView) mView.findViewById(R.id.list_search).findViewById(R.id.list_child);
        final SortAdapter searchAdapter = new SortAdapter(getActivity());
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
                final Object object = searchAdapter.getItem(position);
                if (object instanceof ContactBean) {
                    //人员跳到联系人详情
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ContactActivity.class);
                    intent.putExtra("ContactBean", (Parcelable) object);
                    startActivity(intent);
                } else if (object instanceof DepartmentBean) {
                    //部门
                    if (fm.getBackStackEntryCount() == 0) {
                        addChild(fm.findFragmentByTag("home"), (DepartmentBean) object);
                        hideSearchView();
                    } else {
                        // 等返回栈清空后再打开部门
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
                        // One pop is queued per entry; at depth 3, three pops are queued.
                        for (int j = fm.getBackStackEntryCount(); j > 0; j--) {
                            fm.popBackStack();
                        }
                    }
                }
            }
        });


        navBar = (CHorizontalView) mView.findViewById(R.id.navBar);
        navBar.setVisibility(View.GONE);
        adapter = new NavBarAdapter(getActivity());
        ArrayList<NavBarBean> beans = new ArrayList<NavBarBean>();
        adapter.setData(beans);
        navBar.setAdapter(adapter);


        // Starts at the current depth, normally zero on first init.
        stackCount = fm.getBackStackEntryCount();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only a shrinking stack trims crumbs: going from depth 3 to 1 removes the last
                // two. A push needs nothing here because addChild appends its own crumb.
                if (stackCount > fm.getBackStackEntryCount()) {
                    for (int k = stackCount - fm.getBackStackEntryCount(); k > 0; k--)
                        adapter.removeItem(adapter.getCount() - 1);
                    NavBarBean bean = (NavBarBean) adapter.getItem(adapter.getCount() - 1);

                }
                // At depth zero only the home crumb is left, so the bar is hidden.
                stackCount = fm.getBackStackEntryCount();
                if (stackCount == 0) {
                    navBar.setVisibility(View.GONE);
                } else {
                    navBar.setVisibility(View.VISIBLE);
                    NavBarBean bean = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
                }
            }
        });

        // The "home" tag lets the department click handler find this fragment by tag as the one to
        // detach.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new HomeFragment();
        ft.add(R.id.view_container, fragment, "home");
        ft.show(fragment);
        ft.commit();
        isInit = true;
        navBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != adapter.getCount()) {

                    // Tapping a crumb closes any open search results before navigating.
                    if (searchList.getVisibility() == View.VISIBLE) {
                        hideSearchView();
                    }
                }
                NavBarAdapter adapter = (NavBarAdapter) parent.getAdapter();
                // Pops until the tapped crumb is last. With 4 crumbs and position 1 tapped, i
                // takes 4 and then 3, popping two entries, and the back-stack listener then
                // removes those two crumbs.
                for (int i = adapter.getCount(); i > position + 1; i--) {
                    fm.popBackStack();
                }
                adapter.notifyDataSetChanged();
                // A single remaining crumb can only be home, so the bar is hidden.
                if (ContactFragment.this.adapter.getCount() == 1)
                    navBar.setVisibility(View.GONE);
            }
        });
        final View activityRootView = getActivity().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The root height minus the content height grows when the soft keyboard
                        // shrinks the window. For example, 1920 − 1100 = 820 counts as shown,
                        // while 1920 − 1850 = 70 counts as hidden.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        System.out.println(activityRootView.getRootView().getHeight() + ":" + activityRootView.getHeight());
                        if (heightDiff > 100) { // a large height diff is taken
                            // to mean the keyboard is shown.
                            if (searchList.getVisibility() == View.VISIBLE) {
                                // The letter side bar and the child fragment's bar are hidden
                                // while typing and restored when the keyboard closes.
                                mView.findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.INVISIBLE);
                            }
                            if (curChildFragment != null) curChildFragment.setBarVisibility(View.INVISIBLE);
                        } else {
                            if (searchList.getVisibility() == View.VISIBLE) {
                                mView.findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.VISIBLE);
                            }
                            if (curChildFragment != null) curChildFragment.setBarVisibility(View.VISIBLE);
                            // Focus is dropped when the keyboard closes, so the cursor does not
                            // stay in the search box.
                            editText.clearFocus();
                        }
                    }
                });
    }

    @Override
    public void onDelete(NavBarBean bean) {
    }

    /**
     * Curfragment must be the fragment now in view_container. It is detached rather than removed,
     * so popping the entry reattaches it. The new ChildFragment is tagged with the depth before
     * this commit, for example "0" for the first department. Its crumb follows a home crumb when
     * the bar is still empty.
     */
    public void addChild(final Fragment Curfragment, final DepartmentBean bean) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();//开启一个事务
        ChildFragment fragment = null;
        System.out.println(Curfragment.getTag());
        // The back-stack entry is named after the outgoing fragment's tag.
        ft.addToBackStack(Curfragment.getTag());//将当前fragment加入到返回栈中
        ft.detach(Curfragment);
        fragment = new ChildFragment();
        ((ChildFragment) fragment).setData(bean);
        // The commit is not executed yet, so the count still reflects the depth before this
        // transaction.
        ft.add(R.id.view_container, fragment, fm.getBackStackEntryCount() + "");
        ft.attach(fragment);
        ft.show(fragment);
        ft.commit();//提交事务
        if (
                navBar.getAdapter().getCount() == 0) {//如果是从home页switch而来，需要添加HOME节点
            addTab(getResources().getString(R.string.item_in_nav_home_title), true);
        }
        addTab(bean.getName(), false);
    }


    /**
     * Swaps the search results back for the department container and clears the query.
     */
    private void hideSearchView() {
        mView.findViewById(R.id.list_search).setVisibility(View.GONE);
        mView.findViewById(R.id.view_container).setVisibility(View.VISIBLE);
        editText.setText("");
        editText.clearFocus();
    }

    /**
     * Appends a crumb and scrolls the bar to it. The bar is made visible only if a crumb already
     * existed, so the first home crumb alone does not show it; the department crumb added right
     * after does.
     */
    private void addTab(String title, boolean showdiv) {
        NavBarBean bean = new NavBarBean();
        bean.setTitle(title);
        bean.setOnDeleteListener(this);
        if (navBar.getAdapter().getCount() != 0 && navBar.getVisibility() != View.VISIBLE) {
            navBar.setVisibility(View.VISIBLE);
        }
        ((NavBarAdapter) navBar.getAdapter()).addItem(bean);
        navBar.setSelection(((NavBarAdapter) navBar.getAdapter()).getCount() - 1);
    }

    /**
     * Shows a progress dialog, then asks the server for users and departments that match text; the
     * callback closes the dialog whether the request succeeds or fails.
     */
    private void search(String text) {
        progressDialog = CProgressDialog.show(getActivity(), null, true);
        AwsClient.ResultCallback<SearchDeptUsers> resultCallback =
                new AwsClient.ResultCallback<SearchDeptUsers>() {
                    @Override
                    public void onSuccess(SearchDeptUsers sdu) {
                        // Users and departments are merged into one list and sorted together, so
                        // the adapter holds mixed ContactBean and DepartmentBean items that the
                        // item click tells apart.
                        ArrayList<Object> beans = new ArrayList<Object>();
                        try {
                            beans.addAll(sdu.getSearchUsers());
                            beans.addAll(sdu.getSearchDepartments());
                            ChildFragment.sortData(beans);
                            ((SortAdapter) searchList.getAdapter()).setData(beans);
                            ((SortAdapter) searchList.getAdapter()).setDepartmentTitle(getString(com.evvalio.libs.choosepersonlib.R.string.dept_text));
                            // Results take the place of the department container until
                            // hideSearchView swaps them back.
                            mView.findViewById(R.id.view_container).setVisibility(View.GONE);
                            mView.findViewById(R.id.list_search).setVisibility(View.VISIBLE);
                            SideBar sideBar = (SideBar) mView.findViewById(R.id.list_search).findViewById(R.id.sidrbar);
                            sideBar.setTextView((TextView) mView.findViewById(R.id.list_search).findViewById(R.id.dialog));
                            // Touching a letter jumps the list to the first item in that section;
                            // -1 means no item has that letter, and the list stays where it is.
                            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    SortAdapter adapter = ((SortAdapter) searchList.getAdapter());
                                    int position = adapter.getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                        searchList.setSelection(position);
                                    }
                                }
                            });
                        } catch (Exception E) {
                            // A failure while filling the list is only logged.
                            E.printStackTrace();
                        } finally {
                            // Dismissing in finally closes the dialog even if filling the list
                            // throws.
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(AslpError error) {
                        progressDialog.dismiss();
                        // The server's error message is shown as a short toast.
                        Toast.makeText(getActivity(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                };
        // The request is asynchronous, so the results arrive later in the callback above.
        AwsClient.searchDeptAndUsers(text, resultCallback);
    }
}
