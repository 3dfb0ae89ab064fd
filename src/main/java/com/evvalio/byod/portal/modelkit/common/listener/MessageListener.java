/*
 * Lets an implementer open a screen chosen from a given AwsMessage.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import com.evvalio.byod.portal.modellib.model.AwsMessage;

public interface MessageListener {
	
    void startActivityByMessageModel(AwsMessage msg);
}
