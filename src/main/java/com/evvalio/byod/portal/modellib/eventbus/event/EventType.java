/*
 * Defines the string identifiers that name UI and data events, grouped by area: message list
 * refreshes, app grid clicks and edits, organisation and group-member selection, downloaded-file
 * actions and server switching. The class holds only static final String constants and no
 * behaviour. Code that posts or filters these events compares the string values, so every value
 * must stay distinct from the others.
 */
package com.evvalio.byod.portal.modellib.eventbus.event;

/**
 * The constants are compile-time strings, so callers in other modules get the values inlined at
 * compile time and must be rebuilt if a value changes.
 */
public class EventType {
    /**
     * 消息app通知刷新
     */
    public final static String MESSAGE_FRAGMENT_REFRUSH = "MessageFragmenRefrush";
    /**
     * These refresh keys differ only in their middle segment (count, notify, local, GetRong), so a
     * listener for one never matches another.
     */
    public final static String MESSAGE_FRAGMENT_REFRUSH_COUNT = "MessageFragmenRefrushCount";
    public final static String MESSAGE_NOTIFY_FRAGMENT_REFRUSH = "MessageNotifyFragmenRefrush";
    public final static String MESSAGE_LOCAL_FRAGMENT_REFRUSH = "MessageLocalFragmenRefrush";
    public final static String MESSAGE_GETRONG_FRAGMENT_REFRUSH = "MessageGetRongFragmenRefrush";
    /**
     * 消息接收
     */
    public final static String MESSAGE_FRAGMENT_arrived = "MessageFragmenArrived";
    /**
     * 消息菜单
     */
    public final static String MESSAGE_FRAGMENT_MENU = "MessageFragmenMenu";
    /**
     * APP刷新
     */
    public final static String APP_FRAGMENT_REFRUSH = "AppFragmenRefrush";
    /**
     * APP更多事件
     */
    public final static String APP_FRAGMENT_MORE_CLICK = "AppFragmenMoreClick";
    /**
     * APP更多事件取消编辑
     */
    public final static String APP_FRAGMENT_CANCEL_EDIT = "AppFragmenCancelEdit";

    /**
     * APP相关事件：长按、点击
     */
    public final static String APP_FRAGMENT_SHORT_CLICK = "AppFragmenSHORTClick";
    /**
     * Paired with the short-click key above, so a handler must check which of the two it received.
     */
    public final static String APP_FRAGMENT_LONG_CLICK = "AppFragmenLongClick";

    /**
     * 组织架构相关事件
     * 公共
     */
    public final static String MUL_ORG_CLICK = "MulOrgClick";
    public final static String MUL_ORG_LONGCLICK = "MulOrgLongClick";

    /**
     * 群成员选择
     * 公共
     */
    public final static String GROUP_MEMBERS_SELECT = "GroupMembersSelect";
    /**
     * 群成员选择成员点击增加
     */
    public final static String GROUP_MEMBERS_SELECT_ADD = "GroupMembersSelectAdd";
    /**
     * 群成员选择成员点击移除
     */
    public final static String GROUP_MEMBERS_SELECT_DELETE = "GroupMembersSelectDelete";

    /**
     * 群成员选择成员搜索增加
     */
    public final static String GROUP_MEMBERS_SELECT_SEARCH_ADD = "GroupMembersSelectSearchAdd";
    /**
     * 群成员选择成员搜索移除
     */
    public final static String GROUP_MEMBERS_SELECT_SEARCH_DELETE = "GroupMembersSelectSearchDelete";
    /**
     * 群成员邀请加入群
     */
    public final static String GROUP_MEMBERS_SELECT_INVITE = "GroupMembersSelectInvite";
    /**
     * 群成员邀请成员@
     */
    public final static String GROUP_MEMBERS_MENTION_CLICK = "GroupMembersMentionClick";
    /**
     * 下载file管理相关事件：点击、长按、选择、更多、
     */
    public final static String FILE_APPCACHE_CLICK = "FileAppCacheClick";
    /**
     * The FILE_ and H5FILE_ keys mirror each other value for value and differ only by the H5
     * prefix, so events for the two lists never collide.
     */
    public final static String FILE_APPCACHE_SELECTCLICK = "FileAppCacheSelectClick";
    public final static String FILE_APPCACHE_LONGCLICK = "FileAppCacheLongClick";
    public final static String FILE_MORE_CLICK = "FileMoreClick";
    public final static String H5FILE_APPCACHE_CLICK = "H5FileAppCacheClick";
    public final static String H5FILE_APPCACHE_SELECTCLICK = "H5FileAppCacheSelectClick";
    public final static String H5FILE_APPCACHE_LONGCLICK = "H5FileAppCacheLongClick";
    public final static String H5FILE_MORE_CLICK = "H5FileMoreClick";
    public final static String FILEMANAGER_LIST_UPDATE = "FileManagerListUpdate";
    /**
     * 切换节点
     */
    public final static String SERVER_CHANGE = "ServerChange";
}
