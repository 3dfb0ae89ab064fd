/*
 * Extends DepartmentBean with search-result lists of departments and contacts, and builds plain
 * department entries from a JSON response. getDepartments parses the string with fastjson and
 * fills only id, name and counts, leaving both search lists null on those beans. Parcelling writes
 * the parent's fields first and then the two lists, and the Parcel constructor reads them back in
 * that order.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchDeptUsers extends DepartmentBean {


    public List<Department> getSearchDepartments() {
        return searchDepartments;
    }

    public void setSearchDepartments(List<Department> searchDepartments) {
        this.searchDepartments = searchDepartments;
    }

    public List<ContactBean> getSearchUsers() {
        return searchUsers;
    }

    public void setSearchUsers(List<ContactBean> searchUsers) {
        this.searchUsers = searchUsers;
    }

    private List<Department> searchDepartments;

    private List<ContactBean> searchUsers;


    public SearchDeptUsers() {
    }

    /**
     * Returns an empty list when the root has no depts key or the array is empty; for
     * {"depts":[{"id":"7","name":"Sales","counts":"12"}]} it returns one bean with id 7, name
     * Sales and counts 12, all kept as strings.
     */
    public static List<SearchDeptUsers> getDepartments(String json) {
        List<SearchDeptUsers> departmentList = new ArrayList<>();
        JSONObject root = JSON.parseObject(json);
        if (root.containsKey("depts")) {
            JSONArray jArray = root.getJSONArray("depts");
            // The null check covers a depts key whose value is JSON null, not just an absent key.
            if (jArray != null && jArray.size() > 0) {
                for (int i = 0; i < jArray.size(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    SearchDeptUsers bean = new SearchDeptUsers();
                    bean.setId(object.getString("id"));
                    bean.setName(object.getString("name"));
                    bean.setCounts(object.getString("counts"));
                    departmentList.add(bean);
                }
            }
        }
        return departmentList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first because the Parcel constructor calls super(in)
        // before it reads the lists.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.searchDepartments);
        dest.writeTypedList(this.searchUsers);
    }

    protected SearchDeptUsers(Parcel in) {
        super(in);
        // createTypedArrayList returns null when writeTypedList was given a null list, so unset
        // lists stay null after a round trip.
        this.searchDepartments = in.createTypedArrayList(Department.CREATOR);
        this.searchUsers = in.createTypedArrayList(ContactBean.CREATOR);
    }

    public static final Parcelable.Creator<SearchDeptUsers> CREATOR = new Parcelable.Creator<SearchDeptUsers>() {
        @Override
        public SearchDeptUsers createFromParcel(Parcel source) {
            return new SearchDeptUsers(source);
        }

        @Override
        public SearchDeptUsers[] newArray(int size) {
            return new SearchDeptUsers[size];
        }
    };
}
