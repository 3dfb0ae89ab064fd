/*
 * Serves as the app's single entry point for directory data: own department and companies, recent
 * contacts, department trees, user lookups, chat groups and public services. Static methods
 * forward to private instance methods. Most of those send one PortalApi request, parse the JSON
 * reply into model objects with fastjson or org.json, write the results into DAO tables or the
 * RongIM display caches, and then report through an AwsClient.ResultCallback. Three network
 * methods merge into one shared DeptDao row under the key "queryMyCompanysAndDepartment", which
 * holds "mydept", "depts" and "users" entries. The matching FromCache methods read that row back
 * synchronously. Department trees get one row per department id, and group, public-service and
 * group-count figures are also kept on PortalEnv.
 */
package com.evvalio.byod.portal.modellib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.byod.portal.modellib.db.AwsGroupMemberDao;
import com.evvalio.byod.portal.modellib.db.DeptDao;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.GroupMemberSaveTask;
import com.evvalio.byod.portal.modellib.http.AslpResponseHandler;
import com.evvalio.byod.portal.modellib.http.SaveContactsTask;
import com.evvalio.byod.portal.modellib.http.SaveDepartmentTask;
import com.evvalio.byod.portal.modellib.http.SaveGroupsTask;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.model.AwsGroupMember;
import com.evvalio.byod.portal.modellib.model.Company;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.CustomContactItem;
import com.evvalio.byod.portal.modellib.model.Department;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.MyDepartment;
import com.evvalio.byod.portal.modellib.model.PSModel;
import com.evvalio.byod.portal.modellib.model.SearchDeptUsers;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.PublicServiceProfileList;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Declares no fields, so every piece of state lives in the DAOs, PortalEnv, PreferenceHelper and
 * RongIM. The one instance serves only as the receiver the static entry points call into.
 */
public class ContactAPI {

    /**
     * Private, so the only instance is the one that SingletonHolder creates.
     */
    private ContactAPI() {
    }

    public static ContactAPI getInstance() {
        // The holder class is initialised on first access, and class initialisation runs exactly
        // once. Every caller therefore gets the same object without any explicit locking.
        return SingletonHolder.instance;
    }

    /**
     * My Departments
     *
     * @param callback
     */

    public static void getMyDepartments(AwsClient.ResultCallback<List<MyDepartment>> callback) {
        // The resulting list holds at most the user's own department. The companies returned by
        // the same request go only into the shared cache row.
        ContactAPI.getInstance().getMyDepartmentSDK(callback);
    }

    public static List<MyDepartment> getMyDepartmentsFromCache() {
        // Synchronous and served from local storage only. It returns an empty list when nothing
        // has been cached yet or the row lacks a "mydept" entry.
        return ContactAPI.getInstance().getMyDepartmentFromCacheSDK();
    }

    /**
     * Companies of the current user
     *
     * @param callback
     */

    public static void getCompanys(AwsClient.ResultCallback<List<Company>> callback) {
        // Sends the same request as getMyDepartments and rewrites the same cache entries, but
        // reports the companies instead of the user's department.
        ContactAPI.getInstance().getCompanysSDK(callback);
    }

    public static List<Company> getCompanysFromCache() {
        // Synchronous. It reads the "depts" entry of the shared row and yields an empty list when
        // that entry or the row is absent.
        return ContactAPI.getInstance().getCompanysFromCacheSDK();
    }

    /**
     * Latest contacts
     *
     * @param callback
     */

    public static void getLatestUsers(AwsClient.ResultCallback<List<ContactBean>> callback) {
        // The reported list comes back in reverse order of the server's list, and its first
        // element is flagged as the first bean.
        ContactAPI.getInstance().getLatestUsersSDK(callback);
    }

    public static List<ContactBean> getLatestUsersFromCache() {
        // Synchronous. It rebuilds recent contacts from the "users" entry of the shared row, which
        // is empty when getLatestUsers has not succeeded yet.
        return ContactAPI.getInstance().getLatestUsersFromCacheSDK();
    }

    /**
     * Get Contacts (and Departments) by Department Id
     *
     * @param departmentId
     * @param callback
     */

    public static void getSubDepartmentAndUsers(String departmentId, AwsClient.ResultCallback<Department> callback) {
        // Builds a Department whose users and sub-departments come from the server. It caches the
        // raw shape under the department's own id rather than in the shared row.
        ContactAPI.getInstance().getSubDepartmentAndUsersSDK(departmentId, callback);
    }

    public static Department getSubDepartmentAndUsersFromCache(String departmentId) {
        // Returns a Department even when nothing is cached; in that case its user and
        // sub-department lists are both empty.
        return ContactAPI.getInstance().getSubDepartmentAndUsersFromCacheSDK(departmentId);
    }

    public static void getUser(boolean fromCache, String userId, AwsClient.ResultCallback<ContactBean> callback) {
        // With fromCache true the answer comes synchronously from UserDao before this call
        // returns. Otherwise the server is queried, and the local user row and the IM display
        // cache are refreshed as well.
        ContactAPI.getInstance().getUserSDK(fromCache, userId, callback);
    }

    /**
     * Adds a user to the latest contacts
     *
     * @param userId
     * @param callback
     */

    public static void addLatestUser(String userId, AwsClient.ResultCallback<Boolean> callback) {
        // The server's reply body is not read. Success is reported as true after a refresh event
        // has been posted.
        ContactAPI.getInstance().addLatestUserSDK(userId, callback);
    }

    /**
     * Searches departments and contacts by name
     *
     * @param name
     * @param callback
     */

    public static void searchDeptAndUsers(String name, AwsClient.ResultCallback<SearchDeptUsers> callback) {
        // Search results are not written to the department cache, but each contact found is stored
        // in UserDao.
        ContactAPI.getInstance().searchDeptAndUsersSDK(name, callback);
    }


    public static void getMyGroupList(AwsClient.ResultCallback<List<GroupModel>> callback) {
        // Only sends a request when a RongIM app key is configured.
        ContactAPI.getInstance().getMyGroupListSDK(callback);
    }

    public static void getPublicServiceList(AwsClient.ResultCallback<List<PSModel>> callback) {
        // Starts from the services RongIM reports as subscribed and then fetches their details
        // from the server.
        ContactAPI.getInstance().getPublicServiceListSDK(callback);
    }

    public static void getRefreshPublicServiceList(AwsClient.ResultCallback<List<PSModel>> callback) {
        // Reconciles RongIM subscriptions with the server's full public-service list before
        // reporting, subscribing or unsubscribing as needed.
        ContactAPI.getInstance().getRefreshPublicServiceListSDK(callback);
    }


    public static void getOpenPublicServiceList(int page, int rows, AwsClient.ResultCallback<List<PSModel>> callback) {
        // page and rows are sent to the server unchanged, and the name filter is null, so the
        // listing is unfiltered.
        ContactAPI.getInstance().getOpenPublicServiceListSDK(page, rows, callback);
    }

    public static void searchOpenPublicServiceList(String name, int page, int rows, AwsClient.ResultCallback<List<PSModel>> callback) {
        // Same request as getOpenPublicServiceList, with the name filter added.
        ContactAPI.getInstance().searchOpenPublicServiceListSDK(name, page, rows, callback);
    }

    public static void unsubscribePublicService(String publicServiceId, AwsClient.ResultCallback<Boolean> callback) {
        // Goes straight to RongIM; no portal request is made.
        ContactAPI.getInstance().unsubscribePublicServiceSDK(publicServiceId, callback);
    }

    public static void subscribePublicService(String publicServiceId, AwsClient.ResultCallback<Boolean> callback) {
        // Goes straight to RongIM; no portal request is made.
        ContactAPI.getInstance().subscribePublicServiceSDK(publicServiceId, callback);
    }
    public static void getPublicServiceById(String publicServiceId, AwsClient.ResultCallback<PSModel> callback) {
        // Requires a configured RongIM app key; without one, no request is sent.
        ContactAPI.getInstance().getPublicServiceByIdSDK(publicServiceId, callback);
    }
    public static void getPublicServiceInfo(String publicServiceId, AwsClient.ResultCallback<PublicServiceProfile> callback) {
        // Asks RongIM, not the portal server, for the profile.
        ContactAPI.getInstance().getPublicServiceInfoSDK(publicServiceId, callback);
    }

    public static void getGroupInfo(String groupId, AwsClient.ResultCallback<GroupModel> callback) {
        // Fetches the group with its members and updates the IM caches and GroupDao. It does not
        // touch the per-group member table.
        ContactAPI.getInstance().getGroupInfoSDK(groupId, callback);
    }

    public static void getGroupInfoAndMembersFromServer(String groupId, AwsClient.ResultCallback<GroupModel> callback) {
        // Always asks the server, then replaces the cached member rows for the group.
        ContactAPI.getInstance().getGroupInfoAndMembersSDKFromServer(groupId, callback);
    }

    public static void getGroupInfoAndMembers(String groupId, AwsClient.ResultCallback<GroupModel> callback) {
        // Prefers the member rows cached in AwsGroupMemberDao and falls back to the server when
        // there are none.
        ContactAPI.getInstance().getGroupInfoAndMembersSDK(groupId, callback);
    }

    public static void getGroupInfoAndMembersFromDb(String groupId, AwsClient.ResultCallback<List<AwsGroupMember> > callback) {
        // Synchronous read of cached member rows.
        ContactAPI.getInstance().getGroupInfoAndMembersFromDbSDK(groupId, callback);
    }

    public static void addGroupMembers(String groupId, List<String> members, AwsClient.ResultCallback<GroupModel> callback) {
        // Member ids are joined with commas as given, without URL encoding.
        ContactAPI.getInstance().addGroupMembersSDK(groupId, members, callback);
    }

    public static void createGroup(String groupName, String groupDesc, List<String> members, AwsClient.ResultCallback<GroupModel> callback) {
        // The current user's id is added to the member list automatically.
        ContactAPI.getInstance().createGroupSDK(groupName, groupDesc, members, callback);
    }

    public static void removeGroupMembers(String groupId, List<String> members, AwsClient.ResultCallback<GroupModel> callback) {
        // Member ids are joined with commas as given.
        ContactAPI.getInstance().removeGroupMembersSDK(groupId, members, callback);
    }

    public static void removeGroup(String groupId, AwsClient.ResultCallback<Boolean> callback) {
        // Reports true as soon as the server call succeeds.
        ContactAPI.getInstance().removeGroupSDK(groupId, callback);
    }

    public static void updateGroup(String groupId, String groupName, String groupDesc, String groupIcon, AwsClient.ResultCallback<GroupModel> callback) {
        // Empty name or description is sent as null.
        ContactAPI.getInstance().updateGroupSDK(groupId, groupName, groupDesc, groupIcon, callback);
    }


