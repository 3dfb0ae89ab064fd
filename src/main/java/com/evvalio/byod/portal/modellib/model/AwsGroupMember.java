/*
 * Holds one group member returned by the server and kept locally for showing group member
 * information: user id, nickname, icon, an integer manager flag and a creation time. The string
 * constants hold a table name and column names. As a Parcelable, it writes and reads its five
 * fields in declaration order.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 从服务端返回的GroupId 及其对应的群组成员分类信息实体类
 * 保存再本地，显示群组成员信息的时候使用
 *
 */
public class AwsGroupMember implements Parcelable
{
    /**
     * Only some of these constants line up with fields here. The group id has a column name but no
     * field in this class.
     */
    public static final String SERVER = "server";  
    public static final String TABLE_GROUP_MEMEBERS = "t_group_members";  
    public static final String GROUP_ID = "t_group_id";
    public static final String MEMBER_ID = "t_member_id";  
    public static final String MEMBER_NAME = "member_name"; 
    public static final String MEMBER_ICON = "member_icon";
    public static final String GROUP_MEMBER_MANAGER = "group_member_manager";  
    public static final String GROUP_CREATE_TIME = "group_create_time";

    /**
     * 群组成员用户ID
     */
    private String memberId;
    /**
     * 群组成员呢称
     */
    private String memberName;
    /**
     * 群组成员头像
     */
    private String memberIcon;
    /**
     * 是群主？
     */
    private int memberManager;
    /**
     *创建时间
     */
    private long time;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberIcon() {
        return memberIcon;
    }

    public void setMemberIcon(String memberIcon) {
        this.memberIcon = memberIcon;
    }

    public int getMemberManager() {
        return memberManager;
    }

    public void setMemberManager(int memberManager) {
        this.memberManager = memberManager;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public AwsGroupMember()
    {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order memberId, memberName, memberIcon, memberManager, time must be read back in the
        // same sequence by the Parcel constructor.
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.memberIcon);
        dest.writeInt(this.memberManager);
        dest.writeLong(this.time);
    }

    protected AwsGroupMember(Parcel in) {
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.memberIcon = in.readString();
        this.memberManager = in.readInt();
        this.time = in.readLong();
    }

    /**
     * Creator the Android Parcel framework calls to rebuild single members and typed arrays.
     */
    public static final Creator<AwsGroupMember> CREATOR = new Creator<AwsGroupMember>() {
        @Override
        public AwsGroupMember createFromParcel(Parcel source) {
            return new AwsGroupMember(source);
        }

        @Override
        public AwsGroupMember[] newArray(int size) {
            return new AwsGroupMember[size];
        }
    };
}
