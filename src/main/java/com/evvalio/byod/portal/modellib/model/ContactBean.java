/*
 * Holds one address-book contact, built either by UserDao from stored JSON or by getUsers from a
 * cached department row, and passed between screens as a Parcelable. getUsers joins each id in the
 * row with the full record from UserDao, so the department's JSON needs only ids and the partTime
 * flag. writeToParcel and the Parcel constructor must list the fields in the same order; a new
 * field has to be added to both at the same position.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the address book serves it (userId, userName, userPhoto, departmentId,
 * departmentName, email, isOnline, mobile, officeTel, photoLastModified, positionName,
 * positionNo, preSpell, uniqueId, customInfo). UserDao keeps it as JSON under these names.
 * firstBean marks the first row of a list, partTime a part-time post in a department, server the
 * portal the row was stored for.
 */
public class ContactBean implements Parcelable {
    private String userId;
    private String userName;
    private String userPhoto;
    private String departmentId;
    private String departmentName;
    private String email;
    private String isOnline;
    private String mobile;
    private String officeTel;
    private String photoLastModified;
    private String positionName;
    private String positionNo;
    private String preSpell;
    private String uniqueId;
    private String server;
    /**
     * May be null; writeTypedList and createTypedArrayList carry a null list through the parcel as
     * null.
     */
    private List<CustomContactItem> customInfo;
    /**
     * Set to false by getUsers and to true only on index 0 by getUsersWithFirst.
     */
    private boolean firstBean;
    private boolean partTime;

    public ContactBean() {
    }

    /**
     * The contacts of a cached department row: its "users" array holds userId and partTime, the
     * rest of each contact comes from UserDao (a contact not stored there keeps only its id).
     */
    public static List<ContactBean> getUsers(String json) {
        List<ContactBean> users = new ArrayList<>();
        // parseObject gives null for null input, and getJSONArray gives null when "users" is
        // missing; both cases return an empty list.
        JSONObject root = JSON.parseObject(json);
        JSONArray array = root == null ? null : root.getJSONArray("users");
        if (array == null) {
            return users;
        }
        // Looked up once before the loop; AwsClient must already hold its context.
        UserDao userDao = UserDao.getInstance(AwsClient.getInstance().getmContext());
        for (int i = 0; i < array.size(); i++) {
            JSONObject user = array.getJSONObject(i);
            String userId = user.getString("userId");
            // A contact unknown to UserDao still appears, with only userId set, so the list keeps
            // one row per entry in the department.
            ContactBean bean = userDao.getUserBean(userId);
            if (bean == null) {
                bean = new ContactBean();
                bean.setUserId(userId);
            }
            // partTime comes from the department row, not the stored contact, because it describes
            // the post in this department; a missing value means false.
            bean.setPartTime(user.getBooleanValue("partTime"));
            // Cleared on every bean, so only getUsersWithFirst decides which row is first.
            bean.setFirstBean(false);
            users.add(bean);
        }
        return users;
    }

    /**
     * As getUsers, with the first contact marked as the list's first row.
     */
    public static List<ContactBean> getUsersWithFirst(String json) {
        List<ContactBean> users = getUsers(json);
        // An empty department gives an empty list with no first row; three users give true, false,
        // false.
        if (users.size() > 0) {
            users.get(0).setFirstBean(true);
        }
        return users;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOfficeTel() {
        return officeTel;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public String getPhotoLastModified() {
        return photoLastModified;
    }

    public void setPhotoLastModified(String photoLastModified) {
        this.photoLastModified = photoLastModified;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionNo() {
        return positionNo;
    }

    public void setPositionNo(String positionNo) {
        this.positionNo = positionNo;
    }

    public String getPreSpell() {
        return preSpell;
    }

    public void setPreSpell(String preSpell) {
        this.preSpell = preSpell;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public List<CustomContactItem> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(List<CustomContactItem> customInfo) {
        this.customInfo = customInfo;
    }

    public boolean isFirstBean() {
        return firstBean;
    }

    public void setFirstBean(boolean firstBean) {
        this.firstBean = firstBean;
    }

    public boolean isPartTime() {
        return partTime;
    }

    public void setPartTime(boolean partTime) {
        this.partTime = partTime;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in field order; the Parcel constructor below must read them back in exactly this
        // order and with matching types.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userPhoto);
        dest.writeString(departmentId);
        dest.writeString(departmentName);
        dest.writeString(email);
        dest.writeString(isOnline);
        dest.writeString(mobile);
        dest.writeString(officeTel);
        dest.writeString(photoLastModified);
        dest.writeString(positionName);
        dest.writeString(positionNo);
        dest.writeString(preSpell);
        dest.writeString(uniqueId);
        dest.writeString(server);
        // Written as a typed list, so the reader can rebuild it with CustomContactItem.CREATOR.
        dest.writeTypedList(customInfo);
        // Each boolean goes as one byte, 1 for true, and is read back as true for any non-zero
        // byte.
        dest.writeByte(firstBean ? (byte) 1 : (byte) 0);
        dest.writeByte(partTime ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; one mismatch shifts every later
     * field.
     */
    protected ContactBean(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userPhoto = in.readString();
        departmentId = in.readString();
        departmentName = in.readString();
        email = in.readString();
        isOnline = in.readString();
        mobile = in.readString();
        officeTel = in.readString();
        photoLastModified = in.readString();
        positionName = in.readString();
        positionNo = in.readString();
        preSpell = in.readString();
        uniqueId = in.readString();
        server = in.readString();
        customInfo = in.createTypedArrayList(CustomContactItem.CREATOR);
        firstBean = in.readByte() != 0;
        partTime = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild beans from a Parcel, including inside Department's typed lists.
     */
    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
}
