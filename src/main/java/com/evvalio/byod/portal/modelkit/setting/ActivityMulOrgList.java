/*
 * Lists the account's organizations and switches between them. onCreate reads the stored org JSON
 * array into MulOrgAdapter behind a null header row. Row taps come back as ClickEvents on the main
 * thread. A confirmed choice runs switchOrg, which logs out and then toLogin, which saves the new
 * domain and hands control to the back-login listener.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.MulOrgAdapter;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.ClickEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.Org;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The organizations (servers) the account belongs to, as the login stored them; the current one
 * is ticked. Choosing another logs out and goes to the login screen on that organization's server.
 */
public class ActivityMulOrgList extends BaseActivity {

    /**
     * Built in onCreate; ticking the current organization and posting the click events are left to
     * the adapter.
     */
    private MulOrgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_recycler);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_org);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MulOrgAdapter(this);
        recyclerView.setAdapter(adapter);

        // A null first row is the view holder's header section.
        List<Org> orgs = new ArrayList<>();
        orgs.add(null);
        // A JSON array of Org; an empty or missing value leaves only the header row.
        String orgArrayStr = PreferenceHelper.getMutipleOrg(this);
        if (!TextUtils.isEmpty(orgArrayStr)) {
            try {
                orgs.addAll(JSON.parseArray(orgArrayStr, Org.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.setDataList(orgs);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(ClickEvent event) {
        // Other ClickEvents, or ones without an Org, are ignored.
        if ("MulOrgClick".equals(event.getAction()) && event.getEventObject() instanceof Org) {
            final Org org = (Org) event.getEventObject();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_tip)
                    .setMessage(getString(R.string.screens_org_switch, org.getName()))
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchOrg(org);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_go_cancel, null)
                    .show();
        }
    }

    /**
     * The logout goes to the current server; once it has answered, the address becomes the
     * chosen organization's and the login screen opens.
     */
    private void switchOrg(final Org org) {
        // Both outcomes continue to toLogin, so a failed logout never blocks the switch.
        AwsClient.logout(new AwsClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                toLogin(org);
            }

            @Override
            public void onError(AslpError error) {
                toLogin(org);
            }
        });
    }

    private void toLogin(Org org) {
        // The new server is saved first, so the login screen reached next uses it.
        PreferenceHelper.setDomain(getApplicationContext(), org.getUrl());
        // Without a listener the domain is still changed, but the screen stays open.
        if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
            AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(this);
        }
    }
}
