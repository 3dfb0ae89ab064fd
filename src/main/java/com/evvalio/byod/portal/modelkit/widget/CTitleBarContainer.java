package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;

/**
 * 标题栏容器
 *
 */
public interface CTitleBarContainer {

    /**
     * Called to build the title bar using the given context.
     */
    void initializeTitleBar(Context ctx);

}
