/*
 * Shows every group member passed in under the "beans" extra as a sorted list with a letter side
 * bar, and opens a contact's detail screen when a row is tapped. onCreate sets the toolbar title
 * first, because initData later appends the member count to it. It then calls initViews to create
 * the adapter, initData to copy the contacts or close the screen, and configViews to sort the
 * contacts and hand them to the adapter.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.SortAdapter;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.SideBar;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.DepartmentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 显示所有群成员界面
 */
public class GroupMemberListActivity extends BaseActivity{

	private Context mContext;
	private ArrayList<Object> beans; //显示的数据
	private SortAdapter adapter;
	private CProgressDialog progressDialog;
	private ListView sortList;
	private SideBar sideBar;
	private TextView dialog;
	private TextView countText;
	private Toolbar toolbar;
	private TextView titleText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		mContext = this;
		ActionBar actionBar = setUpToolBar();
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back1);
		actionBar.setTitle("");
		titleText = (TextView)findViewById(R.id.common_title);
		titleText.setText(mContext.getString(R.string.all_group_member));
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
		adapter = new SortAdapter(this);
		sortList.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Scrolls to the first row for the touched letter; -1 means no row starts with
				// that letter, so the list stays put.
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
				// The cast holds because initData fills the list only with ContactBeans.
				ContactBean bean = (ContactBean) object;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ContactActivity.class);
				// The tapped contact is passed whole to the detail screen under the "ContactBean"
				// key.
				intent.putExtra("ContactBean", bean);
				startActivity(intent);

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
			// The title shows the count after the label; with 12 members it reads the all-members
			// string followed by "(12)".
			titleText.setText(mContext.getString(R.string.all_group_member) + "(" + beans.size() + ")");
		}else{
			finish();
		}
	}

	/**
	 * DepartmentBean items sort before all others, and two ContactBeans compare by the first
	 * character of preSpell only. For example, "zhao" vs "chen" compares "z" with "c", which is
	 * positive, so chen comes first. Any other pair counts as equal.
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
					// A contact with no preSpell or an empty one sorts before a contact that has
					// one.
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
		// Collections.sort is stable, so contacts that compare equal keep the order they arrived
		// in.
		Collections.sort(beans, comparator);
	}


}
