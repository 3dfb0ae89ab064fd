package com.evvalio.byod.portal.modelkit.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An installed H5+ app opened from the apps page runs full screen, with the portal's session. */
@RunWith(RobolectricTestRunner.class)
public class WebappActivityTest extends PortalCase {

    @Test
    public void appRunsWithThePortalSession() {
        Activity home = Host.home(server, "alice", "alice123");

        // as the apps page opens an H5+ app
        Intent intent = new Intent(home, WebappActivity.class);
        intent.putExtra("appId", "com.evvalio.demo.survey");
        JSONObject args = new JSONObject();
        args.put("server", server.getUrl());
        args.put("sid", PortalEnv.getInstance().getSid());
        args.put("uid", "alice");
        intent.putExtra("cookie", "AWSSESSIONID=" + PortalEnv.getInstance().getSid() + "; lang=en");
        intent.putExtra("args", args.toJSONString());
        Activity webapp = Host.open(intent);

        ViewGroup root = (ViewGroup) webapp.findViewById(android.R.id.content);
        ViewGroup host = (ViewGroup) root.getChildAt(0);
        assertEquals(1, host.getChildCount());
        assertEquals(View.VISIBLE, host.getChildAt(0).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        String cookies = CookieManager.getInstance().getCookie(server.getUrl());
        assertTrue(cookies, cookies.contains("AWSSESSIONID=" + PortalEnv.getInstance().getSid()));
        assertTrue(cookies, cookies.contains("lang=en"));
    }
}
