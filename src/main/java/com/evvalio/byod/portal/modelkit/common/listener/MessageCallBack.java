/*
 * Declares one callback that delivers a list of SystemConversion objects on success.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import com.evvalio.byod.portal.modellib.model.SystemConversion;

import java.util.List;

public interface MessageCallBack {
	
    void onSuccess(List<SystemConversion> obj);
    
}
