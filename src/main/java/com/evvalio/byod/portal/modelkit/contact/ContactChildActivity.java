/*
 * Shows one department level of the contact directory as a stack of ChildFragment pages in a
 * single container, with a tab strip mirroring that stack. Opening a sub-department pushes a
 * fragment onto the back stack and adds a tab. Back, the toolbar icon or a tab click pops levels,
 * and a back stack listener drops the matching tabs and resets the title. A keyword search fills a
 * separate alphabetised result list that temporarily replaces the fragment container.
 */
package com.evvalio.byod.portal.modelkit.contact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.NavBarAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.SortAdapter;
import com.evvalio.byod.portal.modelkit.fragment.ChildFragment;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.CHorizontalView;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.SideBar;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.NavBarBean;
import com.evvalio.byod.portal.modellib.model.NavBarOnDeleteListener;
import com.evvalio.byod.portal.modellib.model.SearchDeptUsers;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.util.ArrayList;

public class ContactChildActivity extends BaseActivity implements NavBarOnDeleteListener {

	/**
	 * Tab strip; the first tab is a fixed home title and each later tab is one department level,
	 * so its item count is always one more than the number of department pages pushed.
	 */
	CHorizontalView navBar;

	private NavBarAdapter adapter;

	private ListView searchList;

	/**
	 * Created on the activity's thread, so posting to it moves search results onto the UI thread.
	 */
	Handler handler = new Handler();

	private TextView searchText;

	private EditText editText;

	private DepartmentBean tranDepartmentBean;

	private CProgressDialog progressDialog;

	private Toolbar toolbar;

	/**
	 * Back stack depth seen at the last change, compared with the new depth to count how many
	 * levels were popped.
	 */
	private int stackCount;

	private TextView titleText;

	private TextView closeText;

	/**
	 * Set from outside; the keyboard layout listener uses it to toggle the current page's bar.
	 */
	private ChildFragment mCurChildFragment;

	public ChildFragment getCurChildFragment() {
		return mCurChildFragment;
	}

	public void setCurChildFragment(ChildFragment curChildFragment) {
		this.mCurChildFragment = curChildFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screens smaller than large (small and normal) are locked to portrait; large and xlarge
		// tablets may rotate.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// 强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_child);

		ActionBar bar = setUpToolBar();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back1);

		bar.setTitle("");
		titleText = (TextView) findViewById(R.id.common_title);
		closeText = (TextView) findViewById(R.id.close_text);
		closeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a BACK key press to this screen, so the navigation icon goes through the
				// same onKeyDown and back stack handling as the hardware key.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