    public static void getGroupsByIds(List<String> groupIds, AwsClient.ResultCallback<List<GroupModel>> callback) {
        // Parsed groups are handed to SaveGroupsTask together with the callback.
        ContactAPI.getInstance().getGroupsByIdsSDK(groupIds, callback);
    }


    public static void getUsersByIds(List<String> userIds, AwsClient.ResultCallback<List<ContactBean>> callback) {
        // Parsed users are handed to SaveContactsTask together with the callback.
        ContactAPI.getInstance().getUsersByIdsSDK(userIds, callback);
    }


    public static void getPublicServicesByIds(List<String> publicServiceIds, AwsClient.ResultCallback<List<PSModel>> callback) {
        // Only four fields of each service are copied into the returned models.
        ContactAPI.getInstance().getPublicServicesByIdsSDK(publicServiceIds, callback);
    }

    /**
     * Loads the user's department and companies. It merges them into the shared cache row, leaving
     * any "users" entry already stored there intact.
     */
    private void getMyDepartmentSDK(final AwsClient.ResultCallback<List<MyDepartment>> callback) {
        // Created once per call and captured by the callback, so concurrent calls do not share
        // results.
        final List<MyDepartment> myList = new ArrayList<>();
        ApiCallback mCallBack = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // Looked up when the response arrives rather than when the request is made.
                Context context = AwsClient.getInstance().getmContext();
                try {
                    // The existing row is read first so that the rewrite below keeps entries this
                    // method does not produce, such as the recent-contacts "users" list.
                    String row = DeptDao.getInstance(context).getDept("queryMyCompanysAndDepartment");
                    JSONObject json = null;
                    // No stored row yet, so a new object is started and only the entries written
                    // here will exist in it.
                    if (TextUtils.isEmpty(row)) {
                        json = new JSONObject();
                    } else {
                        json = JSON.parseObject(row);
                    }

                    // The server's spellOrder flag is optional. When it is absent, the previously
                    // saved preference stays in force.
                    if (response.containsKey("spellOrder")) {
                        PreferenceHelper.setSpellOrder(context, response.getBoolean("spellOrder"));
                    }
                    // PlatformInfo is set from the stored preference rather than from the
                    // response, so both agree even when the response omitted the flag.
                    PlatformInfo.getInstance().setOrder(PreferenceHelper.isSpellOrder(context));
                    MyDepartment myDepartment = new MyDepartment();

                    // fastjson returns null for a missing key. The next line then throws, and the
                    // catch below reports the failure with code -1.
                    JSONObject myDeptJson = response.getJSONObject("myDepartment");

                    myDepartment.setId(myDeptJson.getString("id"));
                    myDepartment.setName(myDeptJson.getString("name"));
                    myDepartment.setCounts(myDeptJson.getString("counts"));
                    // Saved under "mydept" so that getMyDepartmentFromCacheSDK can restore it
                    // through DepartmentBean.getMyDept.
                    JSONObject myDep = DepartmentBean.getMYDeptJsonObject(myDepartment);
                    json.put("mydept", myDep);

                    myList.add(myDepartment);

                    // A missing "companys" array makes the size call throw, which turns into a -1
                    // error. An empty array simply stores an empty "depts" list.
                    JSONArray comps = response.getJSONArray("companys");
                    JSONArray deptJson = new JSONArray();
                    for (int i = 0; i < comps.size(); i++) {
                        DepartmentBean department = new DepartmentBean();
                        JSONObject dept = (JSONObject) comps.get(i);
                        department.setId(dept.getString("id"));
                        department.setName(dept.getString("name"));
                        department.setCounts(dept.getString("counts"));
                        // Round-tripping the bean through toJSONString and parseObject turns its
                        // bean properties into a JSONObject for the cached array.
                        JSONObject d = JSON.parseObject(JSON.toJSONString(department));
                        deptJson.add(d);
                    }
                    if (deptJson != null) {
                        json.put("depts", deptJson);
                    }
                    // Replaces the whole shared row with the merged object. Example: a row of
                    // {"users":[...]} becomes {"users":[...],"mydept":{...},"depts":[...]}.
                    DeptDao.getInstance(context).insertDept("queryMyCompanysAndDepartment", "", json.toJSONString());
                    // The callback runs only after the cache write, so a FromCache read made from
                    // inside it sees the new data.
                    callback.onSuccess(myList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing or storage exception is turned into an AslpError with code -1
                    // and the exception's message.
                    callback.onError(new AslpError(-1, e.getMessage()));
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                // A non-success HTTP outcome is passed on with its status code and body as the
                // error.
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        // The handler wraps the response and drives mCallBack's three methods. The request itself
        // goes out through PortalApi on the next line.
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), mCallBack);
        PortalApi.queryMyCompaniesAndDepartments(AwsClient.getInstance().getmContext(), handler);
    }

    /**
     * Never contacts the server. It returns the cached department, or an empty list.
     */
    private List<MyDepartment> getMyDepartmentFromCacheSDK() {
        List<MyDepartment> list = new ArrayList<>();
        Context context = AwsClient.getInstance().getmContext();
        String json = DeptDao.getInstance(context).getDept("queryMyCompanysAndDepartment");
        if (!TextUtils.isEmpty(json)) {
            JSONObject result = JSON.parseObject(json);
            // The "mydept" key is checked before parsing so that a row written only by the
            // recent-contacts path yields an empty list.
            if (result != null && result.containsKey("mydept")) {
                // DepartmentBean.getMyDept receives the raw row text, not the parsed object, and a
                // null result is dropped.
                MyDepartment myDepartment = DepartmentBean.getMyDept(json);
                if (myDepartment != null) {
                    list.add(myDepartment);
                }
            }
        }
        return list;
    }

