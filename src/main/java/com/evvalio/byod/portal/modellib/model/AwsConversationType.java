/*
 * Kinds of conversation list entry, each carrying an integer code (100 to 103, or 106) and a
 * lower-case string name.
 */
package com.evvalio.byod.portal.modellib.model;

/**
 * 会话列表分类
 */

public enum AwsConversationType {

    SYSTEM_MESSAGE(100, "system_message"),//系统消息
    RONG_CONVERSION_PRIVATE(101, "private"), // 单聊
    RONG_CONVERSION_GROUP(102, "group"),// 群聊
    RONG_APP_PUBLIC_SERVICE(103, "app_public_service"), // 公共账号
    AGGREGATION_SYSTEM_MESSAGE(106, "aggregation_system_message");//聚合后的系统消息

    private int value = 100;
    private String name = "";

    AwsConversationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }


    public String getName() {
        return name;
    }


    /**
     * Despite its name, this looks up a constant by its code, and any unknown code falls back to
     * SYSTEM_MESSAGE. For example, 102 gives RONG_CONVERSION_GROUP and 104 gives SYSTEM_MESSAGE.
     */
    public static AwsConversationType setValue(int value) {
        for (AwsConversationType conversationType : AwsConversationType.values()) {
            if (value == conversationType.getValue()) {
                return conversationType;
            }
        }
        return SYSTEM_MESSAGE;
    }
}
