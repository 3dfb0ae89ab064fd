/*
 * Carries a group's description, icon, name, id, creator, owner, flags, counts, server, contact
 * and member lists, and a last-update time as a Parcelable. String constants name a table and its
 * keys. writeToParcel and the Parcel constructor share one field order. The two lists are
 * parcelled through the element types' own CREATORs.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupModel implements Parcelable {

    /**
     * Nothing in this class refers to these table and key names, so changing one affects only code
     * elsewhere that uses it.
     */
    public static final String TABLE_GROUP = "GROUPS";
    public static final String ID = "id";
    public static final String GROUP_ICON = "groupIcon";
    public static final String GROUP_NAME = "groupName";
    public static final String CREATE_USER = "create_user";
    public static final String OWNER = "owner";
    public static final String STOPNOTIFY = "stop_notify";
    public static final String GROUP_UID = "group_uid";
    public static final String MEMBER_COUNT = "groupMemberCount";
    public static final String SERVER = "server";
    public static final String LAST_UPDATE = "last_update";
    public static final String UPDATE_TIME = "groupUpdateTime";

    public static final Creator<GroupModel> CREATOR = new Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel source) {
            return new GroupModel(source);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };

    /**
     * groupDesc : ss
     * groupIcon :
     * groupName : ss
     * id : 1501133249
     */

    private String groupDesc;
    private String groupIcon;
    private String groupName;
    private String id;
    private String createUser;
    private String owner;
    private boolean stopNotify;
    private boolean first;
    /**
     * groupMemberCount and userCount are separate values set only through their setters. Neither
     * one is derived from the size of beans or members.
     */
    private int groupMemberCount;
    private int userCount;
    private boolean top;

    /**
     * beans and members are package-private rather than private, so classes in this package can
     * change them without the setters. Either list may be null.
     */
    ArrayList<ContactBean> beans;
    private String server;
    List<AwsGroupMember> members;
    private long lastUpdate;

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public boolean isStopNotify() {
        return stopNotify;
    }

    public void setStopNotify(boolean stopNotify) {
        this.stopNotify = stopNotify;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public ArrayList<ContactBean> getBeans() {
        return beans;
    }

    public void setBeans(ArrayList<ContactBean> beans) {
        this.beans = beans;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public List<AwsGroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<AwsGroupMember> members) {
        this.members = members;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public GroupModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupDesc);
        dest.writeString(this.groupIcon);
        dest.writeString(this.groupName);
        dest.writeString(this.id);
        dest.writeString(this.createUser);
        dest.writeString(this.owner);
        dest.writeByte(this.stopNotify ? (byte) 1 : (byte) 0);
        dest.writeByte(this.first ? (byte) 1 : (byte) 0);
        dest.writeInt(this.groupMemberCount);
        dest.writeInt(this.userCount);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        // writeTypedList writes each element through its own writeToParcel, and a null list is
        // written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.beans);
        dest.writeTypedList(this.members);
        dest.writeString(this.server);
        dest.writeLong(this.lastUpdate);
    }

    /**
     * Reads the values in the order writeToParcel wrote them.
     */
    protected GroupModel(Parcel in) {
        this.groupDesc = in.readString();
        this.groupIcon = in.readString();
        this.groupName = in.readString();
        this.id = in.readString();
        this.createUser = in.readString();
        this.owner = in.readString();
        this.stopNotify = in.readByte() != 0;
        this.first = in.readByte() != 0;
        this.groupMemberCount = in.readInt();
        this.userCount = in.readInt();
        this.top = in.readByte() != 0;
        this.beans = in.createTypedArrayList(ContactBean.CREATOR);
        // createTypedArrayList always builds a new ArrayList, so members comes back as an
        // ArrayList whatever List type was set before parcelling.
        this.members = in.createTypedArrayList(AwsGroupMember.CREATOR);
        this.server = in.readString();
        this.lastUpdate = in.readLong();
    }
}
