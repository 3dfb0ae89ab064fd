/*
 * Holds one address-book department row and converts it between the cached JSON row and Android
 * parcels. getMYDeptJsonObject and getMyDept write and read the same three keys (id, name and
 * counts), so a MyDepartment stored through the one comes back through the other, and getCompanys
 * reads the parallel "depts" list with the same keys. writeToParcel and the Parcel constructor
 * must keep the same field order, and CREATOR connects parcels to that constructor.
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
 * A department row of the address book (id, name, counts: its number of contacts); first marks
 * the first row of a list. The static readers parse the cached row that ContactAPI keeps under
 * "queryMyCompanysAndDepartment": "mydept" (the user's department) and "depts" (the companies).
 */
public class DepartmentBean implements Parcelable {
    private String id;
    private String name;
    private String counts;
    /**
     * Not part of the JSON form: it is set only through setFirst and carried only by the parcel.
     */
    private boolean first;

    public DepartmentBean() {
    }

    /**
     * Builds the object to store under "mydept". It carries id, name and counts but not first, so
     * a round trip through getMyDept always comes back with first false.
     */
    public static JSONObject getMYDeptJsonObject(MyDepartment myDepartment) {
        JSONObject json = new JSONObject();
        json.put("id", myDepartment.getId());
        json.put("name", myDepartment.getName());
        json.put("counts", myDepartment.getCounts());
        return json;
    }

    /**
     * The department under "mydept", or null when the row has none.
     */
    public static MyDepartment getMyDept(String json) {
        JSONObject root = JSON.parseObject(json);
        // Text that parses to no object and a root without "mydept" both end in null, so callers
        // must check the result before using it.
        JSONObject dept = root == null ? null : root.getJSONObject("mydept");
        if (dept == null) {
            return null;
        }
        MyDepartment myDepartment = new MyDepartment();
        myDepartment.setId(dept.getString("id"));
        myDepartment.setName(dept.getString("name"));
        myDepartment.setCounts(dept.getString("counts"));
        return myDepartment;
    }

    /**
     * The companies under "depts", in their stored order.
     */
    public static List<Company> getCompanys(String json) {
        // The list is created before parsing, so a missing root or a missing "depts" array gives
        // an empty list, never null.
        List<Company> companys = new ArrayList<>();
        JSONObject root = JSON.parseObject(json);
        JSONArray array = root == null ? null : root.getJSONArray("depts");
        // The array != null test in the loop condition covers the missing-array case. For an array
        // of three objects the loop runs with i = 0, 1 and 2 and adds three companies in stored
        // order.
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject dept = array.getJSONObject(i);
            Company company = new Company();
            company.setId(dept.getString("id"));
            company.setName(dept.getString("name"));
            company.setCounts(dept.getString("counts"));
            companys.add(company);
        }
        return companys;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(counts);
        // The boolean goes as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(first ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
     * the other would put name into id, counts into name, and so on.
     */
    protected DepartmentBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        counts = in.readString();
        first = in.readByte() != 0;
    }

    /**
     * The platform calls this to rebuild instances from a parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<DepartmentBean> CREATOR = new Parcelable.Creator<DepartmentBean>() {
        @Override
        public DepartmentBean createFromParcel(Parcel source) {
            return new DepartmentBean(source);
        }

        @Override
        public DepartmentBean[] newArray(int size) {
            return new DepartmentBean[size];
        }
    };
}
