/*
 * Shows the user's delegations in a pull-to-refresh list loaded from the server, with an add
 * button and a one-item delete sheet. setupRecyclerView starts the first refresh, which calls
 * getDelegateList. On success, the fields models, createURL and isHtml are refilled, and
 * updateView switches between the list and the empty view. A delete does not edit the list
 * directly: after the server confirms, delegateDelete broadcasts the id, and updateReceiver prunes
 * the entries. The receiver is registered in onCreate and unregistered in onDestroy, and it also
 * applies updated delegations sent under the "deltgate" extra.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.EntrustAdapter;
import com.evvalio.byod.portal.modelkit.common.http.BackGroundAslpCallBack1;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.Delegate;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.modules.choosepersonmodule.ui.widget.DialogSheetMenu;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class EntrustListActivity extends BaseActivity {
    /**
     * Holds the web address for creating a delegation, taken from the last successful load whose
     * data contained a "createURL" key.
     */
    String createURL;
    EntrustAdapter adapter;
    ArrayList<Delegate> models;
    private RecyclerView rv;
    private Toolbar toolbar;
    private TextView titleText;
    DialogSheetMenu menu;
    LinearLayout addLay;
    private Handler handlerUI;
    TwinklingRefreshLayout refreshLayout;
    boolean isRef = false;
    /**
     * True only when that last load returned a non-empty createURL; it decides whether the add
     * button opens the native add screen or the web page.
     */
    boolean isHtml = false;
    private RelativeLayout emptyView;
    MenuItem actionConversion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrustlist);
        ActionBar bar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(getString(R.string.my_entrust));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addLay = (LinearLayout) findViewById(R.id.add_lay);
        rv = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (RelativeLayout) findViewById(R.id.content_container);
        handlerUI = new Handler();
        setupRecyclerView();
        // This is the same action that delegateDelete broadcasts after a server delete, so
        // removals reach the list through this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvalio.byod.portal.workbench.remove");
        registerReceiver(updateReceiver, filter);

        addLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The native screen is started with request code 1003 so that onActivityResult can
                // reload the list when it returns.
                if(!isHtml){
                    Intent intent = new Intent();
                    intent.setClass(EntrustListActivity.this, EntrustAddActivity.class);
                    startActivityForResult(intent, 1003);
                }else{
                    // Only addresses that begin with "http" are opened; any other createURL makes
                    // the click do nothing.
                    if (createURL.startsWith("http") || createURL.startsWith("https")) {
                        try {
                            Intent intent = new Intent();
                            // If the address carries a sid query parameter, every occurrence of
                            // its value in the whole string is replaced with the current session
                            // sid, for example "...?sid=abc" becomes "...?sid=xyz". Without one,
                            // the address is used as it is.
                            String sid = Uri.parse(createURL).getQueryParameter("sid");
                            if (sid == null) {
                                intent.setData(Uri.parse(createURL));
                            } else {
                                intent.setData(Uri.parse(createURL.replaceAll(sid, PortalEnv.getInstance().getSid())));
                            }
                            intent.setClass(getApplicationContext(), ActivityCordovaWeb.class);
                            intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                            intent.putExtra(ActivityWeb.TAG_TITLE, getString(R.string.portal_entrust_add));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(getApplicationContext(), createURL);
                        }

                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the add screen returns RESULT_OK with a "refrush" extra that
        // is true.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("refrush")) {
                    boolean isRefrush = data.getBooleanExtra("refrush", false);
                    if (isRefrush) {
                        getDelegateList();

                    }
                }
            }
        }
    }
    //删除或更新委托的广播接收
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "remove" extra carries the id of a deleted delegation, and a "deltgate" extra
            // carries an edited delegation.
            if(intent.hasExtra("remove")){
                String removeId = intent.getStringExtra("remove");
                // Every entry with the matching id is removed, not just the first, from both the
                // adapter's list and models. The null checks skip the trailing placeholder.
                for (Iterator<Delegate> iterator = adapter.getDataList().iterator(); iterator.hasNext();) {
                    Delegate tempBean = iterator.next();
                    if (tempBean !=null && tempBean.getId().equals(removeId)) {
                        iterator.remove();
                    }

                }
                for (Iterator<Delegate> iterator = models.iterator(); iterator.hasNext();) {
                    Delegate tempBean = iterator.next();
                    if (tempBean !=null && tempBean.getId().equals(removeId)) {
                        iterator.remove();
                    }

                }
                adapter.notifyDataSetChanged();
                // After removal only the placeholder may remain, and updateView then shows the
                // empty view.
                updateView();
               }else if(intent.hasExtra("deltgate")){
                // Only the adapter's list is updated in place, and updateView is not called here.
                Delegate m = intent.getParcelableExtra("deltgate");
                int index = -1;
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    // The placeholder null entry is skipped; a match ends the scan.
                    if (m !=null && adapter.getDataList().get(i) != null && m.getId().equals(adapter.getDataList().get(i).getId())) {
                        index = i;
                        break;
                    }
                }
                // The index stays -1 when m is null or no id matches, and then nothing changes.
                if(index >= 0){
                    adapter.getDataList().set(index,m);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }

    };

    /**
     * Reuses models if it already exists and hands it to a new adapter. Load-more is disabled, so
     * pulling down is the only way to reload, and startRefresh triggers the first load.
     */
    private void setupRecyclerView() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        if (models == null) {
            models = new ArrayList<>();
        }
        adapter = new EntrustAdapter(this);
        adapter.setDataList(models);
        rv.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refresh);
        ProgressLayout headerView = new ProgressLayout(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setMaxHeadHeight(150f);
        refreshLayout.setOverScrollBottomShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Posts the load to a Handler instead of running it inside the refresh callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getDelegateList();
                    }
                });
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

            }
        });
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.startRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Parses the response's "data" object. If it is missing, models and createURL are left as they
     * were and only updateView runs. Otherwise models is rebuilt with one Delegate per "list"
     * element, and a trailing null is added when there is at least one. For example, 3 items give
     * a size of 4 with the last entry null, while 0 items give an empty list.
     */
    public void getDelegateList() {
        AslpCallBack cBack = new BackGroundAslpCallBack1(this) {
            @Override
            public void onSuccess(String jsonResult) {
                JSONObject result = JSONObject.parseObject(jsonResult).getJSONObject("data");
                if (null != result) {
                    JSONArray array = result.getJSONArray("list");
                    models.clear();
                    for (int i = 0; i < array.size(); i++) {
                        models.add(JSONObject.parseObject(
                                array.get(i).toString(), Delegate.class));
                    }
                    if(models.size() >0 ){
                        models.add(null);//加一个占位数据
                    }
                    adapter.setDataList(models);
                    ////////////createURL字段有值时，新建跳到接口返回的URL///////////////
                    if(result.containsKey("createURL")){
                        createURL = result.getString("createURL");
                        if(TextUtils.isEmpty(createURL)){
                            isHtml = false;
                        }else{
                            isHtml =true;
                        }
                    }else{
                        isHtml = false;
                    }
                }
                // updateView also stops the refresh animation; the failure and error paths below
                // stop it themselves.
                updateView();
            }

            @Override
            public void onFailer(int code, String failerMsg) {
                super.onFailer(code, failerMsg);
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onError(AslpError response) {
                super.onError(response);
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
            }
        };

        RequestHelper.getDelegateList(cBack);
    }


    /**
     * Shows the empty view when models is null, empty, or holds only the placeholder. For example,
     * [null] shows the empty view and [d, null] shows the list.
     */
    private void updateView() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        if (models != null && models.size() > 0) {
            ////有占位数据
            if(models.size() == 1 && models.get(0) == null){
                rv.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
            }

        } else {
            rv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a cancelable sheet with one delete item; choosing it sends the server delete for this
     * delegation.
     */
    public void showMenuItem(final Delegate delegate){
        menu = new DialogSheetMenu(this);
        menu.builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        menu.addSheetItem(getString(R.string.portal_entrust_del), null,
                new DialogSheetMenu.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        delegateDelete(delegate);
                    }
                });
        menu.show();
    }
    /**
     * The list is untouched here. Only onSuccess2 broadcasts the id, so a failed delete leaves the
     * entry in place.
     */
    private void delegateDelete(final Delegate delegate){
        AslpCallBack cBack = new CallBackWithProgress1(this,getString(R.string.portal_entrust_del_load)) {
            @Override
            public void onSuccess2(String jsonResult) {
                Intent inte = new Intent("com.evvalio.byod.portal.workbench.remove");
                inte.putExtra("remove", delegate.getId());
                sendBroadcast(inte);
            }

        };
        RequestHelper.delegateDeleteASLP(delegate.getId(), cBack);
    }
}
