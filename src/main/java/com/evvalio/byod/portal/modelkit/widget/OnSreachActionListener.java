package com.evvalio.byod.portal.modelkit.widget;

/**
 * 搜索语回调接口
 *
 */
public interface OnSreachActionListener {

  /**
   * 搜索字符发生改变
   */
  void onSearchActionChange(String s);
}
