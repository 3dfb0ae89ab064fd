// Stand-in for Weex's navigation bar hook (com.taobao.weex.appfram.navigator.IActivityNavBarSetter).
// No Weex page runs here, so nothing asks the hook anything.
package com.taobao.weex.appfram.navigator;

/**
 * Declares no methods, unlike Weex's navigation bar interface.
 */
public interface IActivityNavBarSetter {
}
