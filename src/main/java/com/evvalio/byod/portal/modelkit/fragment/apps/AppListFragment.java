/*
 * Shows a full-screen list of apps fetched from the server in the order given at creation, then
 * copies the server's metadata into matching locally known apps. The static factory stores the
 * order in the arguments, onCreate reads it back, and onCreateView builds the list view and, on
 * first use, the adapter and a single request. On success the items go into the adapter, and a
 * background thread updates each matching local app, posting a change notification on the UI
 * thread for each one it changed.
 */
package com.evvalio.byod.portal.modelkit.fragment.apps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvalio.byod.portal.modelkit.common.adapter.AppListAdapter1;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modellib.common.ItemChange;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AppListFragment extends Fragment {
    /**
     * Order codes passed to the factory and sent unchanged to the list request; ORDER_HOT is also
     * the fallback when the bundle lacks the key.
     */
    public static final int ORDER_HOT = 1;
    public static final int OEDER_NEW = 2;

    /**
     * Keeping the order in the arguments bundle, not a field, lets it survive the framework
     * recreating the fragment, since onCreate reads it back from there.
     */
    public static AppListFragment crateInstance(int order) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView listView;
    private AppListAdapter1 adapter;

    private int mOrder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built by crateInstance, because the default only
        // covers a bundle without the "order" key.
        mOrder = getArguments().getInt("order", ORDER_HOT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A new ListView is built each time the view is created, but the adapter field persists,
        // so the request runs once per fragment instance.
        init();
        return listView;
    }

    private void init() {
        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setBackgroundColor(0xffe9e9e9);
        listView.setDividerHeight(0);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            adapter = new AppListAdapter1(getActivity());
            HttpCallBack successRunnable = new HttpCallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The array is turned back into a string so fastjson can map each element to
                    // an AppItem.
                    JSONArray array = result.getJSONArray("apps");
                    final List<AppItem> items = JSONArray.parseArray(array.toString(), AppItem.class);
                    adapter.add(items, 0);
                    // Update locally known apps with the server's metadata
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Matches each adapter item to a local app by id; items with no local
                            // match are skipped.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                final AppItem appItem = (AppItem) adapter.getItem(i);
                                final AppItem existItem = LocalAppManager.getInstance().getAppById(appItem.getAppId());
                                if (existItem != null) {
                                    boolean changed = false;
                                    if (!existItem.getDownloadUrl().equals(appItem.getDownloadUrl())) {
                                        existItem.setDownloadUrl(appItem.getDownloadUrl());
                                        changed = true;
                                    }
                                    if (!existItem.getIconUrl().equals(appItem.getIconUrl())) {
                                        existItem.setIconUrl(appItem.getIconUrl());
                                        changed = true;
                                    }
                                    if (!existItem.getName().equals(appItem.getName())) {
                                        existItem.setName(appItem.getName());
                                        changed = true;
                                    }
                                    // For apps not yet installed, size, download URL and version
                                    // are always copied and marked changed, even when equal, so
                                    // each such match triggers a notification.
                                    if (!existItem.isInstalled()) {
                                        existItem.setSize(appItem.getSize());
                                        existItem.setDownloadUrl(appItem.getDownloadUrl());
                                        existItem.setVersion(appItem.getVersion());
                                        changed = true;
                                    }
                                    // The fragment may have been detached while this thread ran,
                                    // so the notification is posted only while an activity is
                                    // still attached.
                                    if (changed && getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LocalAppManager.getInstance().notifyDataSetChanged(new ItemChange(existItem, 3));
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }
            };
            // Only sent when the adapter is first made; the callback fills the same adapter that
            // is attached below.
            RequestHelper.getAppList(getActivity(), mOrder, 1, null, null, successRunnable);
        }
        // Reattached every time because the ListView is rebuilt on each view creation.
        listView.setAdapter(adapter);
    }
}
