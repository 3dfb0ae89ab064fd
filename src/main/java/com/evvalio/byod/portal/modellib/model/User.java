/*
 * Holds the signed-in user's profile and carries it across components and process recreation as a
 * parcel. The two id lists are the only fields with a rule, and they stay non-null because the
 * field initialisers, both setters and the Parcel constructor all apply the same null-to-empty
 * replacement. writeToParcel and the Parcel constructor share one field order, and CREATOR hands
 * parcels to that constructor.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, read from the login reply (uid, userName, uniqueId, department, headIcon,
 * departmentIds, roleIds, userNumber; the company comes under "companyName" and is set apart).
 * Parcelable, so that the session survives the process being recreated.
 */
public class User implements Parcelable {
    private String uid;
    private String userName;
    private String uniqueId;
    private String company;
    private String department;
    private String headIcon;
    private String userNumber;
    /**
     * Starts empty rather than null, so a User made with the no-argument constructor already keeps
     * the getter's promise.
     */
    private List<String> departmentIds = new ArrayList<>();
    private List<String> roleIds = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    /**
     * Never null: a reply without the list gives an empty one.
     */
    public List<String> getDepartmentIds() {
        return departmentIds;
    }

    public void setDepartmentIds(List<String> departmentIds) {
        // A null list is replaced by a new empty one. A non-null list is kept as the same object,
        // so the caller's later changes to it show through getDepartmentIds.
        this.departmentIds = departmentIds == null ? new ArrayList<String>() : departmentIds;
    }

    /**
     * Never null: a reply without the list gives an empty one.
     */
    public List<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<String> roleIds) {
        // Applies the same null-to-empty replacement as setDepartmentIds, for the role ids.
        this.roleIds = roleIds == null ? new ArrayList<String>() : roleIds;
    }

    public User() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(uniqueId);
        dest.writeString(company);
        dest.writeString(department);
        dest.writeString(headIcon);
        dest.writeString(userNumber);
        // The lists go after the seven strings, department ids before role ids, matching the order
        // in which the constructor reads them.
        dest.writeStringList(departmentIds);
        dest.writeStringList(roleIds);
    }

    /**
     * Reads the seven strings in writeToParcel's order before the two lists; reordering either
     * side would shift every later field.
     */
    protected User(Parcel in) {
        uid = in.readString();
        userName = in.readString();
        uniqueId = in.readString();
        company = in.readString();
        department = in.readString();
        headIcon = in.readString();
        userNumber = in.readString();
        // createStringArrayList returns null for a list written as null, so routing the result
        // through the setter keeps the lists non-null after unparcelling.
        setDepartmentIds(in.createStringArrayList());
        setRoleIds(in.createStringArrayList());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
