package com.evvalio.byod.portal.modelkit.common.util;

/**
 * Intent extra names shared between screens.
 */
public class Const {

    /**
     * The app whose web page is opened (read by the Cordova web screens).
     */
    public static final String APP_ID = "appId";

    /**
     * The conversation id whose files or pictures are listed.
     */
    public static final String TARGET_ID = "targetId";

    /**
     * The IM conversation type of that conversation, as its int value.
     */
    public static final String CONVERSATION_TYPE = "conversationType";
}
