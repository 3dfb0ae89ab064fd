/*
 * Builds one list that mixes a public-service row, a group row, the user's departments and
 * companies, and recent contacts, and opens a different screen depending on the kind of row
 * tapped. init runs once, on the first inflation of the view. It wires the list, shows cached data
 * through complete(), and then starts remote requests. Each request callback posts complete() back
 * through handler, and complete() rebuilds the whole list from AwsClient's cache methods and
 * PortalEnv. Group and public-service counts are also patched into the existing rows, followed by
 * an adapter refresh. An EventBus string event asks for the recent users again.
 */
package com.evvalio.byod.portal.modelkit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.ContentAdapter;
import com.evvalio.byod.portal.modelkit.common.http.BackGroundAslpCallBack1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modelkit.contact.ContactChildActivity;
import com.evvalio.byod.portal.modelkit.message.GroupListActivity;
import com.evvalio.byod.portal.modelkit.message.PublicServiceListActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.Company;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupBean;
import com.evvalio.byod.portal.modellib.model.MyDepartment;
import com.evvalio.byod.portal.modellib.model.PublicServiceBean;
import com.evvalio.byod.portal.util.PortalEnv;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.PublicServiceProfileList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {

	/**
	 * Kept across onCreateView calls so the list and adapter survive view re-creation, and isInit
	 * stops init from running a second time.
	 */
	private View root;
	private CProgressDialog progressDialog=null;
	boolean isInit = false;
	
	ContentAdapter contentAdapter;

	private ListView selfListView;
	
	private ArrayList<ContactBean> ContactBeans;
	private ArrayList<Object> MyDepartmentBeans =new ArrayList<Object>();
	
	Handler handler;
	private ArrayList<Object> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_home, null);
			if (!isInit)  init();
		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before being returned again; adding it again while attached would throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) root.getParent();
	        if (parent != null) {
	            parent.removeView(root);
	        }
		}
		// onCreateView can run many times for one fragment instance, while unregister happens only
		// in onDestroy, and EventBus throws if the same subscriber registers twice.
		if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
		return root;
	}
	
	@Override  
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
	    // When this callback runs, every item already in the menu is removed, so this page shows
	    // no options.
	    menu.clear(); 
	    super.onCreateOptionsMenu(menu, inflater);  
	}
	
	private void init() {
		// Created here on the thread running onCreateView, so every Runnable posted from the
		// network callbacks runs on that thread and can touch the adapter.
		handler=new Handler();
		selfListView=(ListView) root.findViewById(R.id.list_company_department);
		contentAdapter=new ContentAdapter(getActivity());
		selfListView.setAdapter(contentAdapter);
		selfListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's class picks the target screen. Department and contact rows pass the
				// bean as an extra, group and public-service rows open their list screens without
				// extras, and rows of any other class do nothing.
				Object bean=contentAdapter.getItem(position);
				if(bean instanceof DepartmentBean){
					Intent intent =new Intent();
					intent.setClass(getActivity(), ContactChildActivity.class);
					intent.putExtra("DepartmentBean", (DepartmentBean)bean);
				    getActivity().startActivity(intent);
				}else if(bean instanceof ContactBean){
					Intent intent =new Intent();
					intent.setClass(getActivity(), ContactActivity.class);
					intent.putExtra("ContactBean", (ContactBean)bean);
				    getActivity().startActivity(intent);
				}else if(bean instanceof GroupBean){
					Intent intent =new Intent();
					intent.setClass(getActivity(), GroupListActivity.class);
				    startActivity(intent);
				}else if(bean instanceof PublicServiceBean){
					Intent intent =new Intent();
					intent.setClass(getActivity(), PublicServiceListActivity.class);
				    startActivity(intent);
				}
			}
		});
		// Calling complete() before any request shows whatever is already cached, so the list is
		// filled before the network answers.
		complete();
		getSelfInfo();
		getRecentContants();
		isInit=true;
	}
	
	private void getSelfInfo(){
		AwsClient.ResultCallback<List<Company>> companyResultCallback=new AwsClient.ResultCallback<List<Company>>() {

			@Override
			public void onSuccess(List<Company> companys) {
				// These companies are appended to the list filled by the department callback, but
				// complete() clears MyDepartmentBeans and refills it from the caches.
				MyDepartmentBeans.addAll(companys);
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}

			@Override
			public void onError(AslpError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}
		
		};
		
		AwsClient.ResultCallback<List<MyDepartment>> myDeptResultCallback=new AwsClient.ResultCallback<List<MyDepartment>>() {

			@Override
			public void onSuccess(List<MyDepartment> myDepartments) {
				// Clearing first keeps departments from a previous call from being listed twice.
				MyDepartmentBeans.clear();
				if (myDepartments != null) {
					MyDepartmentBeans.addAll(myDepartments);
				}
				// The company request starts only after departments succeed. If the department
				// request fails, only complete() runs and no company request is made.
				AwsClient.getCompanys(companyResultCallback);
			}

			@Override
			public void onError(AslpError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}
		
		};
		AwsClient.getMyDepartments(myDeptResultCallback);
	}

	/**
	 * Asks only for the latest users, without the public-service and group queries that
	 * getRecentContants also starts.
	 */
	private void refrushLastUsers() {
		AwsClient.ResultCallback<List<ContactBean>> recentResultCallback=new AwsClient.ResultCallback<List<ContactBean>>() {
			@Override
			public void onSuccess(List<ContactBean> users) {
				if (ContactBeans == null) {
					ContactBeans = new ArrayList<>();
				} else {
					ContactBeans.clear();
				}
				ContactBeans.addAll(users);
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}

			@Override
			public void onError(AslpError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}
		};
		
		AwsClient.getLatestUsers(recentResultCallback);
	}
	
	/**
	 * ASYNC mode delivers the event on a background thread, so the refresh is posted to handler to
	 * run on the handler's thread. getAction must not be null, or equals throws.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageStringEvent(MessageStringEvent event){
		if(event.getAction().equals("com.evvalio.byod.portal.contact.last")){
			handler.post(new Runnable() {
				@Override
				public void run() {
					refrushLastUsers();
				}
			});
		}
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The subscription is removed here rather than in onDestroyView, so events still arrive
		// while the view is detached but the fragment is alive.
		EventBus.getDefault().unregister(this);
	}
	

	private void getRecentContants() {
		// The counts for the public-service and group rows are requested alongside the recent
		// users; each request is started only when its feature is enabled in PortalEnv.
		getPublicService();
		queryMyGroup();
		AwsClient.ResultCallback<List<ContactBean>> recentResultCallback=new AwsClient.ResultCallback<List<ContactBean>>() {
			@Override
			public void onSuccess(List<ContactBean> users) {
				if (ContactBeans == null) {
					ContactBeans = new ArrayList<>();
				} else {
					ContactBeans.clear();
				}
				ContactBeans.addAll(users);
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}

			@Override
			public void onError(AslpError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						complete();
					}
				});
			}
		};
		AwsClient.getLatestUsers(recentResultCallback);
	}
	
	
	/**
	 * Builds a new list each time, in a fixed order: public service, then group, then departments,
	 * companies and contacts. For example, with both features enabled the public-service row is
	 * index 0 and the group row is index 1. With only the group feature enabled, the group row is
	 * index 0. This is why the count updates check only indexes 0 and 1.
	 */
	private synchronized void complete(){
		data=new ArrayList<>();
		if(PortalEnv.getInstance().isShowPublicService()){
			PublicServiceBean psBean=new PublicServiceBean();
			psBean.setCount(PortalEnv.getInstance().getPublicCount());
			data.add(psBean);
		}
		if(!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())){
			GroupBean groupBean=new GroupBean();
			groupBean.setGroupCount(PortalEnv.getInstance().getGroupCount());
			data.add(groupBean);
		}
		// The lists are rebuilt from AwsClient's cache methods, not from the lists the callbacks
		// received.
		List<MyDepartment> myDepartments=AwsClient.getMyDepartmentsFromCache();
		MyDepartmentBeans.clear();
		if (myDepartments != null) {
			MyDepartmentBeans.addAll(myDepartments);
		}
		List<Company> companys=AwsClient.getCompanysFromCache();
		MyDepartmentBeans.addAll(companys);
		List<ContactBean> users=AwsClient.getLatestUsersFromCache();
		if (ContactBeans == null) {
			ContactBeans = new ArrayList<>();
		} else {
			ContactBeans.clear();
		}
		ContactBeans.addAll(users);
		data.addAll(MyDepartmentBeans);
		data.addAll(ContactBeans);
		
		// setData runs later on the handler's thread and reads the field at that moment, so it
		// receives the list from the most recent complete().
		handler.post(new Runnable() {
			@Override
			public void run() {
				contentAdapter.setData(data);
			}
		});
	}
	@Override
	public void onResume()
	{
		// The group count may change while the page is hidden, so the group row's count is copied
		// again from PortalEnv, at whichever of the first two positions the row sits.
		if(data!=null&&data.size()>0){
			if(data.get(0) instanceof GroupBean){
				((GroupBean)data.get(0)).setGroupCount(PortalEnv.getInstance().getGroupCount());
				contentAdapter.notifyDataSetChanged();
			}
			if(data.size()>1&&data.get(1) instanceof GroupBean){
				((GroupBean)data.get(1)).setGroupCount(PortalEnv.getInstance().getGroupCount());
				contentAdapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	};
	
	/**
	 * Runs only when an IM app key is configured, matching the condition under which complete()
	 * adds a group row.
	 */
	public void queryMyGroup(){
		if(!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())){
			AslpCallBack cBack=new BackGroundAslpCallBack1(getActivity()){
				@Override
				public void onSuccess(String jsonResult) {
					// The size of data.list becomes the group count. If data or list is absent,
					// PortalEnv keeps its previous count. Example: a list of 3 entries sets the
					// count to 3, and the group row at index 0 or 1 is updated.
					JSONObject result=JSONObject.parseObject(jsonResult).getJSONObject("data");
					if(result!=null){
						JSONArray array=result.getJSONArray("list");
						if(array!=null)PortalEnv.getInstance().setGroupCount(array.size());
						if(data!=null&&data.size()>0){
							if(data.get(0) instanceof GroupBean){
								((GroupBean)data.get(0)).setGroupCount(PortalEnv.getInstance().getGroupCount());
								contentAdapter.notifyDataSetChanged();
							}else if(data.get(1) instanceof GroupBean){
								((GroupBean)data.get(1)).setGroupCount(PortalEnv.getInstance().getGroupCount());
								contentAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			};
			RequestHelper.queryMyGroup(cBack);
		}
	}

	public void getPublicService(){
		// Runs only when the public-service row is enabled, the same condition complete() uses to
		// add that row.
		if(PortalEnv.getInstance().isShowPublicService()){
			AslpCallBack cBack=new BackGroundAslpCallBack1(getActivity()){
				@Override
				public void onSuccess(String jsonResult) {
					JSONObject result=JSONObject.parseObject(jsonResult).getJSONObject("data");
					if(result!=null){
						result.getJSONArray("psList");
						// The public-service row's count is rewritten from
						// PortalEnv.getPublicCount(), the value refrushPublicServiceCount stores.
						if(data!=null&&data.size()>0){
							if(data.get(0) instanceof PublicServiceBean){
								((PublicServiceBean)data.get(0)).setCount(PortalEnv.getInstance().getPublicCount());
								contentAdapter.notifyDataSetChanged();
							}else if(data.get(1) instanceof PublicServiceBean){
								((PublicServiceBean)data.get(1)).setCount(PortalEnv.getInstance().getPublicCount());
								contentAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			};
			RequestHelper.getPublicService(MyApplication.getInstance(),cBack);
		}
	}
	
	public void refrushPublicServiceCount(){
        // Stores the number of public-service profiles returned by the IM client in PortalEnv, or
        // 0 when the list is null. Errors are ignored, so the stored count keeps its previous
        // value.
        RongIM.getInstance().getPublicServiceList(new RongIMClient.ResultCallback<PublicServiceProfileList>() {
            @Override
            public void onSuccess(PublicServiceProfileList publicServiceProfileList) {
                ArrayList<PublicServiceProfile> mList;
                mList= publicServiceProfileList.getPublicServiceData();
                if(mList!=null)PortalEnv.getInstance().setPublicCount(mList.size());
                else PortalEnv.getInstance().setPublicCount(0);
                // Only the adapter is notified here; the PublicServiceBean in data keeps its old
                // count until complete() or getPublicService copies the new value in.
                contentAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
	
}
