/*
 * Lists the sub-departments and contacts of one parent department, loaded with a single remote
 * request when the view is first created. The response becomes DepartmentBean and ContactBean
 * rows, which are optionally sorted and handed to the adapter. A side bar jumps the list to a
 * letter. Clicks go to MulSelectActivity, which either opens a child view for a department or adds
 * and removes contacts from the selection. setData must be called before the view is created,
 * because the request reads the parent only then.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.CustomContactItem;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.ui.adapter.SortSelectAdapter;
import com.evvalio.modules.choosepersonmodule.ui.widget.CProgressDialog;
import com.evvalio.modules.choosepersonmodule.ui.widget.SideBar;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildSelectFragment extends Fragment {
	private ListView sortList;
	private SideBar sideBar;
	private TextView dialog;
	private SortSelectAdapter adapter;
	/**
	 * The department whose children are listed; when it is null, no request is made and the list
	 * stays empty.
	 */
	private DepartmentBean ParentBean;
	private View root;
	private CProgressDialog progressDialog;
	public SortSelectAdapter getAdapter() {
		return adapter;
	}
	/**
	 * Registers itself as the activity's current child each time its view is created;
	 * onDestroyView clears that again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MulSelectActivity)getActivity()).setCurChildFragment(this);
		// The inflated root is kept, and init, with its request, runs only once. When the view is
		// created again the same list comes back without a reload, but the root must first leave
		// its old parent, because a View can have only one parent.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_child1, null);
			init();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}

		return root;
	}
	private void init() {
		sortList = (ListView) root.findViewById(R.id.list_child);
		sideBar = (SideBar) root.findViewById(R.id.sidrbar);
		dialog = (TextView) root.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		adapter = new SortSelectAdapter(getActivity());
		sortList.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortList.setSelection(position);
				}

			}
		});
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object object = adapter.getItem(position);
		     	// A department row opens a child level. A contact row goes one of two ways. In
		     	// multi-select mode, users in the disabled-selection map are ignored, and the
		     	// others are toggled by userId against the activity's selection map. In single
		     	// mode, the contact is added directly with neither check.
		     	if (object instanceof DepartmentBean) {
		     		((MulSelectActivity)getActivity()).addChild(ChildSelectFragment.this, (DepartmentBean)object);
				} else {
					ContactBean bean = (ContactBean)object;
					boolean isSingle = ((MulSelectActivity) getActivity()).isSingle();
					if (!isSingle){
						HashMap<String,String> ids = ((MulSelectActivity) getActivity()).getDisSelectBeanMap();
						if (!ids.containsKey(bean.getUserId())){
							Map<String, ContactBean> contactBeanMap = ((MulSelectActivity) getActivity()).getContactBeanMap();
							if (contactBeanMap.containsKey(bean.getUserId())){
								((MulSelectActivity) getActivity()).removeSelectBean(bean);
								// Redraws the rows so that the changed selection state shows.
								adapter.notifyDataSetChanged();
							} else {
								((MulSelectActivity) getActivity()).addSelectBean(bean);
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						((MulSelectActivity) getActivity()).addSelectBean(bean);
					}
				}
			}
		});
		getchildData();
	}
	public void setData(DepartmentBean bean){
		ParentBean = bean;
	}
	/**
	 * Orders departments before contacts. Among contacts, an empty or null preSpell comes first,
	 * and the rest are compared by first character with case-sensitive compareTo. isRhsEmple is
	 * set from lhs and isLhsEmple from rhs, so an empty lhs gives -1. For example, "wang" against
	 * "Li" compares "w" (119) with "L" (76), giving 43, so "Li" sorts first and lowercase initials
	 * fall after uppercase. Two departments compare equal, and Collections.sort is stable, so the
	 * server's department order is kept.
	 */
	public static Comparator<Object> comparator = new Comparator<Object>() {

		@Override
		public int compare(Object lhs, Object rhs) {
		boolean isRhsEmple = false;
		boolean isLhsEmple = false;
			int result = 0;
			if (lhs instanceof DepartmentBean && !(rhs instanceof DepartmentBean)) {
				result = -1;
			} else if (rhs instanceof DepartmentBean && !(lhs instanceof  DepartmentBean)) {
				result = 1;
			} else if (rhs instanceof ContactBean && lhs instanceof ContactBean) {
				if (((ContactBean) lhs).getPreSpell() ==null || ((ContactBean) lhs).getPreSpell().length() < 1) isRhsEmple = true;
				if (((ContactBean) rhs).getPreSpell() ==null || ((ContactBean) rhs).getPreSpell().length() <1) isLhsEmple = true;
				if (isRhsEmple || isLhsEmple) {
					if (isRhsEmple == isLhsEmple){
						result = 0;
					} else if (isRhsEmple) {
						result = -1;
					} else { result = 1;}
				} else {
					result = ((ContactBean) lhs).getPreSpell().substring(0,1).compareTo(((ContactBean) rhs).getPreSpell().substring(0,1));
				}
			}
			return result;
		}
	};
	/**
	 * Sorts in place only when the platform ordering flag is on; otherwise the server order is
	 * kept.
	 */
	public static void sortData(ArrayList<Object> data){
		if(PlatformInfo.getInstance().isOrder()){
			Collections.sort(data, comparator);
		}
	}
	public void setBarVisibility(int Visibility){
		// Does nothing if it is called before init has found the side bar.
		if (sideBar!=null){
			sideBar.setVisibility(Visibility);
		}
	}
	private void getchildData() {
		if (ParentBean != null) {
			// The body carries the session token and the parent's id. If either put fails, the
			// error is only printed, and the request is still sent with whatever was added.
			JSONObject json = new JSONObject();
			try {
				json.put("sid", PlatformInfo.getInstance().getToken());
				json.put("orgId", ParentBean.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When the server issues a new non-empty sid, it is stored in PlatformInfo so that
			// later requests use it.
			AslpSidUpdateListener listener = new AslpSidUpdateListener() {

				@Override
				public void onUpdate(String sid, String mdmEnable) {
					if(!TextUtils.isEmpty(sid)){
						PlatformInfo.getInstance().setToken(sid);
					}

				}
			};
			AslpUtil.setAslpSidUpdateListener(listener );
			AslpUtil.requestAslp(
					getActivity(),
					PlatformInfo.getInstance().getDomain(),
					"com.evvalio.apps.entaddress",
					"aslp://com.evvalio.apps.entaddress/querySubDepartmentAndContacts",
					json.toString(), PlatformInfo.getInstance().getToken(),
					new AslpCallBack() {
						@Override
						public void onUpdateLoadProgressChanged(int i) {
						}

						@Override
						public void onSuccess(String result) {
							// Departments are read before contacts, so departments come first even
							// when unsorted. getString throws for any missing key, which abandons
							// the whole parse and leaves the adapter's previous data in place.
							ArrayList<Object> beans = new ArrayList<Object>();
							try {
								JSONObject json = new JSONObject(result)
										.getJSONObject("data");
								JSONArray array2 = json
										.getJSONArray("departments");
								for (int i = 0; i < array2.length(); i++) {
									JSONObject object = array2.getJSONObject(i);
									DepartmentBean bean = new DepartmentBean();
									bean.setId(object.getString("id"));
									bean.setName(object.getString("name"));
									bean.setCounts(object.getString("counts"));
									beans.add(bean);
								}
								JSONArray array = json.getJSONArray("contacts");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = (JSONObject) array
											.get(i);
									ContactBean bean = new ContactBean();
									bean.setDepartmentId(object
											.getString("departmentId"));
									bean.setDepartmentName(object
											.getString("departmentName"));
									bean.setEmail(object.getString("email"));
									bean.setIsOnline(object
											.getString("isOnline"));
									bean.setMobile(object.getString("mobile"));
									bean.setOfficeTel(object
											.getString("officeTel"));
									bean.setPhotoLastModified(object
											.getString("photoLastModified"));
									bean.setPositionName(object
											.getString("positionName"));
									bean.setPositionNo(object
											.getString("positionNo"));
									bean.setPreSpell(object
											.getString("preSpell"));
									bean.setUniqueId(object
											.getString("uniqueId"));
									if (object.has("userId")) {
										bean.setUserId(object.getString("userId"));
									}
									// If both keys are present, "user" overwrites the value taken
									// from "userId".
									if (object.has("user")) {
										bean.setUserId(object.getString("user"));
									}
									bean.setUserName(object
											.getString("userName"));
									bean.setUserPhoto(object
											.getString("userPhoto"));
									if (object.has("customInfo")) {
										// customInfo is a JSON array string, parsed with fastjson
										// into CustomContactItem objects.
										bean.setCustomInfo(JSON.parseArray(object.getString("customInfo"), CustomContactItem.class));
									}
									beans.add(bean);
								}
								sortData(beans);
								adapter.setData(beans);
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Relies on onStart having created progressDialog first; the
								// dialog is dismissed whether or not parsing succeeded.
								progressDialog.dismiss();
							}
						}

						@Override
						public void onStart() {
							// The loading text is read from the application context; this needs
							// the fragment to still be attached when the request starts.
							progressDialog = CProgressDialog.show(
									getActivity(),getActivity().getApplicationContext().getString(R.string.contact_loading_text), false);
						}

						@Override
						public void onFailer(int code, String msg) {
							// The server's message is shown as it is, and only while the fragment
							// is still attached.
							progressDialog.dismiss();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(AslpError error) {
							progressDialog.dismiss();
							Throwable cause = error.getCause();
							// If the fragment has detached, getActivity() returns null and no
							// message is shown.
							Context context = getActivity();
							if (context == null) {
								return;
							}
							// Maps exception class and message to text as CallBackWithProgress2
							// does; unmatched classes, or a missing cause, show error.getMessage()
							// instead of a generic resource string.
							if (cause != null) {
								String className = cause.getClass().getName();
								String causeMessage = cause.getMessage() == null ? "" : cause.getMessage();
								if (className.equals("java.io.IOException")) {
									if (causeMessage.contains("was not verified")) {
										Toast.makeText(
												context,
												context.getString(R.string.msg_exception_host),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												context,
												context.getString(R.string.msg_network_fail),
												Toast.LENGTH_SHORT).show();
									}
								} else if (className
										.equals("java.net.ConnectException")) {
									if (causeMessage.contains("Connection refused")) {
										Toast.makeText(
												context,
												context.getString(R.string.msg_exception_reconnect),
												Toast.LENGTH_SHORT).show();
									} else if (causeMessage.contains("connect failed")) {
										Toast.makeText(
												context,
												context.getString(R.string.msg_exception_failconnect),
												Toast.LENGTH_SHORT).show();
									} else if (causeMessage.contains("Connection timed out")) {
										Toast.makeText(
												context,
												context.getString(R.string.msg_exception_connecttimeout),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												context,
												context.getString(R.string.msg_network_fail),
												Toast.LENGTH_SHORT).show();
									}
								} else if (className
										.equals("java.net.UnknownHostException")) {
									Toast.makeText(
											context,
											context.getString(R.string.msg_exception_unknownhost),
											Toast.LENGTH_SHORT).show();
								} else if (className
										.equals("java.net.SocketTimeoutException")) {
									Toast.makeText(
											context,
											context.getString(R.string.msg_exception_connecttimeout),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											error.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context,
										error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancelled() {
						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the activity's current-child reference that onCreateView set.
		super.onDestroyView();
		((MulSelectActivity)getActivity()).setCurChildFragment(null);
	}
}
