/*
 * Compares a server policy list with the policies stored after install through
 * ConfigUpdateUtil.getUpdatePolicies, and checks SecurityPolicy.checkRootable against policies
 * saved in preferences. The stored helper round-trips Policy objects through fastjson, so the
 * local list has the shape the app itself writes and reads back.
 */
package com.evvalio.byod.portal.modellib.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server's policy list against the list the app stored after its last install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PolicyStoreTest {

    /**
     * Policy.fromJSON builds each object. Serialising and reparsing then yields a JSONArray keyed
     * by Policy's serialised property names rather than by the raw input keys.
     */
    private static JSONArray stored(String... policies) {
        List<Policy> installed = new ArrayList<>();
        for (String json : policies) {
            installed.add(Policy.fromJSON(JSON.parseObject(json)));
        }
        // The app stores its Policy objects as JSON and reads them back the same way.
        return JSON.parseArray(JSON.toJSONString(installed));
    }

    @Test
    public void onlyNewAndChangedPoliciesAreDownloadedAgain() {
        // On the server, a is newer (version 2 and lastModified 200, against 1 and 100 stored), b
        // matches its stored copy, and c is not stored at all. So a and c come back in server
        // order and b is skipped.
        JSONArray server = JSON.parseArray("["
                + "{\"id\":\"a\",\"name\":\"wifi\",\"url\":\"http://s.test/r/df?id=a\",\"version\":2,\"lastModified\":200},"
                + "{\"id\":\"b\",\"name\":\"pwd\",\"url\":\"http://s.test/r/df?id=b\",\"version\":1,\"lastModified\":100},"
                + "{\"id\":\"c\",\"name\":\"vpn\",\"url\":\"http://s.test/r/df?id=c\",\"version\":1,\"lastModified\":50}]");
        JSONArray local = stored("{\"id\":\"a\",\"name\":\"wifi\",\"version\":1,\"lastModified\":100}",
                "{\"id\":\"b\",\"name\":\"pwd\",\"version\":1,\"lastModified\":100}");

        List<Policy> updates = ConfigUpdateUtil.getUpdatePolicies(server, local, "/files");

        assertEquals(2, updates.size());
        assertEquals("a", updates.get(0).getId());
        assertEquals(2, updates.get(0).getVersion());
        assertEquals("http://s.test/r/df?id=a", updates.get(0).getUrl());
        // The url comes from the server's entry, because the stored one has none. The expected
        // path is the directory, two slashes, then the policy name with .mobileconfig appended.
        assertEquals("/files//wifi.mobileconfig", updates.get(0).getSdPath());
        assertEquals("c", updates.get(1).getId());
    }

    @Test
    public void rootIsAllowedOnlyWhenEveryStoredPolicyAllowsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // checkRootable reads the stored list from preferences and gives true only when every
        // policy has allowRoot true; the second case shows that a missing flag counts the same as
        // false.
        PreferenceHelper.setPolicies(context, stored("{\"id\":\"a\",\"name\":\"wifi\",\"allowRoot\":true}",
                "{\"id\":\"b\",\"name\":\"pwd\",\"allowRoot\":true}").toJSONString());
        assertTrue(SecurityPolicy.checkRootable(context));

        PreferenceHelper.setPolicies(context, stored("{\"id\":\"a\",\"name\":\"wifi\",\"allowRoot\":true}",
                "{\"id\":\"b\",\"name\":\"pwd\"}").toJSONString());
        assertFalse(SecurityPolicy.checkRootable(context));

        PreferenceHelper.setPolicies(context, stored("{\"id\":\"a\",\"name\":\"wifi\",\"allowRoot\":true}",
                "{\"id\":\"b\",\"name\":\"pwd\",\"allowRoot\":false}").toJSONString());
        assertFalse(SecurityPolicy.checkRootable(context));
    }
}
