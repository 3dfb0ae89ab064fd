/*
 * Builds a four-column grid over the item list shared with AppCustomRecylerAdapter. The screen
 * opens straight into edit mode, loaded with a copy of the common apps and the categorised local
 * apps. An ItemTouchHelper with EditItemTouchHelperCallback provides dragging. onAppClick and
 * onAppUpdateOrDownload are public entry points that post the app to the work page over EventBus.
 * When the screen is destroyed, the adapter's app item status listener is removed from AwsClient.
 */
package com.evvalio.byod.portal.modelkit.work;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.itemtouch.EditItemTouchHelperCallback;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the common apps of the custom work page: the common apps first (removed with a tap,
 * moved by dragging), then every app by category (added with a tap, at most 11). The toolbar
 * action keeps the new list; leaving otherwise drops it. Outside editing a tap starts the app.
 */
public class AppCustomActivity extends BaseActivity {

    private static final int COLUMN_COUNT = 4;

    private AppCustomRecylerAdapter adapter;
    /**
     * The list the adapter shows. The span lookup reads it by position, so both see the same rows.
     */
    private final List<AppItem> appItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_recycler);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.app_comon);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        GridLayoutManager manager = new GridLayoutManager(this, COLUMN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows whose type starts with one of these prefixes span all four columns; app
                // cells and rows with a null type take one column.
                String type = appItems.get(position).getRecylerItemType();
                return type != null && (type.startsWith("BANNER_") || type.startsWith("CAT_") || type.startsWith("MARGIN_")
                        || type.startsWith("first_cat_") || type.startsWith("WEB_")) ? COLUMN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new AppCustomRecylerAdapter(appItems, this);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new EditItemTouchHelperCallback(adapter)).attachToRecyclerView(recyclerView);
        // The list is copied, so reordering and removals change the copy and not the list
        // getCommonAppItems returned.
        adapter.setEditItems(new ArrayList<>(LocalAppManager.getInstance().getCommonAppItems()));
        adapter.openEdit();
        adapter.setCateAppItems(LocalAppManager.getInstance().getCategoryLocalAppItems(this));
        adapter.loadApp(true);

        TextView saveText = (TextView) findViewById(R.id.screens_action);
        saveText.setText(R.string.do_complete);
        saveText.setVisibility(View.VISIBLE);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveEditCommon runs before finish, so the edited list is kept before the screen
                // closes.
                adapter.saveEditCommon();
                finish();
            }
        });
    }

    /**
     * Starts the app, as a tap on the work page does: the page opens it (and offers to install
     * or update it first).
     */
    public void onAppClick(AppItem appItem) {
        // The app item travels as the event's object, under this event name and action.
        MessageStringEvent event = new MessageStringEvent("AppFragmenSHORTClick");
        event.setAction("com.evvalio.byod.portal.app.fragment.click.action");
        event.setEventObject(appItem);
        EventBus.getDefault().post(event);
    }

    /**
     * An app added to the common apps that is not installed yet, or has a newer version, is
     * handed to the work page, which offers to download it.
     */
    public void onAppUpdateOrDownload(AppItem appItem) {
        // An empty or missing resource type counts as a package app.
        boolean isPackage = TextUtils.isEmpty(appItem.getResourceType()) || appItem.getResourceType().equals("package");
        AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
        // Any non-null version from PortalEnv that differs from the item's version counts, whether
        // it is higher or lower.
        boolean newer = newItem != null && newItem.getVersion() != null && !newItem.getVersion().equals(appItem.getVersion());
        // Goes through onAppClick for a package app that is neither H5 nor installed, or for any
        // app with a differing version. Every other app is left alone.
        if ((isPackage && !appItem.isHtml5() && !PackageUtil.appInstalled(this, appItem)) || newer) {
            onAppClick(appItem);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the adapter's status listener from AwsClient so this closed screen receives
        // no more app status updates.
        AwsClient.deleteAppItemStatusListener(adapter.getAppitemStatusListener());
    }
}
