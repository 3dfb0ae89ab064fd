/*
 * Extends DepartmentBean with the two lists a department screen shows, its contacts and its child
 * departments. getDepartments reads the child entries of a cached row with only id, name and
 * counts, leaving both lists null, while ContactBean.getUsers reads the contacts of the same kind
 * of row. The parcel form is DepartmentBean's fields first, then the two typed lists, so child
 * departments nest recursively.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A department with its contacts and child departments, as the address book opens one.
 */
public class Department extends DepartmentBean {
    private List<ContactBean> users;
    private List<Department> subDepartments;

    public Department() {
    }

    /**
     * The child departments under "depts" of a cached department row.
     */
    public static List<Department> getDepartments(String json) {
        List<Department> departments = new ArrayList<>();
        JSONObject root = JSON.parseObject(json);
        // A null input or a missing "depts" gives an empty list, not null.
        JSONArray array = root == null ? null : root.getJSONArray("depts");
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject dept = array.getJSONObject(i);
            Department department = new Department();
            department.setId(dept.getString("id"));
            department.setName(dept.getString("name"));
            department.setCounts(dept.getString("counts"));
            departments.add(department);
        }
        return departments;
    }

    public List<ContactBean> getUsers() {
        return users;
    }

    public void setUsers(List<ContactBean> users) {
        this.users = users;
    }

    public List<Department> getSubDepartments() {
        return subDepartments;
    }

    public void setSubDepartments(List<Department> subDepartments) {
        this.subDepartments = subDepartments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(users);
        dest.writeTypedList(subDepartments);
    }

    protected Department(Parcel in) {
        super(in);
        users = in.createTypedArrayList(ContactBean.CREATOR);
        // Department.CREATOR reads each child through this same constructor, so a whole tree of
        // departments comes back.
        subDepartments = in.createTypedArrayList(Department.CREATOR);
    }

    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