		Intent intent = getIntent();
		// The starting department is required; without it the screen closes before init builds any
		// views.
		if (intent.hasExtra("DepartmentBean")) {
			tranDepartmentBean = intent.getParcelableExtra("DepartmentBean");
		} else {
			finish();
			return;
		}
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		final FragmentManager fm = getSupportFragmentManager();
		// 搜索按钮监听
		searchText = (TextView) findViewById(R.id.serchText);
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactChildActivity.this, ContactSearchActivity.class);
				startActivity(intent);
			}
		});

		// 搜索图标监听
		editText = (EditText) findViewById(R.id.serchEdit);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				// Returning true consumes the key so the IME does not also act on it; other editor
				// actions return false and keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH // 按下的是回车键，也会布尔也会为真
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 查询
					search(v.getText().toString());
					isSearch = true;
					//强制隐藏键盘 ,
					InputMethodManager im = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}

				return isSearch;
			}

		});

		
		// 搜索结果
		View searchView = findViewById(R.id.list_search);
		searchList = (ListView) searchView.findViewById(R.id.list_child);
		final SortAdapter searchAdapter = new SortAdapter(this);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Search results mix contacts and departments in one list, so the item type picks
				// the action.
				final Object object = searchAdapter.getItem(position);
				if (object instanceof ContactBean) {
					// 打开联系人详情页面
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ContactActivity.class);
					intent.putExtra("ContactBean", (Parcelable) object);
					startActivity(intent);
				} else if (object instanceof DepartmentBean) {
					// 回退到第一个fragment
					if (fm.getBackStackEntryCount() == 0) {
						// At depth zero the root page is the only attached fragment and it is
						// tagged "0", so the chosen department is pushed directly on top of it.
						addChild(fm.findFragmentByTag("0"), (DepartmentBean) object);
						hideSearchView();
					} else {
						// popBackStack is asynchronous, so the push waits for a one-shot listener
						// that fires once the stack reaches zero and then unregisters itself. The
						// loop queues one pop per entry; with three levels pushed, three pops are
						// queued.
						fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
							@Override
							public void onBackStackChanged() {
								if (fm.getBackStackEntryCount() == 0) {
									addChild(fm.findFragmentByTag("0"), (DepartmentBean) object);
									hideSearchView();
									fm.removeOnBackStackChangedListener(this);
								}
							}
						});
						for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
							fm.popBackStack();
						}
					}
				}

			}
		});
		navBar = (CHorizontalView) findViewById(R.id.navBar);
		navBar.setVisibility(View.GONE);

		adapter = new NavBarAdapter(this);
		ArrayList<NavBarBean> datas = new ArrayList<NavBarBean>();
		adapter.setData(datas);
		navBar.setAdapter(adapter);

		stackCount = fm.getBackStackEntryCount();
		//添加fragment回退监听 ，当fragment退出删除指定navBarItem
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// A shrinking stack means levels were popped, so one tab per popped level is dropped
				// to keep the tabs in step. Pushes add their tab in addChild instead.
				if (stackCount > fm.getBackStackEntryCount()) {
					// Example: stackCount 3 and new depth 1 gives two iterations, removing the
					// last two tabs.
					for (int i = stackCount - fm.getBackStackEntryCount(); i > 0; i--) {
						adapter.removeItem(adapter.getCount() - 1);
					}
					if (adapter.getCount() - 1 >= 0) {
						NavBarBean bean = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
						titleText.setText(bean.getTitle());
					}
				}
				stackCount = fm.getBackStackEntryCount();
				// At depth zero only the root page shows and the title keeps its last value; any
				// deeper level shows the strip and takes the title from the last tab.
				if (stackCount != 0) {
					navBar.setVisibility(View.VISIBLE);
					NavBarBean bean = (NavBarBean) adapter.getItem(adapter.getCount() - 1);
					titleText.setText(bean.getTitle());
				}

			}
		});
		addChild(null, tranDepartmentBean);

		navBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				if (postion != adapter.getCount() && searchList.getVisibility() == View.VISIBLE) {
					hideSearchView();
				}
				// Position 0 is the home tab, which leaves the screen. Otherwise pops run until
				// only the clicked tab is last: with four tabs and position 1, i goes 4 then 3, so
				// two levels are popped.
				if (postion == 0) {
					finish();
				} else {
					NavBarAdapter adapter = (NavBarAdapter) parent.getAdapter();
					for (int i = adapter.getCount(); i > postion + 1; i--) {
						fm.popBackStack();
					}
				}
				ContactChildActivity.this.adapter.notifyDataSetChanged();
				// The queued pops have not run yet, so this still stores the old depth; the back
				// stack listener then sees the drop and removes the tabs.
				stackCount = fm.getBackStackEntryCount();
			}
		});

		final View activityRootView = findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The decor view's height minus the content view's height grows when the soft
				// keyboard shrinks the content; more than 100 pixels is treated as the keyboard
				// being open.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				System.out.println(activityRootView.getRootView().getHeight() + ":" + activityRootView.getHeight());
				if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...

					if (searchList.getVisibility() == View.VISIBLE) {
						// The letter index of the search list is hidden while the keyboard is up
						// and shown again when it closes.
						findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.INVISIBLE);
					}
					// Both keyboard branches set the page's bar the same way: visible only when
					// the spell order preference is on.
					if (mCurChildFragment != null) {
						if (PreferenceHelper.isSpellOrder(MyApplication.getInstance())) {
							mCurChildFragment.setBarVisibility(View.VISIBLE);
						} else {
							mCurChildFragment.setBarVisibility(View.INVISIBLE);
						}
					}
				} else {
					if (searchList.getVisibility() == View.VISIBLE) {
						findViewById(R.id.list_search).findViewById(R.id.sidrbar).setVisibility(View.VISIBLE);
					}
					if (mCurChildFragment != null) {
						if (PreferenceHelper.isSpellOrder(MyApplication.getInstance())) {
							mCurChildFragment.setBarVisibility(View.VISIBLE);
						} else {
							mCurChildFragment.setBarVisibility(View.INVISIBLE);
						}
					}
					// Dropping focus once the keyboard is gone stops the search box from reopening
					// it.
					editText.clearFocus();
				}
			}
		});
	}

	@Override
	public void onDelete(NavBarBean bean) {

	}

	/**
	 * Pushes a ChildFragment for the department. With a current fragment, that fragment is
	 * detached and the transaction goes on the back stack under its tag, so Back re-attaches it.
	 * The new fragment's tag is the back stack depth at call time; the first page therefore gets
	 * "0". commit is asynchronous, while the tab is added at once.
	 */
	public void addChild(Fragment curFragment, DepartmentBean bean) {
		FragmentManager fManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		if (curFragment != null) {
			System.out.println(curFragment.getTag());
			transaction.addToBackStack(curFragment.getTag());
			transaction.detach(curFragment);
		}
		ChildFragment fragment = new ChildFragment();
		fragment.setData(bean);
		transaction.add(R.id.view_container, fragment, fManager.getBackStackEntryCount() + "");
		transaction.attach(fragment);
		transaction.show(fragment);
		transaction.commit();

		// The home tab is inserted only once, before the first department tab.
		if (navBar.getAdapter().getCount() == 0) {
			addTab(this.getResources().getString(R.string.item_in_nav_home_title), true);
		}
		addTab(bean.getName(), false);
	}

	private void hideSearchView() {
		findViewById(R.id.list_search).setVisibility(View.GONE);
		findViewById(R.id.view_container).setVisibility(View.VISIBLE);
		editText.setText("");
	}

	/**
	 * Sets the title, appends a tab whose delete events return to this activity, and selects it.
	 * The visibility check runs before the add, so the strip becomes visible only from the second
	 * tab on; the lone home tab leaves it unchanged.
	 */
	private void addTab(String title, boolean b) {
		titleText.setText(title);

		NavBarBean bean = new NavBarBean();
		bean.setTitle(title);
		bean.setOnDeleteListener(this);

		if (navBar.getAdapter().getCount() != 0 && navBar.getVisibility() != View.VISIBLE) {
			navBar.setVisibility(View.VISIBLE);
		}
		((NavBarAdapter) navBar.getAdapter()).addItem(bean);

		navBar.setSelection(((NavBarAdapter) navBar.getAdapter()).getCount() - 1);
	}

	/**
	 * Runs the department and user search through AwsClient and shows the results in place of the
	 * fragment container.
	 */
	private void search(String text) {

		AwsClient.ResultCallback<SearchDeptUsers> resultCallback = new AwsClient.ResultCallback<SearchDeptUsers>() {
			@Override
			public void onSuccess(SearchDeptUsers sdu) {
				// 根据sdu生成部门、包含子部门的联系人 然后按照字母顺序展现。
				final ArrayList<Object> beans = new ArrayList<Object>();

				try {
					// Users are added before departments; the sort then orders the mixed list for
					// the alphabetical index.
					beans.addAll(sdu.getSearchUsers());
					beans.addAll(sdu.getSearchDepartments());
					ChildFragment.sortData(beans);
					
					// UI changes are posted to the handler so they run on the activity's thread,
					// whichever thread delivers the callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							((SortAdapter) searchList.getAdapter()).setData(beans);
							((SortAdapter) searchList.getAdapter()).setDepartmentTitle(getString(com.evvalio.libs.choosepersonlib.R.string.dept_text));
							findViewById(R.id.view_container).setVisibility(View.GONE);
							findViewById(R.id.list_search).setVisibility(View.VISIBLE);
							SideBar sideBar = (SideBar) findViewById(R.id.list_search).findViewById(R.id.sidrbar);
							sideBar.setTextView((TextView) findViewById(R.id.list_search).findViewById(R.id.dialog));
							sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

								@Override
								public void onTouchingLetterChanged(String s) {
									SortAdapter adapter = (SortAdapter) searchList.getAdapter();
									// Jumps to the first row of the touched letter's section; -1
									// means no row falls under that letter and the list stays put.
									int position = adapter.getPositionForSection(s.charAt(0));
									if (position != -1) {
										searchList.setSelection(position);
									}
								}
							});
						}
					});
				} catch (Exception e) {
					// A failure while building the list is only printed, so the result view is not
					// shown.
					e.printStackTrace();
				} finally {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onError(AslpError error) {

			}
		};
		AwsClient.searchDeptAndUsers(text, resultCallback);
	}

	@Override
	public void finish() {
		super.finish();
		// Slide-out animation for leaving this screen, whether by close, the home tab, Back or a
		// missing department extra.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Below API 17 the slide-in animation is applied here after every launch.
		if (Build.VERSION.SDK_INT < 17) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While search results show, any key press, not only Back, closes them and is consumed;
		// otherwise default handling pops a level or, at the root, finishes.
		if (findViewById(R.id.list_search).getVisibility() == View.VISIBLE) {
			hideSearchView();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