    /**
     * Shares the request, the response handling and the cache layout with getMyDepartmentSDK, so
     * either method refreshes both "mydept" and "depts".
     */
    private void getCompanysSDK(final AwsClient.ResultCallback<List<Company>> callback) {
        final List<Company> myList = new ArrayList<>();
        ApiCallback mCallBack = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                Context context = AwsClient.getInstance().getmContext();
                try {
                    String row = DeptDao.getInstance(context).getDept("queryMyCompanysAndDepartment");
                    JSONObject json = null;
                    if (TextUtils.isEmpty(row)) {
                        json = new JSONObject();
                    } else {
                        json = JSON.parseObject(row);
                    }

                    if (response.containsKey("spellOrder")) {
                        PreferenceHelper.setSpellOrder(context, response.getBoolean("spellOrder"));
                    }
                    // Keeps PlatformInfo aligned with the saved sort-order preference, just as
                    // getMyDepartmentSDK does.
                    PlatformInfo.getInstance().setOrder(PreferenceHelper.isSpellOrder(context));
                    MyDepartment myDepartment = new MyDepartment();

                    JSONObject myDeptJson = response.getJSONObject("myDepartment");

                    myDepartment.setId(myDeptJson.getString("id"));
                    myDepartment.setName(myDeptJson.getString("name"));
                    myDepartment.setCounts(myDeptJson.getString("counts"));
                    JSONObject myDep = DepartmentBean.getMYDeptJsonObject(myDepartment);
                    // The user's department is cached here too, even though it is not part of this
                    // method's result.
                    json.put("mydept", myDep);

                    JSONArray comps = response.getJSONArray("companys");
                    JSONArray deptJson = new JSONArray();
                    for (int i = 0; i < comps.size(); i++) {
                        Company department = new Company();
                        JSONObject dept = (JSONObject) comps.get(i);
                        department.setId(dept.getString("id"));
                        department.setName(dept.getString("name"));
                        department.setCounts(dept.getString("counts"));
                        JSONObject d = JSON.parseObject(JSON.toJSONString(department));
                        deptJson.add(d);
                        // Each company goes into both the cached array and the result list in
                        // response order. Example: a response with two companies yields a
                        // two-element result and two cached entries.
                        myList.add(department);
                    }
                    if (deptJson != null) {
                        json.put("depts", deptJson);
                    }
                    DeptDao.getInstance(context).insertDept("queryMyCompanysAndDepartment", "", json.toJSONString());
                    callback.onSuccess(myList);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new AslpError(-1, e.getMessage()));
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), mCallBack);
        PortalApi.queryMyCompaniesAndDepartments(AwsClient.getInstance().getmContext(), handler);
    }

    /**
     * Synchronous. It returns companies only when the shared row has a "depts" entry.
     */
    private List<Company> getCompanysFromCacheSDK() {
        List<Company> list = new ArrayList<>();
        Context context = AwsClient.getInstance().getmContext();
        String json = DeptDao.getInstance(context).getDept("queryMyCompanysAndDepartment");
        if (!TextUtils.isEmpty(json)) {
            JSONObject result = JSON.parseObject(json);
            if (result != null && result.containsKey("depts")) {
                // DepartmentBean.getCompanys parses the raw row text.
                list.addAll(DepartmentBean.getCompanys(json));
            }
        }
        return list;
    }

    /**
     * Loads the recent-contacts list. Full user details go to UserDao, while only ids go into the
     * shared cache row.
     */
    private void getLatestUsersSDK(final AwsClient.ResultCallback<List<ContactBean>> callback) {
        final List<ContactBean> list = new ArrayList<ContactBean>();
        ApiCallback aslpCallback = new ApiCallback() {
            public void onSuccess(JSONObject response) {

                Context context = AwsClient.getInstance().getmContext();
                try {
                    // Reads the shared row so that "mydept" and "depts" survive when "users" is
                    // replaced below.
                    String row = DeptDao.getInstance(context).getDept("queryMyCompanysAndDepartment");
                    JSONObject json = null;
                    if (TextUtils.isEmpty(row)) {
                        json = new JSONObject();
                    } else {
                        json = JSON.parseObject(row);
                    }
                    JSONArray contacts = response.getJSONArray("contacts");
                    JSONArray userJson = new JSONArray();
                    // Iterates from the last contact to the first, so results are stored in
                    // reverse. Example: a response [A, B, C] produces the list [C, B, A] and
                    // cached ids in the same order.
                    for (int i = contacts.size() - 1; i >= 0; i--) {
                        JSONObject c = (JSONObject) contacts.get(i);
                        JSONObject user = new JSONObject();
                        user.put("userId", c.getString("userId"));
                        // Recent contacts are stored with partTime false, unlike department
                        // listings, which copy the server's value.
                        user.put("partTime", false);
                        userJson.add(user);

                        ContactBean bean = new ContactBean();
                        bean.setDepartmentId(c.getString("departmentId"));
                        bean.setDepartmentName(c.getString("departmentName"));
                        bean.setEmail(c.getString("email"));
                        bean.setIsOnline(c.getString("isOnline"));
                        bean.setMobile(c.getString("mobile"));
                        bean.setOfficeTel(c.getString("officeTel"));
                        bean.setPhotoLastModified(c.getString("photoLastModified"));
                        bean.setPositionName(c.getString("positionName"));
                        bean.setPositionNo(c.getString("positionNo"));
                        bean.setPreSpell(c.getString("preSpell"));
                        bean.setUniqueId(c.getString("uniqueId"));
                        bean.setUserId(c.getString("userId"));
                        bean.setUserName(c.getString("userName"));
                        bean.setUserPhoto(c.getString("userPhoto"));
                        if (c.containsKey("customInfo")) {
                            // customInfo arrives as a JSON array in string form and is parsed into
                            // CustomContactItem objects.
                            List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                            bean.setCustomInfo(items);
                        }
                        // True only on the first pass, which handles the response's last contact.
                        // Example: in [A, B, C], contact C is flagged and becomes the first
                        // element of the result.
                        if (i == contacts.size() - 1) {
                            bean.setFirstBean(true);
                        }
                        // Stored in UserDao so that id-only cache entries and getUser(fromCache)
                        // can resolve full details later.
                        UserDao.getInstance(context).insertUser(bean);
                        list.add(bean);
                    }
                    // The whole "users" entry is replaced, so contacts dropped by the server
                    // disappear from the cache.
                    json.put("users", userJson);
                    DeptDao.getInstance(context).insertDept("queryMyCompanysAndDepartment", "", json.toJSONString());
                    callback.onSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new AslpError(-1, e.getMessage()));
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback);
        PortalApi.queryHistoryRecords(AwsClient.getInstance().getmContext(), handler);
    }

    /**
     * Synchronous. It returns contacts only when the shared row holds a "users" entry.
     */
    private List<ContactBean> getLatestUsersFromCacheSDK() {
        List<ContactBean> list = new ArrayList<>();
        Context context = AwsClient.getInstance().getmContext();
        String json = DeptDao.getInstance(context).getDept("queryMyCompanysAndDepartment");
        if (!TextUtils.isEmpty(json)) {
            JSONObject result = JSON.parseObject(json);
            if (result != null && result.containsKey("users")) {
                // getUsersWithFirst takes the raw row text and rebuilds the list from the stored
                // ids.
                list.addAll(ContactBean.getUsersWithFirst(json));
            }
        }
        return list;
    }

    /**
     * Loads one department's direct users and sub-departments. It merges them into that
     * department's own cache row and passes the result to SaveDepartmentTask.
     */
    private void getSubDepartmentAndUsersSDK(final String departmentId, final AwsClient.ResultCallback<Department> callback) {
        // The result object, filled after both loops. Inside the department loop, a local with the
        // same name shadows it.
        final Department department = new Department();
        final List<Department> departments = new ArrayList<Department>();
        final List<ContactBean> users = new ArrayList<ContactBean>();
        ApiCallback aslpCallback = new ApiCallback() {
            public void onSuccess(JSONObject response) {

                Context context = AwsClient.getInstance().getmContext();
                try {
                    // Each department id has its own DeptDao row, separate from the shared row
                    // used for the user's own department and recent contacts.
                    String row = DeptDao.getInstance(context).getDept(departmentId);
                    JSONObject json = null;
                    if (TextUtils.isEmpty(row)) {
                        json = new JSONObject();
                    } else {
                        json = JSON.parseObject(row);
                    }
                    JSONArray contacts = response.getJSONArray("contacts");
                    JSONArray userJson = new JSONArray();
                    for (int i = 0; i < contacts.size(); i++) {
                        JSONObject c = (JSONObject) contacts.get(i);
                        JSONObject user = new JSONObject();

                        user.put("userId", c.getString("userId"));

                        // Keeps the server's part-time marker when one is given and defaults to
                        // false. Example: an entry without partTime is cached as {"userId":...,
                        // "partTime":false}.
                        if (c.containsKey("partTime")) {
                            user.put("partTime", c.getBoolean("partTime"));
                        } else {
                            user.put("partTime", false);
                        }
                        userJson.add(user);


                        ContactBean bean = new ContactBean();
                        bean.setDepartmentId(c.getString("departmentId"));
                        bean.setDepartmentName(c.getString("departmentName"));
                        bean.setEmail(c.getString("email"));
                        bean.setIsOnline(c.getString("isOnline"));
                        bean.setMobile(c.getString("mobile"));
                        bean.setOfficeTel(c.getString("officeTel"));
                        bean.setPhotoLastModified(c.getString("photoLastModified"));
                        bean.setPositionName(c.getString("positionName"));
                        bean.setPositionNo(c.getString("positionNo"));
                        bean.setPreSpell(c.getString("preSpell"));
                        bean.setUniqueId(c.getString("uniqueId"));
                        // userId is set only when present; otherwise the bean keeps its default.
                        if (c.containsKey("userId")) {
                            bean.setUserId(c.getString("userId"));
                        }
                        bean.setUserName(c.getString("userName"));
                        bean.setUserPhoto(c.getString("userPhoto"));
                        if (c.containsKey("customInfo")) {
                            List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                            bean.setCustomInfo(items);
                        }
                        users.add(bean);
                    }
                    // Only ids and part-time flags are cached for the department. Full contact
                    // beans travel to SaveDepartmentTask.
                    json.put("users", userJson);

                    JSONArray departmentArray = response.getJSONArray("departments");
                    JSONArray departmentJson = new JSONArray();
                    for (int i = 0; i < departmentArray.size(); i++) {
                        JSONObject d = departmentArray.getJSONObject(i);
                        // A new Department per entry. It shadows the outer result object only
                        // inside this loop, so the setters after the loop act on the outer object
                        // again.
                        Department department = new Department();
                        department.setId(d.getString("id"));
                        department.setName(d.getString("name"));
                        department.setCounts(d.getString("counts"));
                        // Serialised through a bean round-trip so the cached "depts" entry has the
                        // same shape Department.getDepartments reads back.
                        JSONObject d1 = JSON.parseObject(JSON.toJSONString(department));
                        departmentJson.add(d1);
                        departments.add(department);
                    }
                    if (departmentJson != null) {
                        json.put("depts", departmentJson);
                    }
                    // The outer result now gets the users and sub-departments gathered by both
                    // loops, in response order.
                    department.setUsers(users);
                    department.setSubDepartments(departments);
                    // This method does not call the callback on success. It gives the callback,
                    // the users and the built department to SaveDepartmentTask, along with the id
                    // twice and the merged JSON text.
                    SaveDepartmentTask mTask = new SaveDepartmentTask(context, users, callback, department);
                    mTask.execute(departmentId, departmentId, json.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new AslpError(-1, e.getMessage()));
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback);
        PortalApi.querySubDepartmentAndContacts(AwsClient.getInstance().getmContext(), departmentId, handler);
    }

    /**
     * Synchronous. Either part may be missing, and each missing part yields an empty list rather
     * than a null.
     */
    private Department getSubDepartmentAndUsersFromCacheSDK(String departmentId) {
        Department department = new Department();
        List<Department> list = new ArrayList<>();
        List<ContactBean> users = new ArrayList<>();
        Context context = AwsClient.getInstance().getmContext();
        String json = DeptDao.getInstance(context).getDept(departmentId);
        if (!TextUtils.isEmpty(json)) {
            JSONObject result = JSON.parseObject(json);
            if (result != null) {
                // "depts" and "users" are checked separately, so a row holding only one of them
                // still returns that part.
                if (result.containsKey("depts")) {
                    list.addAll(Department.getDepartments(json));
                }

                if (result.containsKey("users")) {
                    users.addAll(ContactBean.getUsers(json));
                }
            }
        }
        department.setUsers(users);
        department.setSubDepartments(list);
        return department;
    }

    /**
     * Either answers from UserDao at once or queries the server and then refreshes UserDao and the
     * RongIM user cache.
     */
    private void getUserSDK(boolean fromCache, String userId, final AwsClient.ResultCallback<ContactBean> callback) {
        if (fromCache) {
            Context context = AwsClient.getInstance().getmContext();
            // Whatever UserDao returns is passed on without a null check.
            ContactBean bean = UserDao.getInstance(context).getUserBean(userId);
            callback.onSuccess(bean);
        } else {
            ApiCallback aslpCallback = new ApiCallback() {
                public void onSuccess(JSONObject response) {

                    Context context = AwsClient.getInstance().getmContext();
                    try {
                        ContactBean bean = new ContactBean();
                        JSONObject c = response.getJSONObject("userInfo");
                        if (c != null) {
                            bean.setDepartmentId(c.getString("departmentId"));
                            bean.setDepartmentName(c.getString("departmentName"));
                            bean.setEmail(c.getString("email"));
                            bean.setIsOnline(c.getString("isOnline"));
                            bean.setMobile(c.getString("mobile"));
                            bean.setOfficeTel(c.getString("officeTel"));
                            bean.setPhotoLastModified(c.getString("photoLastModified"));
                            bean.setPositionName(c.getString("positionName"));
                            bean.setPositionNo(c.getString("positionNo"));
                            bean.setPreSpell(c.getString("preSpell"));
                            bean.setUniqueId(c.getString("uniqueId"));
                            if (c.containsKey("userId")) {
                                bean.setUserId(c.getString("userId"));
                            }
                            // Checked after "userId", so a "user" value wins when both keys exist.
                            // Example: {"userId":"a","user":"b"} gives the id b.
                            if (c.containsKey("user")) {
                                bean.setUserId(c.getString("user"));
                            }
                            bean.setUserName(c.getString("userName"));
                            // This endpoint supplies the photo as "photoUrl", unlike the list
                            // endpoints, which use "userPhoto".
                            bean.setUserPhoto(c.getString("photoUrl"));
                            if (c.containsKey("customInfo")) {
                                List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                                bean.setCustomInfo(items);
                            }
                            // The bean is stored before the IM cache is refreshed and before the
                            // callback runs.
                            UserDao.getInstance(context).insertUser(bean);
                            // The IM entry is keyed by the requested userId, not by the id parsed
                            // from the response. The photo is formatted by
                            // StringUtil.imageUrlFormat before it becomes a Uri.
                            UserInfo userInfo = new UserInfo(userId, bean.getUserName(), Uri.parse(StringUtil.imageUrlFormat(bean.getUserPhoto())));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            callback.onSuccess(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new AslpError(-1, e.getMessage()));
                    }
                }

                @Override
                public void onFailer(int statusCode, String content) {
                    callback.onError(new AslpError(statusCode, content));
                }

                @Override
                public void onError(AslpError aslpError) {
                    callback.onError(aslpError);
                }
            };
            AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback);
            PortalApi.queryUserInfo(AwsClient.getInstance().getmContext(), userId, handler);
        }
    }

    /**
     * Records the user in the server-side recent-contacts history.
     */
    private void addLatestUserSDK(String userId, final AwsClient.ResultCallback<Boolean> callback) {
        ApiCallback aslpCallback = new ApiCallback() {
            public void onSuccess(JSONObject response) {

                // An empty-text event carrying the recent-contacts action is posted before the
                // callback. Subscribers can then reload the list, for example through
                // getLatestUsers.
                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                messageStringEvent.setAction("com.evvalio.byod.portal.contact.last");
                EventBus.getDefault().post(messageStringEvent);
                callback.onSuccess(true);
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback);
        PortalApi.setHistoryRecords(AwsClient.getInstance().getmContext(), userId, handler);
    }

    /**
     * Searches by name and builds a SearchDeptUsers. Contacts are also stored in UserDao, but
     * departments are not cached.
     */
    private void searchDeptAndUsersSDK(String name, AwsClient.ResultCallback<SearchDeptUsers> callback) {
        final SearchDeptUsers leaderSearchDeptUsers = new SearchDeptUsers();
        final List<Department> departments = new ArrayList<Department>();
        final List<ContactBean> users = new ArrayList<ContactBean>();
        ApiCallback aslpCallback = new ApiCallback() {
            public void onSuccess(JSONObject response) {

                try {
                    JSONArray contacts = response.getJSONArray("contacts");
                    for (int i = 0; i < contacts.size(); i++) {
                        JSONObject c = (JSONObject) contacts.get(i);

                        ContactBean bean = new ContactBean();
                        bean.setDepartmentId(c.getString("departmentId"));
                        bean.setDepartmentName(c.getString("departmentName"));
                        bean.setEmail(c.getString("email"));
                        bean.setIsOnline(c.getString("isOnline"));
                        bean.setMobile(c.getString("mobile"));
                        bean.setOfficeTel(c.getString("officeTel"));
                        bean.setPhotoLastModified(c.getString("photoLastModified"));
                        bean.setPositionName(c.getString("positionName"));
                        bean.setPositionNo(c.getString("positionNo"));
                        bean.setPreSpell(c.getString("preSpell"));
                        bean.setUniqueId(c.getString("uniqueId"));
                        if (c.containsKey("userId")) {
                            bean.setUserId(c.getString("userId"));
                        }
                        bean.setUserName(c.getString("userName"));
                        bean.setUserPhoto(c.getString("userPhoto"));
                        if (c.containsKey("customInfo")) {
                            List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                            bean.setCustomInfo(items);
                        }
                        // Storing each contact lets later getUser(fromCache) calls find users who
                        // were first seen in a search.
                        UserDao.getInstance(AwsClient.getInstance().getmContext()).insertUser(bean);
                        users.add(bean);
                    }

                    JSONArray departmentArray = response.getJSONArray("departments");
                    for (int i = 0; i < departmentArray.size(); i++) {
                        JSONObject d = departmentArray.getJSONObject(i);
                        Department department = new Department();
                        department.setId(d.getString("id"));
                        department.setName(d.getString("name"));
                        department.setCounts(d.getString("counts"));
                        departments.add(department);
                    }
                    // Both lists keep response order. An empty result still reports a
                    // SearchDeptUsers holding two empty lists.
                    leaderSearchDeptUsers.setSearchUsers(users);
                    leaderSearchDeptUsers.setSearchDepartments(departments);
                    callback.onSuccess(leaderSearchDeptUsers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback);
        PortalApi.searchDepartmentsAndContacts(AwsClient.getInstance().getmContext(), name, handler);
    }




    /**
     * Looks up one public service by id through the portal.
     */
    private void getPublicServiceByIdSDK(String publicServiceId, final AwsClient.ResultCallback<PSModel> callback){
        String rongIMappKey = PortalEnv.getInstance().getRongImAppKey();
        // Without a configured RongIM app key, nothing is sent and the callback is not called.
        if (!TextUtils.isEmpty(rongIMappKey)) {
                // Its onSuccess is empty because the handler below overrides onSuccess(String) and
                // reads the raw envelope. This callback still supplies the failure routes.
                ApiCallback aslpCallback = new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    @Override
                    public void onFailer(int statusCode, String content) {
                        callback.onError(new AslpError(statusCode, content));
                    }

                    @Override
                    public void onError(AslpError aslpError) {
                        callback.onError(aslpError);
                    }
                };
                AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(),aslpCallback) {
                    @Override
                    public void onSuccess(String content) {
                        JSONArray psArray = new JSONArray();
                        JSONObject concentObject = JSONObject.parseObject(content);
                        // The service sits under data.publicService in the raw envelope.
                        JSONObject dataObject = concentObject.getJSONObject("data");
                        if(null != dataObject && dataObject.containsKey("publicService")){
                            PSModel psModel = JSONObject.parseObject(dataObject.getString("publicService"),PSModel.class);
                            callback.onSuccess(psModel);
                        }else{
                            // A reply without data or without publicService is reported with code
                            // -2 and an empty message.
                            callback.onError(new AslpError(-2, ""));
                        }
                    }
                };
                PortalApi.getPublicServiceByMcId(AwsClient.getInstance().getmContext(),publicServiceId, handler);

        }
    }


    /**
     * Reads a public-service profile from RongIM's APP_PUBLIC_SERVICE type, gated on a configured
     * app key like the portal-based lookups.
     */
    private void getPublicServiceInfoSDK(String publicServiceId, final AwsClient.ResultCallback<PublicServiceProfile> callback){
        String rongIMappKey = PortalEnv.getInstance().getRongImAppKey();
        if (!TextUtils.isEmpty(rongIMappKey)) {

            RongIM.getInstance().getPublicServiceProfile(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, publicServiceId, new RongIMClient.ResultCallback<PublicServiceProfile>() {
                @Override
                public void onSuccess(PublicServiceProfile profile) {
                    callback.onSuccess(profile);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

        }
    }

    /**
     * Loads the user's groups through a raw-envelope handler, gated on a configured RongIM app
     * key.
     */
    private void getMyGroupListSDK(AwsClient.ResultCallback<List<GroupModel>> callback){
        String rongIMappKey = PortalEnv.getInstance().getRongImAppKey();
        if (!TextUtils.isEmpty(rongIMappKey)) {
            ApiCallback aslpCallback = new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onFailer(int statusCode, String content) {
                    callback.onError(new AslpError(statusCode, content));
                }

                @Override
                public void onError(AslpError aslpError) {
                    callback.onError(aslpError);
                }
            };
            AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
                @Override
                public void onSuccess(String content) {
                    List<GroupModel> list = new ArrayList<>();
                    JSONArray psArray = new JSONArray();
                    JSONObject concentObject = JSONObject.parseObject(content);
                    // A reply without a data object reports an empty list.
                    JSONObject dataObject = concentObject.getJSONObject("data");
                    if(null != dataObject){
                        psArray = dataObject.getJSONArray("list");
                        // Stores the group count on PortalEnv. createGroupSDK later increments
                        // this stored value instead of reloading the list.
                        PortalEnv.getInstance().setGroupCount(psArray.size());
                        for (int i = 0; i < psArray.size(); i++) {
                            // Each element is re-serialised and parsed into a GroupModel; the list
                            // keeps server order.
                            GroupModel psModel = JSONObject.parseObject(psArray.get(i).toString(),GroupModel.class);
                            list.add(psModel);
                        }
                    }
                    callback.onSuccess(list);
                }
            };
            PortalApi.queryMyGroups(AwsClient.getInstance().getmContext(), handler);
        }
    }


    /**
     * Asks RongIM for the subscribed services, then fetches their details from the portal by id.
     * This method does not check for a RongIM app key.
     */
    private void getPublicServiceListSDK(AwsClient.ResultCallback<List<PSModel>> callback){
        RongIM.getInstance().getPublicServiceList(new RongIMClient.ResultCallback<PublicServiceProfileList>() {
            @Override
            public void onSuccess(PublicServiceProfileList publicServiceProfileList) {
                ArrayList<PublicServiceProfile> profiles =  publicServiceProfileList.getPublicServiceData();
                if(null != profiles && profiles.size() > 0){
                    // Joins the target ids with commas and no trailing separator. Example: ids p1,
                    // p2, p3 become "p1,p2,p3".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < profiles.size() ; i++) {
                        if(i == profiles.size() -1 ){
                            sb.append(profiles.get(i).getTargetId());
                        }
                        else{
                            sb.append(profiles.get(i).getTargetId() + ",");
                        }
                    }
                    // Captured by the handler below and cleared before it is filled.
                    List<PSModel> publicServiceList = new ArrayList();
                    ApiCallback aslpCallback = new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onFailer(int statusCode, String content) {
                            callback.onError(new AslpError(statusCode, content));
                        }

                        @Override
                        public void onError(AslpError aslpError) {
                            callback.onError(aslpError);
                        }
                    };
                    AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
                        @Override
                        public void onSuccess(String content) {
                            JSONArray psArray = new JSONArray();
                            JSONObject concentObject = JSONObject.parseObject(content);
                            JSONObject dataObject = concentObject.getJSONObject("data");
                            if(null != dataObject){
                                // psList is parsed from data in the raw envelope, and each entry
                                // is re-serialised into a PSModel.
                                psArray = dataObject.getJSONArray("psList");
                                publicServiceList.clear();
                                for (int i = 0; i < psArray.size(); i++) {
                                    PSModel psModel = JSONObject.parseObject(psArray.get(i).toString(),PSModel.class);
                                    publicServiceList.add(psModel);
                                }
                                if(null != publicServiceList){
                                    // The public-service count on PortalEnv tracks the size of the
                                    // reported list.
                                    PortalEnv.getInstance().setPublicCount(publicServiceList.size());
                                }else{
                                    PortalEnv.getInstance().setPublicCount(0);
                                }
                                callback.onSuccess(publicServiceList);
                            }

                        }
                        @Override
                        public void onFailer(int statusCode, String content) {
                            // Delegates to the base handler's failure handling, which routes to
                            // aslpCallback.
                            super.onFailer(statusCode, content);

                        }

                        @Override
                        public void onError(com.evvalio.apps.tools.aslp.AslpError aslpError) {
                            super.onError(aslpError);

                        }
                    };
                    PortalApi.getPublicServicesByIds(AwsClient.getInstance().getmContext(),sb.toString(),handler);

                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(new AslpError(errorCode.getValue(), errorCode.getMessage()));
            }
        });
    }

    /**
     * Reconciles subscriptions. It subscribes in RongIM to every server service not yet
     * subscribed, unsubscribes stale ones whose bOpen is 0, and reports the subscribed services
     * that remain.
     */
    private void getRefreshPublicServiceListSDK(AwsClient.ResultCallback<List<PSModel>> callback){
        String rongIMappKey = PortalEnv.getInstance().getRongImAppKey();
        if (!TextUtils.isEmpty(rongIMappKey)) {
            // The subscribed profiles are captured here and used inside both nested handlers.
            RongIM.getInstance().getPublicServiceList(new RongIMClient.ResultCallback<PublicServiceProfileList>() {

                @Override
                public void onSuccess(PublicServiceProfileList publicServiceProfileList) {
                    final ArrayList<PublicServiceProfile> profiles = publicServiceProfileList.getPublicServiceData();
                    //无论如何都要加载一次所有的
                    ApiCallback aslpCallback = new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onFailer(int statusCode, String content) {
                            callback.onError(new AslpError(statusCode, content));
                        }

                        @Override
                        public void onError(AslpError aslpError) {
                            callback.onError(aslpError);
                        }
                    };
                    AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
                        @Override
                        public void onSuccess(String content) {
                            // Holds first the full server list and later, when profiles exist, the
                            // subscribed list.
                            List<PSModel> publicServiceList = new ArrayList<>();
                            JSONArray psArray = new JSONArray();
                            JSONObject concentObject = JSONObject.parseObject(content);
                            JSONObject dataObject = concentObject.getJSONObject("data");
                            // Keyed by target id, so membership checks against the subscribed set
                            // take constant time.
                            Map<String, PublicServiceProfile> subscibeMap = new HashMap<>();
                            if (null != profiles && profiles.size() > 0) {
                                for (PublicServiceProfile profile : profiles) {
                                    subscibeMap.put(profile.getTargetId(), profile);
                                }
                            }
                            Map<String, PSModel> psMap;
                            if (null != dataObject) {
                                psArray = dataObject.getJSONArray("psList");
                                publicServiceList.clear();
                                // A missing or empty psList leaves the list empty, and no
                                // subscriptions are made.
                                if(null != psArray && psArray.size() > 0){
                                    for (int i = 0; i < psArray.size(); i++) {

                                        PSModel psModel = JSONObject.parseObject(psArray.get(i).toString(), PSModel.class);
                                        publicServiceList.add(psModel);
                                    }
                                }

                                psMap = new HashMap<>();
                                for (int i = 0; i < publicServiceList.size(); i++) {
                                    PSModel psModel = publicServiceList.get(i);
                                    // Any server service missing from the subscribed set gets a
                                    // RongIM subscribe request. Its outcome does not affect the
                                    // reported list.
                                    if (!subscibeMap.containsKey(psModel.getPublicServiceId())) {
                                        RongIM.getInstance().subscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, psModel.getPublicServiceId(), new RongIMClient.OperationCallback() {

                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode arg0) {
                                                Log.d("portal", "");
                                            }
                                        });
                                    }

                                    // psMap collects the server-list services whose bOpen is 0.
                                    // The second pass uses it to decide which subscribed services
                                    // are still listed.
                                    if (psModel.getBOpen() == 0) {
                                        psMap.put(psModel.getPublicServiceId(), psModel);
                                    }
                                }


                                //查询舍弃的
                                if(null != profiles && profiles.size() > 0){
                                    // Builds the comma-joined id list of currently subscribed
                                    // services in the same way as getPublicServiceListSDK.
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < profiles.size() ; i++) {
                                        if(i == profiles.size() -1 ){
                                            sb.append(profiles.get(i).getTargetId());
                                        }
                                        else{
                                            sb.append(profiles.get(i).getTargetId() + ",");
                                        }
                                    }
                                    ApiCallback aslpCallback = new ApiCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {

                                        }

                                        @Override
                                        public void onFailer(int statusCode, String content) {
                                            callback.onError(new AslpError(statusCode, content));
                                        }

                                        @Override
                                        public void onError(AslpError aslpError) {
                                            AslpError aslpError1 = new AslpError(aslpError);
                                            callback.onError(aslpError1);
                                        }
                                    };
                                    AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
                                        @Override
                                        public void onSuccess(String content) {
                                            JSONArray psArray = new JSONArray();
                                            JSONObject concentObject = JSONObject.parseObject(content);
                                            JSONObject dataObject = concentObject.getJSONObject("data");
                                            if(null != dataObject){
                                                psArray = dataObject.getJSONArray("psList");
                                                // Clearing drops the full server list, so the result
                                                // holds the subscribed services' details only.
                                                publicServiceList.clear();
                                                for (int i = 0; i < psArray.size(); i++) {
                                                    PSModel psModel = JSONObject.parseObject(psArray.get(i).toString(),PSModel.class);
                                                    publicServiceList.add(psModel);
                                                }

                                                // Uses an explicit Iterator so that entries can be
                                                // removed during traversal without a
                                                // ConcurrentModificationException.
                                                Iterator<PSModel> iterator = publicServiceList.iterator();
                                                while (iterator.hasNext()) {
                                                    PSModel psModel = iterator.next();
                                                    if (psModel.getBOpen() == 0) {
                                                        // A subscribed service with bOpen 0 that is absent
                                                        // from psMap is unsubscribed and dropped. Example:
                                                        // full list S1(0), S2(1); subscribed S1, S3(0),
                                                        // S4(1). S2 is subscribed, S3 is unsubscribed, and
                                                        // the result is S1 and S4, giving a count of 2.
                                                        if (!psMap.containsKey(psModel.getPublicServiceId())) {
                                                            RongIM.getInstance().unsubscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, psModel.getPublicServiceId(), new RongIMClient.OperationCallback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    Log.d("portal", "");
                                                                }

                                                                @Override
                                                                public void onError(RongIMClient.ErrorCode errorCode) {
                                                                    Log.d("portal", "");
                                                                }
                                                            });
                                                            // Removed from the result at once, without waiting
                                                            // for RongIM's reply.
                                                            iterator.remove();
                                                        }
                                                    }
                                                }
                                                // Both branches store the list size, which is 0 for
                                                // an empty list.
                                                if(null != publicServiceList && publicServiceList.size() > 0){
                                                    PortalEnv.getInstance().setPublicCount(publicServiceList.size());
                                                }else{
                                                    PortalEnv.getInstance().setPublicCount(0);
                                                }
                                                callback.onSuccess(publicServiceList);
                                            }
                                        }
                                    };
                                    PortalApi.getPublicServicesByIds(AwsClient.getInstance().getmContext(),sb.toString(),handler);
                                } else {
                                    // With nothing subscribed, the full server list is reported
                                    // unfiltered and no unsubscribes happen.
                                    PortalEnv.getInstance().setPublicCount(publicServiceList.size());
                                    callback.onSuccess(publicServiceList);
                                }
                            }
                        }
                    };
                    PortalApi.getPublicServices(AwsClient.getInstance().getmContext(), handler);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    callback.onError(new AslpError(errorCode.getValue(), errorCode.getMessage()));

                }
            });
        }
    }

    /**
     * Pages through the open public services. The response reaches aslpCallback as an
     * already-unwrapped JSONObject holding psList.
     */
    private void getOpenPublicServiceListSDK(int page,int rows,AwsClient.ResultCallback<List<PSModel>> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(null != response){
                    JSONArray arrays = response.getJSONArray("psList");
                    List<PSModel> models = new ArrayList<>();
                    // A missing psList reports an empty list.
                    if(null != arrays){
                        for (int i = 0; i < arrays.size(); i++) {
                            PSModel psModel = JSONObject.parseObject(arrays.get(i).toString(),PSModel.class);
                            models.add(psModel);
                        }
                    }
                    callback.onSuccess(models);
                }

            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        // An empty anonymous subclass, so the base handler behaviour applies unchanged.
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {

        };
        PortalApi.getOpenPublicServices(AwsClient.getInstance().getmContext(),page,rows,null,handler);
    }

    /**
     * Identical to getOpenPublicServiceListSDK except that the name filter is sent.
     */
    private void searchOpenPublicServiceListSDK(String name,int page,int rows,AwsClient.ResultCallback<List<PSModel>> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(null != response){
                    JSONArray arrays = response.getJSONArray("psList");
                    List<PSModel> models = new ArrayList<>();
                    if(null != arrays){
                        for (int i = 0; i < arrays.size(); i++) {
                            PSModel psModel = JSONObject.parseObject(arrays.get(i).toString(),PSModel.class);
                            models.add(psModel);
                        }
                    }
                    callback.onSuccess(models);
                }

            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {

        };
        PortalApi.getOpenPublicServices(AwsClient.getInstance().getmContext(),page,rows,name,handler);
    }

    /**
     * RongIM error codes are turned into AslpError using the code's value and message.
     */
    private void unsubscribePublicServiceSDK(String publicServiceId,AwsClient.ResultCallback<Boolean> callback){
        //取消公共号订阅
        RongIM.getInstance().unsubscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, publicServiceId,
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        callback.onError(new AslpError(errorCode.getValue(), errorCode.getMessage()));
                    }
                });
    }


    /**
     * Errors are mapped from RongIM the same way as in unsubscribePublicServiceSDK.
     */
    private void subscribePublicServiceSDK(String publicServiceId,AwsClient.ResultCallback<Boolean> callback){
        RongIM.getInstance().subscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, publicServiceId,
                new RongIMClient.OperationCallback() {

                    @Override
                    public void onSuccess() {
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                        callback.onError(new AslpError(errorCode.getValue(), errorCode.getMessage()));
                    }
                });
    }

    /**
     * Fetches a group with its members and syncs RongIM notification state and display caches. It
     * saves the group to GroupDao and posts a conversation event before reporting.
     */
    private void getGroupInfoSDK(String groupId, final AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
            @Override
            public void onSuccess(String content) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if(null != jsonObject){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if(null != dataJsonObject){
                        // The group and its members are siblings under data in the raw envelope.
                        JSONObject jsonObject1 =dataJsonObject.getJSONObject("group");
                        if(null != jsonObject1){
                            GroupModel model = JSONObject.parseObject(jsonObject1.toString(),GroupModel.class);

                            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> resultCallback = new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            };
                            // The group's stopNotify flag chooses the RongIM notification setting:
                            // DO_NOT_DISTURB when set, NOTIFY otherwise. Outcomes are ignored.
                            if(model.isStopNotify()){
                              RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,resultCallback);
                            }
                            else{
                              RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.NOTIFY,resultCallback);
                            }
                             RongIMClient.ResultCallback<Conversation> groupResultCallback = new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation)
                                {
                                }


                                @Override
                                public void onError(RongIMClient.ErrorCode e)
                                {

                                }
                            };
                            RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP,groupId,groupResultCallback);

                            // A null icon is passed as a null Uri instead of going through
                            // Uri.parse, which does not accept null.
                            RongIM.getInstance().refreshGroupInfoCache(new Group(model.getId(),model.getGroupName(),model.getGroupIcon() == null ? null : Uri.parse(model.getGroupIcon())));
                            JSONArray jsonArray = dataJsonObject.getJSONArray("members");
                            ArrayList<ContactBean> list = new ArrayList<>();
                            try {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject c = (JSONObject) jsonArray.get(i);
                                    ContactBean bean = new ContactBean();
                                    bean.setDepartmentId(c.getString("departmentId"));
                                    bean.setEmail(c.getString("email"));
                                    bean.setMobile(c.getString("mobile"));
                                    bean.setOfficeTel(c.getString("officeTel"));
                                    bean.setPhotoLastModified(c.getString("photoLastModified"));
                                    bean.setPositionName(c.getString("positionName"));
                                    bean.setPositionNo(c.getString("positionNo"));
                                    bean.setIsOnline(c.getString("isOnline"));
                                    bean.setPreSpell(c.getString("preSpell"));
                                    bean.setUniqueId(c.getString("uniqueId"));
                                    if (c.containsKey("userId")) {
                                        bean.setUserId(c.getString("userId"));
                                    }
                                    if (c.containsKey("user")) {
                                        bean.setUserId(c.getString("user"));
                                    }
                                    bean.setUserName(c.getString("userName"));
                                    // Later checks overwrite earlier ones, so the id precedence is
                                    // UID, then user, then userId. Example:
                                    // {"userId":"a","user":"b","UID":"c"} gives c.
                                    if (c.containsKey("UID")) {
                                        bean.setUserId(c.getString("UID"));
                                    }
                                    // The photo is set only when photoUrl is present; otherwise it
                                    // stays unset.
                                    if (c.containsKey("photoUrl")) {
                                        bean.setUserPhoto(c.getString("photoUrl"));
                                    }
                                    if (c.containsKey("customInfo")) {
                                        List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                                        bean.setCustomInfo(items);
                                    }
                                    list.add(bean);
                                    // Refreshes each member's group-scoped display name in RongIM
                                    // as it is parsed.
                                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(model.getId(), bean.getUserId(),bean.getUserName()));
                                }
                                if (model != null) {
                                    // The count comes from the parsed members. Example: five
                                    // entries give a count of 5, which is then stored in GroupDao.
                                    model.setGroupMemberCount(list.size());
                                    GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(model);
                                }
                            } catch (Exception e) {
                                // If member parsing throws partway, the members parsed so far are
                                // still attached and reported below.
                                e.printStackTrace();
                            }
                            model.setBeans(list);
                            // Posted before the callback so that subscribers to the conversation
                            // action receive the refreshed group.
                            MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                            messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                            messageStringEvent.setEventObject(model);
                            EventBus.getDefault().post(messageStringEvent);
                            callback.onSuccess(model);
                        }
                    }
                }
            }
        };
        // An empty groupId sends no request and produces no callback.
        if(!TextUtils.isEmpty(groupId)){
            PortalApi.queryGroupInfo(AwsClient.getInstance().getmContext(), groupId, handler);
        }
    }

    /**
     * Always fetches the group from the server and rebuilds the cached member rows. The event and
     * the callback wait for GroupMemberSaveTask to report success.
     */
    private void getGroupInfoAndMembersSDKFromServer(String groupId, final AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
            @Override
            public void onSuccess(String content) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if(null != jsonObject){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if(null != dataJsonObject){
                        JSONObject jsonObject1 =dataJsonObject.getJSONObject("group");
                        if(null != jsonObject1){
                            GroupModel model = JSONObject.parseObject(jsonObject1.toString(),GroupModel.class);

                            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> resultCallback = new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            };
                            if(model.isStopNotify()){
                                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,resultCallback);
                            }
                            else{
                                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.NOTIFY,resultCallback);
                            }
                            RongIMClient.ResultCallback<Conversation> groupResultCallback = new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation)
                                {
                                }


                                @Override
                                public void onError(RongIMClient.ErrorCode e)
                                {

                                }
                            };
                            RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP,groupId,groupResultCallback);

                            RongIM.getInstance().refreshGroupInfoCache(new Group(model.getId(),model.getGroupName(),model.getGroupIcon() == null ? null : Uri.parse(model.getGroupIcon())));

                            // Clears the group's cached member rows before the new list is built;
                            // the outcome is ignored.
                            AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).deleteAllMembersInGroup(groupId, new AwsClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {

                                }

                                @Override
                                public void onError(AslpError aslpError) {

                                }
                            });


                            JSONArray jsonArray = dataJsonObject.getJSONArray("members");
                            ArrayList<ContactBean> list = new ArrayList<>();
                            List<AwsGroupMember> awsGroupMemberList = new ArrayList<>();
                            try {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject c = (JSONObject) jsonArray.get(i);
                                    ContactBean bean = new ContactBean();
                                    bean.setDepartmentId(c.getString("departmentId"));
                                    bean.setEmail(c.getString("email"));
                                    bean.setMobile(c.getString("mobile"));
                                    bean.setOfficeTel(c.getString("officeTel"));
                                    bean.setPhotoLastModified(c.getString("photoLastModified"));
                                    bean.setPositionName(c.getString("positionName"));
                                    bean.setPositionNo(c.getString("positionNo"));
                                    bean.setIsOnline(c.getString("isOnline"));
                                    bean.setPreSpell(c.getString("preSpell"));
                                    bean.setUniqueId(c.getString("uniqueId"));
                                    if (c.containsKey("userId")) {
                                        bean.setUserId(c.getString("userId"));
                                    }
                                    if (c.containsKey("user")) {
                                        bean.setUserId(c.getString("user"));
                                    }
                                    bean.setUserName(c.getString("userName"));
                                    if (c.containsKey("UID")) {
                                        bean.setUserId(c.getString("UID"));
                                    }
                                    if (c.containsKey("photoUrl")) {
                                        bean.setUserPhoto(c.getString("photoUrl"));
                                    }
                                    if (c.containsKey("customInfo")) {
                                        List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                                        bean.setCustomInfo(items);
                                    }
                                    list.add(bean);

                                    // Each cached member row uses the same id precedence as the
                                    // bean (UID, then user, then userId), with its name from
                                    // userName and its icon from photoUrl.
                                    AwsGroupMember awsGroupMember = new AwsGroupMember();
                                    if (c.containsKey("userId")) {
                                        awsGroupMember.setMemberId(c.getString("userId"));
                                    }
                                    if (c.containsKey("user")) {
                                        awsGroupMember.setMemberId(c.getString("user"));
                                    }
                                    awsGroupMember.setMemberName(c.getString("userName"));
                                    if (c.containsKey("UID")) {
                                        awsGroupMember.setMemberId(c.getString("UID"));
                                    }
                                    if (c.containsKey("photoUrl")) {
                                        awsGroupMember.setMemberIcon(c.getString("photoUrl"));
                                    }
                                    awsGroupMemberList.add(awsGroupMember);
                                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(model.getId(), bean.getUserId(),bean.getUserName()));
                                }
                                if (model != null) {
                                    model.setGroupMemberCount(list.size());
                                    // The time of this fetch is stored on the group before it is
                                    // saved to GroupDao.
                                    model.setLastUpdate(System.currentTimeMillis());
                                    GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(model);
                                    // Saves the member contacts in the background with no
                                    // callback, so nothing waits on this save.
                                    SaveContactsTask saveContactsTask = new SaveContactsTask(AwsClient.getInstance().getmContext(),list,null);
                                    saveContactsTask.execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            model.setBeans(list);
                            model.setMembers(awsGroupMemberList);
                            // Only this task's success triggers the event and the caller's
                            // callback.
                            GroupMemberSaveTask groupMemberSaveTask = new GroupMemberSaveTask(AwsClient.getInstance().getmContext(), model, new AwsClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                                    messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                                    messageStringEvent.setEventObject(model);
                                    EventBus.getDefault().post(messageStringEvent);
                                    callback.onSuccess(model);
                                }

                                @Override
                                public void onError(AslpError aslpError) {

                                }
                            });
                            groupMemberSaveTask.execute();

                        }
                    }
                }
            }
        };
        if(!TextUtils.isEmpty(groupId)){
            PortalApi.queryGroupInfo(AwsClient.getInstance().getmContext(), groupId, handler);
        }
    }

    /**
     * Cache-first group load. With cached member rows, the result comes from GroupDao and
     * getGroupsByIds; otherwise it fetches from the server exactly as
     * getGroupInfoAndMembersSDKFromServer does, apart from the member-row deletion.
     */
    private void getGroupInfoAndMembersSDK(String groupId, final AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
            @Override
            public void onSuccess(String content) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if(null != jsonObject){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if(null != dataJsonObject){
                        JSONObject jsonObject1 =dataJsonObject.getJSONObject("group");
                        if(null != jsonObject1){
                            GroupModel model = JSONObject.parseObject(jsonObject1.toString(),GroupModel.class);

                            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> resultCallback = new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            };
                            if(model.isStopNotify()){
                                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,resultCallback);
                            }
                            else{
                                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.NOTIFY,resultCallback);
                            }
                            RongIMClient.ResultCallback<Conversation> groupResultCallback = new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation)
                                {
                                }


                                @Override
                                public void onError(RongIMClient.ErrorCode e)
                                {

                                }
                            };
                            RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP,groupId,groupResultCallback);

                            RongIM.getInstance().refreshGroupInfoCache(new Group(model.getId(),model.getGroupName(),model.getGroupIcon() == null ? null : Uri.parse(model.getGroupIcon())));
                            JSONArray jsonArray = dataJsonObject.getJSONArray("members");
                            ArrayList<ContactBean> list = new ArrayList<>();
                            List<AwsGroupMember> awsGroupMemberList = new ArrayList<>();
                            try {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject c = (JSONObject) jsonArray.get(i);
                                    ContactBean bean = new ContactBean();
                                    bean.setDepartmentId(c.getString("departmentId"));
                                    bean.setEmail(c.getString("email"));
                                    bean.setMobile(c.getString("mobile"));
                                    bean.setOfficeTel(c.getString("officeTel"));
                                    bean.setPhotoLastModified(c.getString("photoLastModified"));
                                    bean.setPositionName(c.getString("positionName"));
                                    bean.setPositionNo(c.getString("positionNo"));
                                    bean.setIsOnline(c.getString("isOnline"));
                                    bean.setPreSpell(c.getString("preSpell"));
                                    bean.setUniqueId(c.getString("uniqueId"));
                                    if (c.containsKey("userId")) {
                                        bean.setUserId(c.getString("userId"));
                                    }
                                    if (c.containsKey("user")) {
                                        bean.setUserId(c.getString("user"));
                                    }
                                    bean.setUserName(c.getString("userName"));
                                    if (c.containsKey("UID")) {
                                        bean.setUserId(c.getString("UID"));
                                    }
                                    if (c.containsKey("photoUrl")) {
                                        bean.setUserPhoto(c.getString("photoUrl"));
                                    }
                                    if (c.containsKey("customInfo")) {
                                        List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                                        bean.setCustomInfo(items);
                                    }
                                    list.add(bean);

                                    AwsGroupMember awsGroupMember = new AwsGroupMember();
                                    if (c.containsKey("userId")) {
                                        awsGroupMember.setMemberId(c.getString("userId"));
                                    }
                                    if (c.containsKey("user")) {
                                        awsGroupMember.setMemberId(c.getString("user"));
                                    }
                                    awsGroupMember.setMemberName(c.getString("userName"));
                                    if (c.containsKey("UID")) {
                                        awsGroupMember.setMemberId(c.getString("UID"));
                                    }
                                    if (c.containsKey("photoUrl")) {
                                        awsGroupMember.setMemberIcon(c.getString("photoUrl"));
                                    }
                                    awsGroupMemberList.add(awsGroupMember);
                                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(model.getId(), bean.getUserId(),bean.getUserName()));
                                }
                                if (model != null) {
                                    model.setGroupMemberCount(list.size());
                                    model.setLastUpdate(System.currentTimeMillis());
                                    GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(model);
                                    SaveContactsTask saveContactsTask = new SaveContactsTask(AwsClient.getInstance().getmContext(),list,null);
                                    saveContactsTask.execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            model.setBeans(list);
                            model.setMembers(awsGroupMemberList);
                            GroupMemberSaveTask groupMemberSaveTask = new GroupMemberSaveTask(AwsClient.getInstance().getmContext(), model, new AwsClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                                    messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                                    messageStringEvent.setEventObject(model);
                                    EventBus.getDefault().post(messageStringEvent);
                                    callback.onSuccess(model);
                                }

                                @Override
                                public void onError(AslpError aslpError) {

                                }
                            });
                            groupMemberSaveTask.execute();

                        }
                    }
                }
            }
        };
        if(!TextUtils.isEmpty(groupId)){
            // Member rows cached by an earlier server fetch decide which path is taken.
            List<AwsGroupMember> awsGroupMemberList = AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).getGroupMembersFromDb(groupId);
            if(null != awsGroupMemberList && awsGroupMemberList.size() > 0){
                GroupModel groupModel = GroupDao.getInstance(AwsClient.getInstance().getmContext()).getGroupModel(groupId);
                List<String> groupIds = new ArrayList<>();
                groupIds.add(groupId);
                // Refreshes the group fields by id. The members still come from the local rows, so
                // the callback can run twice: once for the GroupDao copy below and once when this
                // answers.
                AwsClient.getGroupsByIds(groupIds, new AwsClient.ResultCallback<List<GroupModel>>() {
                    @Override
                    public void onSuccess(List<GroupModel> groupModels) {
                        if(null != groupModels && groupModels.size() > 0){
                            // Only one id was requested, so only the first group is used.
                            GroupModel groupModel = groupModels.get(0);
                            groupModel.setMembers(awsGroupMemberList);
                            groupModel.setGroupMemberCount(awsGroupMemberList.size());
                            List<String> ids = new ArrayList<>();
                            for (AwsGroupMember member : awsGroupMemberList ) {
                                ids.add(member.getMemberId());
                            }
                            // Member details are looked up in UserDao by the cached member ids.
                            groupModel.setBeans(UserDao.getInstance(AwsClient.getInstance().getmContext()).getContactBeanList(ids));
                            MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                            messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                            messageStringEvent.setEventObject(groupModel);
                            EventBus.getDefault().post(messageStringEvent);
                            callback.onSuccess(groupModel);
                        }
                    }

                    @Override
                    public void onError(AslpError aslpError) {

                    }
                });

                // A group missing from GroupDao skips this immediate answer and leaves only the
                // getGroupsByIds reply.
                if(null != groupModel){
                    groupModel.setMembers(awsGroupMemberList);
                    groupModel.setGroupMemberCount(awsGroupMemberList.size());
                    List<String> ids = new ArrayList<>();
                    for (AwsGroupMember member : awsGroupMemberList ) {
                        ids.add(member.getMemberId());
                    }
                    groupModel.setBeans(UserDao.getInstance(AwsClient.getInstance().getmContext()).getContactBeanList(ids));
                    MessageStringEvent messageStringEvent = new MessageStringEvent("group");
                    messageStringEvent.setAction("com.evvalio.byod.portal.message.conversion");
                    messageStringEvent.setEventObject(groupModel);
                    EventBus.getDefault().post(messageStringEvent);
                    callback.onSuccess(groupModel);
                }
            }else{
                // No cached members, so the full server fetch runs. Its handler saves member rows,
                // so the next call takes the cache path.
                PortalApi.queryGroupInfo(AwsClient.getInstance().getmContext(), groupId, handler);
            }
        }
    }
    /**
     * Synchronous. It reports an empty list rather than null when no rows exist, and makes no call
     * when groupId is empty.
     */
    private void getGroupInfoAndMembersFromDbSDK(String groupId,AwsClient.ResultCallback<List<AwsGroupMember>> callback){
        if(!TextUtils.isEmpty(groupId)){
            List<AwsGroupMember> awsGroupMemberList = AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).getGroupMembersFromDb(groupId);
            if(null != awsGroupMemberList && awsGroupMemberList.size() > 0){
                callback.onSuccess(awsGroupMemberList);
            }else{
                callback.onSuccess(new ArrayList<AwsGroupMember>());
            }
        }
    }

    /**
     * Adds members on the server and reports the group from the response without updating local
     * caches.
     */
    private void addGroupMembersSDK(String groupId, List<String> members,AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                if(null != response){
                    JSONObject jsonObject =response.getJSONObject("group");
                    if(null != jsonObject){
                       GroupModel model = JSONObject.parseObject(jsonObject.toString(),GroupModel.class);
                       callback.onSuccess(model);
                    }
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {

        };
        StringBuffer sb = new StringBuffer();
        // A null or empty list sends an empty member string. Example: [u1, u2] becomes "u1,u2".
        if(null != members && members.size() > 0){
            for (int i = 0; i <members.size() ; i++) {
                if(i == members.size() -1){
                    sb.append(members.get(i));
                }else{
                    sb.append(members.get(i) + ",");
                }
            }
        }
        PortalApi.addGroupMember(AwsClient.getInstance().getmContext(),groupId,sb.toString(),handler);
    }

    /**
     * Creates a group with the current user included. On success it stores the group in GroupDao
     * and the RongIM group cache and increments the group count on PortalEnv.
     */
    private void createGroupSDK(String groupName, String groupDesc, List<String> members,AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(null != response){
                    JSONObject jsonObject =response.getJSONObject("group");
                    if(null != jsonObject){
                        GroupModel model = JSONObject.parseObject(jsonObject.toString(),GroupModel.class);
                        if(null != model){
                            GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(model);
                            RongIM.getInstance().refreshGroupInfoCache(new Group(model.getId(),model.getGroupName(),model.getGroupIcon() == null ? null : Uri.parse(model.getGroupIcon())));
                        }
                        // Adds one to the stored count instead of reloading the group list.
                        // Example: a stored count of 3 becomes 4.
                        int groupCount = PortalEnv.getInstance().getGroupCount() + 1;
                        PortalEnv.getInstance().setGroupCount(groupCount);
                        callback.onSuccess(model);
                    }


                }
            }


            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {

        };
        StringBuffer sb = new StringBuffer();
        if(null != members && members.size() > 0){
            // The creator's id comes first and every id is URL-encoded. Example: creator "me" with
            // members [a, b] becomes "me,a,b".
            sb.append(Uri.encode(PortalEnv.getInstance().getUser().getUid()) + ",");
            for (int i = 0; i <members.size() ; i++) {
                if(i == members.size() -1){
                    sb.append(Uri.encode(members.get(i)));
                }else{
                    sb.append(Uri.encode(members.get(i)) + ",");
                }
            }
        }else{
            // With no members given, the group is created with the creator alone.
            sb.append(Uri.encode(PortalEnv.getInstance().getUser().getUid()));
        }

        // A null name or description is sent as an empty string.
        if(groupName == null){
            groupName = "";
        }
        if(groupDesc == null){
            groupDesc = "";
        }
        PortalApi.createGroup(AwsClient.getInstance().getmContext(),groupName,groupDesc,sb.toString(),handler);
    }


    /**
     * Removes members on the server and stores the returned group in GroupDao. A reply without a
     * group reports null.
     */
    private void removeGroupMembersSDK(String groupId, List<String> members,AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                if(null != response){
                    if(response.containsKey("group")){
                        JSONObject jsonObject =response.getJSONObject("group");
                        if(null != jsonObject){
                            GroupModel model = JSONObject.parseObject(jsonObject.toString(),GroupModel.class);
                            if(null != model){
                                if(null != members && members.size() >= members.size()){
                                    // The member count becomes the number of returned beans minus
                                    // the number removed, and only when that cannot go negative.
                                    // Example: 6 beans with 2 removed gives 4.
                                    if(null != model.getBeans() && model.getBeans().size() >= members.size()){
                                        model.setGroupMemberCount(model.getBeans().size() - members.size());
                                    }
                                }
                                GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(model);
                                callback.onSuccess(model);
                            }
                        }
                    }else{
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {

        };
        StringBuffer sb = new StringBuffer();

        if(null != members && members.size() > 0){
            for (int i = 0; i <members.size() ; i++) {
                if(i == members.size() -1){
                    sb.append(members.get(i));
                }else{
                    sb.append(members.get(i) + ",");
                }
            }
        }
        PortalApi.removeGroupMember(AwsClient.getInstance().getmContext(),groupId,sb.toString(),handler);
    }

    /**
     * Deletes the group on the server. Local GroupDao and member rows are not touched here.
     */
    private void removeGroupSDK(String groupId, AwsClient.ResultCallback<Boolean> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
            @Override
            public void onSuccess(String content) {
                // Success is reported without reading the response content.
                callback.onSuccess(true);
            }
        };

        PortalApi.deleteGroup(AwsClient.getInstance().getmContext(),groupId,handler);
    }

    /**
     * Updates the group on the server, then handles the returned group and members like
     * getGroupInfoSDK but posts no conversation event.
     */
    private void updateGroupSDK(String groupId,String groupName,String groupDesc,String groupICon, AwsClient.ResultCallback<GroupModel> callback){
        ApiCallback aslpCallback = new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }


            @Override
            public void onFailer(int statusCode, String content) {
                callback.onError(new AslpError(statusCode, content));
            }

            @Override
            public void onError(AslpError aslpError) {
                callback.onError(aslpError);
            }
        };
        AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback) {
            @Override
            public void onSuccess(String content) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if(null != jsonObject){
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    if(null != dataJsonObject){
                        JSONObject jsonObject1 =dataJsonObject.getJSONObject("group");
                        if(null != jsonObject1){
                            GroupModel model = JSONObject.parseObject(jsonObject1.toString(),GroupModel.class);

                            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> resultCallback = new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            };
                            if(model.isStopNotify()){
                                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,resultCallback);
                            }
                            else{
                                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, model.getId(), Conversation.ConversationNotificationStatus.NOTIFY,resultCallback);
                            }
                            RongIMClient.ResultCallback<Conversation> groupResultCallback = new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation)
                                {
                                }


                                @Override
                                public void onError(RongIMClient.ErrorCode e)
                                {

                                }
                            };
                            RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP,groupId,groupResultCallback);

                            RongIM.getInstance().refreshGroupInfoCache(new Group(model.getId(),model.getGroupName(),model.getGroupIcon() == null ? null : Uri.parse(model.getGroupIcon())));
                            JSONArray jsonArray = dataJsonObject.getJSONArray("members");
                            ArrayList<ContactBean> list = new ArrayList<>();
                            try {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject c = (JSONObject) jsonArray.get(i);
                                    ContactBean bean = new ContactBean();
                                    bean.setDepartmentId(c.getString("departmentId"));
                                    bean.setEmail(c.getString("email"));
                                    bean.setMobile(c.getString("mobile"));
                                    bean.setOfficeTel(c.getString("officeTel"));
                                    bean.setPhotoLastModified(c.getString("photoLastModified"));
                                    bean.setPositionName(c.getString("positionName"));
                                    bean.setPositionNo(c.getString("positionNo"));
                                    bean.setIsOnline(c.getString("isOnline"));
                                    bean.setPreSpell(c.getString("preSpell"));
                                    bean.setUniqueId(c.getString("uniqueId"));
                                    if (c.containsKey("userId")) {
                                        bean.setUserId(c.getString("userId"));
                                    }
                                    if (c.containsKey("user")) {
                                        bean.setUserId(c.getString("user"));
                                    }
                                    bean.setUserName(c.getString("userName"));
                                    if (c.containsKey("UID")) {
                                        bean.setUserId(c.getString("UID"));
                                    }
                                    if (c.containsKey("photoUrl")) {
                                        bean.setUserPhoto(c.getString("photoUrl"));
                                    }
                                    if (c.containsKey("customInfo")) {
                                        List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                                        bean.setCustomInfo(items);
                                    }
                                    list.add(bean);
                                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(model.getId(), bean.getUserId(),bean.getUserName()));
                                }
                                if (model != null) {
                                    model.setGroupMemberCount(list.size());
                                    GroupDao.getInstance(AwsClient.getInstance().getmContext()).insertContact(model);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            model.setBeans(list);
                            callback.onSuccess(model);
                        }
                    }
                }
            }
        };
        if(!TextUtils.isEmpty(groupId)){
            // Empty name and description are sent as null rather than as empty strings. The icon
            // is sent as given, and the trailing argument is always null.
            String n = groupName;
            if(TextUtils.isEmpty(n)){
                n = null;
            }
            String d = groupDesc;
            if(TextUtils.isEmpty(d)){
                d = null;
            }
            PortalApi.updateGroup(AwsClient.getInstance().getmContext(), groupId, n, d, groupICon, null, handler);
        }
    }



    /**
     * Batch user lookup. userIds must not be null because isEmpty is called on it, and an empty
     * list sends nothing.
     */
    private void getUsersByIdsSDK(List<String> userIds, final AwsClient.ResultCallback<List<ContactBean>> callback){
        Context context = AwsClient.getInstance().getmContext();
        if (!userIds.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            // Joins ids with commas, with no trailing separator and no encoding.
            for (int i = 0; i < userIds.size(); i++) {
                if (i == userIds.size() - 1) {
                    sb.append(userIds.get(i));
                } else {
                    sb.append(userIds.get(i) + ",");
                }
            }
            ApiCallback aslpCallback = new ApiCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onFailer(int i, String s) {
                    callback.onError(new AslpError(i,s));
                }

                @Override
                public void onError(AslpError aslpError) {
                    callback.onError(aslpError);

                }
            };
            AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback){
                @Override
                public void onSuccess(String content) {
                    try {
                        // Uses org.json here. Its getString throws JSONException when a key is
                        // absent, so each user entry must carry every field read below except
                        // userId and customInfo.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(content);
                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                        org.json.JSONArray contacts = data.getJSONArray("usersInfo");


                        ArrayList<ContactBean> list = new ArrayList<ContactBean>();
                        for (int i = 0; i < contacts.length(); i++) {
                            org.json.JSONObject c = (org.json.JSONObject) contacts.get(i);
                            ContactBean bean = new ContactBean();
                            bean.setDepartmentId(c.getString("departmentId"));
                            bean.setDepartmentName(c.getString("departmentName"));
                            bean.setEmail(c.getString("email"));
                            bean.setIsOnline(c.getString("isOnline"));
                            bean.setMobile(c.getString("mobile"));
                            bean.setOfficeTel(c.getString("officeTel"));
                            bean.setPhotoLastModified(c.getString("photoLastModified"));
                            bean.setPositionName(c.getString("positionName"));
                            bean.setPositionNo(c.getString("positionNo"));
                            bean.setPreSpell(c.getString("preSpell"));
                            bean.setUniqueId(c.getString("uniqueId"));
                            if (c.has("userId")) {
                                bean.setUserId(c.getString("userId"));
                            }
                            bean.setUserName(c.getString("userName"));
                            bean.setUserPhoto(c.getString("userPhoto"));
                            if (c.has("customInfo")) {
                                List<CustomContactItem> items = JSON.parseArray(c.getString("customInfo"), CustomContactItem.class);
                                bean.setCustomInfo(items);
                            }
                            list.add(bean);
                        }
                        // The parsed users and the callback are handed to SaveContactsTask. This
                        // method does not call the callback itself.
                        SaveContactsTask mTask = new SaveContactsTask(context, list, callback);
                        mTask.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            PortalApi.batchQueryUserInfo(AwsClient.getInstance().getmContext(),sb.toString(),handler);
        }
    }

    /**
     * Batch group lookup. groupIds must not be null, and an empty list sends nothing.
     */
    private void getGroupsByIdsSDK(List<String> groupIds, final AwsClient.ResultCallback<List<GroupModel>> callback){
        Context context = AwsClient.getInstance().getmContext();
        if (!groupIds.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < groupIds.size(); i++) {
                if (i == groupIds.size() - 1) {
                    sb.append(groupIds.get(i));
                } else {
                    sb.append(groupIds.get(i) + ",");
                }
            }
            ApiCallback aslpCallback = new ApiCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onFailer(int i, String s) {
                    callback.onError(new AslpError(i,s));
                }

                @Override
                public void onError(AslpError aslpError) {
                    callback.onError(aslpError);

                }
            };
            AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback){
                @Override
                public void onSuccess(String content) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(content);
                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                        ArrayList<GroupModel> groupModels = new ArrayList<>();
                        // The groups array is read as text and parsed by fastjson into GroupModel
                        // objects.
                        groupModels = (ArrayList<GroupModel>) JSON.parseArray(data.getString("groups"),GroupModel.class);
                        for (GroupModel model : groupModels) {
                            // The member count is copied from each group's userCount so later
                            // readers see the same count field everywhere.
                            model.setGroupMemberCount(model.getUserCount());
                        }
                        // Saving and reporting are handed to SaveGroupsTask together with the
                        // callback.
                        SaveGroupsTask mTask = new SaveGroupsTask(context, groupModels, callback);
                        mTask.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            PortalApi.batchQueryGroupInfo(AwsClient.getInstance().getmContext(),sb.toString(),handler);
        }
    }

    /**
     * Batch public-service lookup. publicServiceIds must not be null, and an empty list sends
     * nothing.
     */
    private void getPublicServicesByIdsSDK(List<String> publicServiceIds, final AwsClient.ResultCallback<List<PSModel>> callback){
        Context context = AwsClient.getInstance().getmContext();
        if (!publicServiceIds.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < publicServiceIds.size(); i++) {
                if (i == publicServiceIds.size() - 1) {
                    sb.append(publicServiceIds.get(i));
                } else {
                    sb.append(publicServiceIds.get(i) + ",");
                }
            }
            ApiCallback aslpCallback = new ApiCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onFailer(int i, String s) {
                    callback.onError(new AslpError(i,s));
                }

                @Override
                public void onError(AslpError aslpError) {
                    callback.onError(aslpError);

                }
            };
            AslpResponseHandler handler = new AslpResponseHandler(AwsClient.getInstance().getmContext(), aslpCallback){
                @Override
                public void onSuccess(String content) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(content);
                        org.json.JSONObject data = jsonObject.getJSONObject("data");
                        org.json.JSONArray contacts = data.getJSONArray("psList");


                        List<PSModel> list = new ArrayList<PSModel>();
                        for (int i = 0; i < contacts.length(); i++) {
                            org.json.JSONObject c = (org.json.JSONObject) contacts.get(i);
                            // Only id, name, mobile logo and publicServiceId are copied, and
                            // org.json requires all four keys in every entry.
                            PSModel model = new PSModel();
                            model.setId(c.getString("id"));
                            model.setName(c.getString("name"));
                            model.setAppMobileLogo(c.getString("appMobileLogo"));
                            model.setPublicServiceId(c.getString("publicServiceId"));


                            list.add(model);
                        }
                        // Reported directly, with no local save.
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            PortalApi.getPublicServicesByIds(AwsClient.getInstance().getmContext(),sb.toString(),handler);
        }
    }

    /**
     * The instance is created when this nested class is first loaded, which happens on the first
     * call to getInstance.
     */
    private static class SingletonHolder {
        static ContactAPI instance = new ContactAPI();
    }
}
