/*
 * Lets the user pick group members to remove from the contacts passed in under the "beans" extra,
 * and hands the picks back as the activity result. onCreate builds the toolbar and then calls
 * initViews, initData and configViews in that order: initViews creates the adapter and count text
 * that the later steps use, initData may close the screen, and configViews sorts and shows the
 * list. Tapping a row toggles that contact between selected and unselected. addSelectBean and
 * removeSelectBean keep removeMaps and removeBeans in step by user id, and refresh the count, the
 * OK button and the list each time.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.SortSelectChildAdapter1;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;
import com.evvalio.modules.choosepersonmodule.ui.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 删除群成员界面
 */
public class GroupMemberDelActivity extends  BaseActivity {

	private Context mContext;
	private ArrayList<Object> beans; //显示的数据
	private SortSelectChildAdapter1 adapter;
	private CProgressDialog progressDialog;
	private ListView sortList;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Selected contacts in the order they were picked; this is the list returned when OK is
	 * pressed.
	 */
	private ArrayList<ContactBean> removeBeans; //删除的数据
	/**
	 * The same selection keyed by user id; the row click checks it to decide whether a tap adds or
	 * removes.
	 */
	private Map<String,ContactBean> removeMaps; //删除的数据
	private Button okButton;
	private TextView countText;
	private Toolbar toolbar;
	private TextView titleText;


	public Map<String, ContactBean> getRemoveMaps() {
		return removeMaps;
	}

	/**
	 * Replaces the list only; removeMaps is left as it was.
	 */
	public void setRemoveBeans(ArrayList<ContactBean> removeBeans) {
		this.removeBeans = removeBeans;
	}

	/**
	 * Drops every list entry whose user id matches, not only the same object, so a different
	 * instance with the same id is still removed. The count then follows the new size, and the OK
	 * button is disabled at zero.
	 */
	public void removeSelectBean(ContactBean bean){
		removeMaps.remove(bean.getUserId());
		Iterator<ContactBean> iterator = removeBeans.iterator();
		while (iterator.hasNext()){
			ContactBean tempBean = iterator.next();
			if (tempBean.getUserId().equals(bean.getUserId())){
				iterator.remove();
			}
		}
		countText.setText("" + removeBeans.size());
		if(removeBeans.size() > 0){
			okButton.setEnabled(true);
		}else{
			okButton.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Any earlier entry with the same user id is removed before appending, so each user appears at
	 * most once; adding user u1 twice leaves size 1, with u1 at the end.
	 */
	public void addSelectBean(ContactBean bean){
		removeMaps.put(bean.getUserId() , bean);
		Iterator<ContactBean> iterator = removeBeans.iterator();
		while (iterator.hasNext()){
			ContactBean tempBean = iterator.next();
			if (tempBean.getUserId().equals(bean.getUserId())){
				iterator.remove();
			}
		}
		removeBeans.add(bean);
		countText.setText("" + removeBeans.size());
		if(removeBeans.size() > 0){
			okButton.setEnabled(true);
		}else{
			okButton.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_del_group_member);
		mContext = this;
		// Created before initViews, which reads removeBeans.size() for the initial count.
		removeBeans = new ArrayList<>();
		removeMaps = new HashMap<>();
		ActionBar actionBar = setUpToolBar();
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back1);
		actionBar.setTitle("");
		titleText = (TextView)findViewById(R.id.common_title);
		titleText.setText(mContext.getString(R.string.del_group_member));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initViews();
		initData();
		configViews();
	}

	private void initViews() {
		sortList = (ListView) findViewById(R.id.list_child);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		adapter = new SortSelectChildAdapter1(this);
		sortList.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row for the touched letter; -1 means no row starts with it,
				// so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortList.setSelection(position);
				}
			}
		});
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = adapter.getItem(position);
				ContactBean bean = (ContactBean) object;
				// Taps on the logged-in user's own row are ignored, so users can never select
				// themselves for removal.
				if(!bean.getUserId().equals(PortalEnv.getInstance().getUser().getUid())){
					if(removeMaps.containsKey(bean.getUserId())){
						removeSelectBean(bean);
					}else{
						addSelectBean(bean);
					}
				}
			}
		});

		okButton = (Button)findViewById(R.id.ok_button);
		countText = (TextView)findViewById(R.id.count);
		countText.setText("" +  removeBeans.size());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends the selection back under the same "beans" key the screen was started with.
				intent.putParcelableArrayListExtra("beans", removeBeans);
				setResult(RESULT_OK , intent);
				finish();
			}
		});
	}

	private void initData(){
		Intent intent = getIntent();
		// Without the extra the screen closes and beans stays null, which configViews checks
		// before sorting.
		if(intent.hasExtra("beans")){
			// The contacts are copied into an Object list because comparator and sortData take
			// ArrayList<Object>.
			beans = new ArrayList<>();
			ArrayList<ContactBean> data = intent.getParcelableArrayListExtra("beans");
			Iterator iterator = data.iterator();
			while (iterator.hasNext()){
				beans.add((ContactBean)iterator.next());
			}
		}else{
			finish();
		}
	}

	/**
	 * DepartmentBean items sort before all others, and two ContactBeans compare by the first
	 * character of preSpell only. For example, "li" vs "wang" compares "l" with "w", which is
	 * negative, so li comes first. Any other pair counts as equal.
	 */
	public static Comparator<Object> comparator = new Comparator<Object>() {
		@Override
		public int compare(Object lhs, Object rhs) {
			int ret = -1;
			// 部门排在前面
			if (lhs instanceof DepartmentBean && (!(rhs instanceof DepartmentBean))) {
				ret = -1;
			} else if (rhs instanceof DepartmentBean && (!(lhs instanceof DepartmentBean))) {
				ret = 1;
			} else if (rhs instanceof ContactBean && lhs instanceof ContactBean) {
				boolean isNullA = false; //lhs是否为空
				boolean isNullB = false; //rhs是否为空
				if (((ContactBean) lhs).getPreSpell() == null || ((ContactBean) lhs).getPreSpell().length() < 1) {
					isNullA = true;
				}
				if (((ContactBean) rhs).getPreSpell() == null || ((ContactBean) rhs).getPreSpell().length() < 1) {
					isNullB = true;
				}
				if (!isNullA && !isNullB) {
					String a = ((ContactBean) lhs).getPreSpell().substring(0, 1);
					String b = ((ContactBean) rhs).getPreSpell().substring(0, 1);
					ret = a.compareTo(b);
				} else if (isNullA == isNullB) {
					ret = 0;
				} else {
					// A contact with no preSpell sorts before one that has it.
					ret = isNullA ? -1 : 1;
				}
			} else {
				ret = 0;
			}
			return ret;
		}
	};

	private void configViews() {
		// 没有传入数据时界面已关闭
		if (beans == null) {
			return;
		}
		sortData(beans);
		adapter.setData(beans);
	}

	public static void sortData(ArrayList<Object> beans){
		Collections.sort(beans, comparator);
	}
}
