/*
 * Asks RongIM asynchronously for the public service list and stores its size in PortalEnv as the
 * public service count.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import com.evvalio.byod.portal.util.PortalEnv;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.PublicServiceProfileList;

import java.util.ArrayList;

public class RongRufreshUtil {

    public static void refrushPublicServiceCount() {
        RongIM.getInstance().getPublicServiceList(new RongIMClient.ResultCallback<PublicServiceProfileList>() {
            @Override
            public void onSuccess(PublicServiceProfileList publicServiceProfileList) {
                ArrayList<PublicServiceProfile> mList = publicServiceProfileList.getPublicServiceData();
                // A null list is stored as a count of 0.
                if (mList != null) {
                    PortalEnv.getInstance().setPublicCount(mList.size());
                } else {
                    PortalEnv.getInstance().setPublicCount(0);
                }
            }

            // Errors are ignored, so PortalEnv keeps its previous count.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
}
