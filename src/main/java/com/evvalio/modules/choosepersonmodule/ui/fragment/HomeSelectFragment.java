/*
 * Builds a pick list that shows the user's own department and companies ahead of recent contacts.
 * A tap on a department opens it, and a tap on a person changes that person's selection in the
 * hosting MulSelectActivity. onCreateView inflates the root once, and init sets up the list and
 * starts the department request. The history request is started on every onCreateView. Both
 * requests go through AslpUtil.requestAslp with the PlatformInfo token, and each callback fills
 * its list and then calls complete. Through the shared end flag, complete gives the merged list to
 * the adapter only on its second call.
 */
package com.evvalio.modules.choosepersonmodule.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.CustomContactItem;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.model.MyDepartment;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.ui.adapter.ContentSelectAdapter;
import com.evvalio.modules.choosepersonmodule.ui.widget.CProgressDialog;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSelectFragment extends Fragment {

    /**
     * Shown by the department request's onStart and dismissed in complete. The history request has
     * no dialog of its own.
     */
    private CProgressDialog progressDialog = null;
    /**
     * Typed as Object so it can hold both MyDepartment and DepartmentBean entries. The own
     * department comes first, then each company in response order. Nothing in this class clears
     * it.
     */
    private ArrayList<Object> MyDepartmentBeans = new ArrayList<>();
    /**
     * Stays null until the history onSuccess runs. complete leaves the adapter unchanged while
     * this is null.
     */
    private ArrayList<ContactBean> ContactBeans;

    // Set once the first of the two requests has finished
    boolean end = false;


    private ListView selfListView;

    private View root;
    /**
     * setContentAdapter only replaces this field. The ListView keeps the adapter bound in init,
     * while complete and the click handler use whatever is stored here.
     */
    ContentSelectAdapter contentAdapter;

    public ContentSelectAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void setContentAdapter(ContentSelectAdapter contentAdapter) {
        this.contentAdapter = contentAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and reused when the view is recreated. A reused root is
        // first removed from its old parent, since a view cannot be added to a second
        // parent.
        if (root == null) {
            // With no parent passed, the layout params declared on the layout's root are not
            // applied; the fragment framework attaches the returned view.
            root = inflater.inflate(R.layout.fragment_home1, null);
            // Runs only on the first inflation, so the list setup and the department request
            // happen once per fragment instance.
            init();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }
        // Runs each time a view is created. When a cached root is reused, only this request runs,
        // and because end is already true its completion shows the new contacts straight away with
        // the stored departments.
        getRecentContants();
        return root;
    }

    private void init() {

        selfListView = (ListView) root.findViewById(R.id.list_company_department);
        contentAdapter = new ContentSelectAdapter(getActivity());
        selfListView.setAdapter(contentAdapter);
        // Rows are told apart by runtime type. A row that is neither a DepartmentBean nor a
        // ContactBean is ignored.
        selfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object bean = contentAdapter.getItem(position);
                // For a department, this fragment and the bean are handed to the activity's
                // addChild.
                if (bean instanceof DepartmentBean) {
                    ((MulSelectActivity) getActivity()).addChild(HomeSelectFragment.this, (DepartmentBean) bean);
                } else if (bean instanceof ContactBean) {
                    ContactBean tempBean = (ContactBean) bean;
                    // In single mode, addSelectBean is called with no check of the disabled map or
                    // the current selection, and the list is not refreshed here.
                    boolean isSingle = ((MulSelectActivity) (getActivity())).isSingle();
                    // In multi mode, a user id found in the disabled map cannot change. Otherwise,
                    // whether the id is in the selected map decides removal or addition. For
                    // example, if "u1" is not disabled and is already selected, a tap removes it
                    // and redraws the rows.
                    if (!isSingle) {
                        HashMap<String, String> ids = ((MulSelectActivity) (getActivity())).getDisSelectBeanMap();
                        if (!ids.containsKey(tempBean.getUserId())) {
                            Map<String, ContactBean> contactBeanMap = ((MulSelectActivity) (getActivity())).getContactBeanMap();
                            if (contactBeanMap.containsKey(tempBean.getUserId())) {
                                ((MulSelectActivity) (getActivity())).removeSelectBean(tempBean);
                                contentAdapter.notifyDataSetChanged();
                            } else {
                                ((MulSelectActivity) (getActivity())).addSelectBean(tempBean);
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ((MulSelectActivity) (getActivity())).addSelectBean(tempBean);
                    }
                }
            }
        });
        // Started after the adapter exists, because complete may call contentAdapter.setData.
        getSelfInfo();

    }


    private void getSelfInfo() {
        // The body is {"sid": token}. If put throws, the trace is printed and an empty object is
        // sent.
        JSONObject json = new JSONObject();
        try {
            json.put("sid", PlatformInfo.getInstance().getToken());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        // Stores any non-empty renewed sid in PlatformInfo so that later requests use it. A null
        // or empty sid leaves the stored token unchanged.
        AslpSidUpdateListener listener = new AslpSidUpdateListener() {

            @Override
            public void onUpdate(String sid, String mdmEnable) {
                if (!TextUtils.isEmpty(sid)) {
                    PlatformInfo.getInstance().setToken(sid);
                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);

        // Arguments are the domain, the target app id, the aslp URI, the JSON body, and the token
        // again. The token is read when the call is made.
        AslpUtil.requestAslp(getActivity(), PlatformInfo.getInstance().getDomain(),
                "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryMyCompanysAndDepartment",
                json.toString(), PlatformInfo.getInstance().getToken(), new AslpCallBack() {

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onStart() {
                        // A new dialog is created only when none is showing.
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = CProgressDialog.show(getActivity(), getActivity()
                                    .getApplicationContext().getString(
                                            R.string.contact_loading_text), true);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        System.out.println(response);

                        try {
                            // Expected shape: a "data" object with an optional spellOrder boolean,
                            // a required myDepartment object, and a required companys array. Each
                            // of these objects has string id, name and counts. A missing required
                            // key throws JSONException, and entries added before the throw are
                            // kept. For example, if companys is missing, the own department is
                            // still listed.
                            JSONObject m = new JSONObject(response);
                            JSONObject json = m.getJSONObject("data");
                            if (json.has("spellOrder")) {
                                boolean spellOrder = json.getBoolean("spellOrder");
                                // Stored in PlatformInfo only when present. Otherwise the earlier
                                // value is kept.
                                PlatformInfo.getInstance().setOrder(spellOrder);
                            }
                            MyDepartment bean = new MyDepartment();
                            JSONObject object = json.getJSONObject("myDepartment");
                            bean.setId(object.getString("id"));
                            bean.setName(object.getString("name"));
                            bean.setCounts(object.getString("counts"));
                            // Marks the own department as the leading entry, unlike the company
                            // entries below.
                            bean.setFirst(true);
                            MyDepartmentBeans.add(bean);

                            JSONArray array = json.getJSONArray("companys");
                            for (int i = 0; i < array.length(); i++) {
                                DepartmentBean departmentBean = new DepartmentBean();
                                // A non-object element makes this cast throw ClassCastException.
                                // The catch does not handle it, but the finally block still calls
                                // complete before the exception propagates.
                                JSONObject objects = (JSONObject) array.get(i);
                                departmentBean.setId(objects.getString("id"));
                                departmentBean.setName(objects.getString("name"));
                                departmentBean.setCounts(objects.getString("counts"));
                                MyDepartmentBeans.add(departmentBean);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // In finally, so this request counts toward the two-call handshake
                            // whether parsing succeeded or not.
                            complete();
                        }


                    }


                    @Override
                    public void onFailer(int code, String message) {
                        // As in the history request, complete runs before the toast.
                        complete();
                        // getActivity is null once the fragment is detached, so the toast is only
                        // made while attached.
                        Context mContext = getActivity();
                        if (mContext != null) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }


                    // Has no @Override and does nothing.
                    public void onUpdateLoadProgressChanged(int percent) {
                    }


                    @Override
                    public void onError(AslpError error) {
                        // Called before the attachment check, so a detached fragment still counts
                        // this request as finished.
                        complete();
                        if (getActivity() == null) {
                            return;
                        }
                        // The toast text is chosen from the cause's exact class name.
                        // ConnectException, a subclass of IOException, therefore reaches its own
                        // branch, and any IOException subclass not named here falls to the final
                        // else.
                        final Throwable mCause = error.getCause();
                        if (mCause != null) {
                            Context mContext = getActivity();
                            final String causeExceptionType = mCause.getClass()
                                    .getName();
                            // A null message becomes "", so the contains checks below cannot
                            // throw.
                            String causeMessage = mCause.getMessage() == null ? "" : mCause.getMessage();
                            if (causeExceptionType.equals("java.io.IOException")) {

                                // The cause message may be null, so an empty message is checked
                                // instead.
                                if (causeMessage.contains("was not verified")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else if (causeExceptionType
                                    .equals("java.net.ConnectException")) {
                                // Checked in order: refused, connect failed, timed out. The first
                                // match wins, and anything else gets the generic network-failure
                                // text.
                                if (causeMessage.contains("Connection refused")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                                } else if (causeMessage.contains("connect failed")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_failconnect), Toast.LENGTH_SHORT).show();
                                } else if (causeMessage.contains("Connection timed out")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else if (causeExceptionType
                                    .equals("java.net.UnknownHostException")) {
                                Toast.makeText(mContext, mContext.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
                            } else if (causeExceptionType
                                    .equals("java.net.SocketTimeoutException")) {
                                // Shares the connect-timeout text with the "Connection timed out"
                                // case above.
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other cause type shows the AslpError's own message.
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Without a cause, the error message is shown directly. Unlike the
                            // branch above, this path has already passed the null-activity check.
                            Context mContext = getActivity();
                            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }


                });

    }


    /**
     * Uses the same body and sid-listener pattern as getSelfInfo but queries history records. Its
     * onStart does nothing, so only the department request's dialog covers the wait.
     */
    private void getRecentContants() {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", PlatformInfo.getInstance().getToken());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        AslpSidUpdateListener listener = new AslpSidUpdateListener() {

            @Override
            public void onUpdate(String sid, String mdmEnable) {
                if (!TextUtils.isEmpty(sid)) {
                    PlatformInfo.getInstance().setToken(sid);

                }
            }
        };
        AslpUtil.setAslpSidUpdateListener(listener);

        AslpUtil.requestAslp(getActivity(), PlatformInfo.getInstance().getDomain(),
                "com.evvalio.apps.entaddress", "aslp://com.evvalio.apps.entaddress/queryHistoryRecords",
                json.toString(), PlatformInfo.getInstance().getToken(), new AslpCallBack() {

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        System.out.println(response);
                        // Replaced before parsing, so even a failed parse leaves a non-null,
                        // possibly partial list, which complete will then show.
                        ContactBeans = new ArrayList<>();
                        try {
                            JSONObject m = new JSONObject(response);
                            JSONObject json = m.getJSONObject("data");
                            // Each contact needs every string key read below, and customInfo is
                            // optional. A missing key stops the loop with the contacts parsed so
                            // far.
                            JSONArray array = json.getJSONArray("contacts");
                            // Walks the array from its end, so the list comes out reversed. For
                            // example, contacts [A, B, C] become C, B, A.
                            for (int i = array.length() - 1; i >= 0; i--) {
                                JSONObject object = (JSONObject) array.get(i);
                                ContactBean bean = new ContactBean();
                                bean.setDepartmentId(object.getString("departmentId"));
                                bean.setDepartmentName(object.getString("departmentName"));
                                bean.setEmail(object.getString("email"));
                                bean.setIsOnline(object.getString("isOnline"));
                                bean.setMobile(object.getString("mobile"));
                                bean.setOfficeTel(object.getString("officeTel"));
                                bean.setPhotoLastModified(object.getString("photoLastModified"));
                                bean.setPositionName(object.getString("positionName"));
                                bean.setPositionNo(object.getString("positionNo"));
                                bean.setPreSpell(object.getString("preSpell"));
                                bean.setUniqueId(object.getString("uniqueId"));
                                bean.setUserId(object.getString("userId"));
                                bean.setUserName(object.getString("userName"));
                                bean.setUserPhoto(object.getString("userPhoto"));
                                if (object.has("customInfo")) {
                                    // The value's text is handed to fastjson's JSON.parseArray,
                                    // which builds the CustomContactItem list.
                                    List<CustomContactItem> customInfo = JSON.parseArray(object.getString("customInfo"),
                                            CustomContactItem.class);
                                    bean.setCustomInfo(customInfo);
                                }
                                // The first pass has i == length - 1, so the flagged bean is the
                                // first one added, C in the example above.
                                if (i == array.length() - 1) {
                                    bean.setFirstBean(true);
                                }
                                ContactBeans.add(bean);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Counts this request in complete whether or not parsing succeeded.
                            complete();
                        }


                    }


                    @Override
                    public void onFailer(int code, String message) {
                        // complete runs before the null-activity check, as in onError.
                        complete();
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }


                    public void onUpdateLoadProgressChanged(int percent) {
                    }


                    @Override
                    public void onError(AslpError error) {
                        // Same cause-to-message mapping as in the department request.
                        complete();
                        if (getActivity() == null) {
                            return;
                        }
                        final Throwable mCause = error.getCause();
                        if (mCause != null) {
                            Context mContext = getActivity();
                            final String causeExceptionType = mCause.getClass()
                                    .getName();
                            String causeMessage = mCause.getMessage() == null ? "" : mCause.getMessage();
                            if (causeExceptionType.equals("java.io.IOException")) {

                                if (causeMessage.contains("was not verified")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_host), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else if (causeExceptionType
                                    .equals("java.net.ConnectException")) {
                                if (causeMessage.contains("Connection refused")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_reconnect), Toast.LENGTH_SHORT).show();
                                } else if (causeMessage.contains("connect failed")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_failconnect), Toast.LENGTH_SHORT).show();
                                } else if (causeMessage.contains("Connection timed out")) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.msg_network_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else if (causeExceptionType
                                    .equals("java.net.UnknownHostException")) {
                                Toast.makeText(mContext, mContext.getString(R.string.msg_exception_unknownhost), Toast.LENGTH_SHORT).show();
                            } else if (causeExceptionType
                                    .equals("java.net.SocketTimeoutException")) {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.msg_exception_connecttimeout), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Context mContext = getActivity();
                            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }


                });

    }

    // Shows the combined list only after both requests have finished
    private synchronized void complete() {
        // On the first call this only sets end. On the second call it dismisses the dialog and
        // shows the departments followed by the contacts. For example, if history finishes first,
        // end becomes true, and when the departments arrive the list is set. end is never reset,
        // so every later call takes this branch. synchronized keeps the check and set of end
        // together if callbacks arrive on different threads.
        if (end) {


            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // If the history request failed or errored, ContactBeans is still null and the adapter
            // keeps its old rows, although the dialog is dismissed.
            if (ContactBeans != null) {
                // A fresh list is built on every call, so setData never receives either field's
                // list itself.
                ArrayList<Object> data = new ArrayList<Object>();
                data.addAll(MyDepartmentBeans);
                data.addAll(ContactBeans);
                contentAdapter.setData(data);
            }

        } else {
            end = true;
        }
    }

    @Override
    public void onResume() {
        // Only forwards to the superclass. Neither request is started again on resume.
        super.onResume();
    }
}
