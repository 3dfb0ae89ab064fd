package com.evvalio.byod.portal.modellib.listener;

import android.content.Context;

/**
 * 后台登录监听
 */
public interface AwsBackLoginListener {
    /**
     * 是否进行重新登录
     *
     * @param context Context
     */
    boolean isNeedExecuteErrorLogin(Context context);

    /**
     * 重新登录
     *
     * @param context Context
     * @param message 错误信息
     */
    void onErrorLogin(Context context, String message);

    /**
     * 需要重新输入账号密码登录
     *
     * @param context Context
     */
    void onNeedBackLogin(Context context);

    /**
     * 用户取消重新登录
     *
     * @param context Context
     */
    void onCancelLogin(Context context);

    /**
     * 执行重新登录成功,跳转到首页
     *
     * @param context Context
     * @param message 提示
     */
    void onHome(Context context, String message);
}
