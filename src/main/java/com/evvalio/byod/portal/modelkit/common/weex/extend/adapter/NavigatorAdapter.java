package com.evvalio.byod.portal.modelkit.common.weex.extend.adapter;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

/**
 * The navigation bar hook the Weex screens hand to the engine, through which a Weex page would
 * drive the screen's title bar. The screens draw no native title bar of their own, so the page's
 * requests take nothing from this hook.
 */
public class NavigatorAdapter implements IActivityNavBarSetter {
}
