/*
 * Lists the sub-departments and users of one DepartmentBean, which setData must supply before the
 * view is created. The first onCreateView inflates fragment_child, wires side-bar letter jumps and
 * item clicks, fills the adapter from AwsClient's cache via complete(), then requests fresh data
 * through getchildData, whose success callback runs complete() again. The fragment registers
 * itself as current child with a ContactChildActivity or ContactSearchActivity host and
 * unregisters in onDestroyView. Department clicks go to the host's addChild, and any other item
 * opens ContactActivity.
 */
package com.evvalio.byod.portal.modelkit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.SortAdapter;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modelkit.contact.ContactChildActivity;
import com.evvalio.byod.portal.modelkit.contact.ContactSearchActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.SideBar;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.Department;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChildFragment extends Fragment {


    private ListView sortList;
    private TextView dialog;
    private SideBar sideBar;
    private View root;
    private SortAdapter adapter;

    private DepartmentBean ParentBean;

    private CProgressDialog progressDialog;
    /**
     * Set only when the cache has no entry for the parent; once true it stays true, and it decides
     * whether the progress dialog is shown and dismissed.
     */
    private boolean isShowDialog = false;

    /**
     * Orders departments first, then groups, then contacts by the first character of getPreSpell.
     * Example: pre-spells "Li" and "Wang" compare 'L' to 'W', giving a negative result. "Li" and
     * "Lu" compare equal, so the stable Collections.sort keeps their input order.
     */
    public static Comparator<Object> comparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof DepartmentBean && !(rhs instanceof DepartmentBean)) {
                return -1;
            } else if (rhs instanceof DepartmentBean && !(lhs instanceof DepartmentBean)) {
                return 1;
            } else if (lhs instanceof GroupModel && !(rhs instanceof GroupModel)) {
                return -1;
            } else if (rhs instanceof GroupModel && !(lhs instanceof GroupModel)) {
                return 1;
            } else if (rhs instanceof ContactBean && lhs instanceof ContactBean) {
                // Flags a contact with a null or empty pre-spell; such contacts sort before those
                // that have one.
                boolean d1 = false, d2 = false;
                if (((ContactBean) lhs).getPreSpell() == null)
                    d1 = true;
                else if (((ContactBean) lhs).getPreSpell().length() < 1)
                    d1 = true;

                if (((ContactBean) rhs).getPreSpell() == null)
                    d2 = true;
                else if (((ContactBean) rhs).getPreSpell().length() < 1)
                    d2 = true;
                if (d1 == false && d2 == false) {
                    return ((ContactBean) lhs).getPreSpell().substring(0, 1).compareTo(((ContactBean) rhs).getPreSpell().substring(0, 1));
                } else {
                    if (d1 == d2)
                        return 0;
                    else if (d1 == true)
                        return -1;
                    else
                        return 1;
                }
            } else {
                // All other pairs, such as two departments or two groups, count as equal and keep
                // their relative order.
                return 0;
            }
        }
    };

    /**
     * Lifts GroupModel items to the front; the stable sort leaves every other item in its original
     * order.
     */
    public static Comparator<Object> groupsFirstComparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof GroupModel && !(rhs instanceof GroupModel)) {
                return -1;
            } else if (rhs instanceof GroupModel && !(lhs instanceof GroupModel)) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers with the host so it can reach the visible child, e.g. to call
        // setBarVisibility.
        if (getActivity() instanceof ContactChildActivity) {
            ((ContactChildActivity) getActivity()).setCurChildFragment(this);
        } else if (getActivity() instanceof ContactSearchActivity) {
            ((ContactSearchActivity) getActivity()).setCurChildFragment(this);
        }
        // The root view is kept across view recreation, so init runs once per instance. On reuse
        // it is detached from its old parent, because a view with a parent cannot be added to
        // another.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_child, null);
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
        //设置右侧触摸监听
        adapter = new SortAdapter(getActivity());
        sortList.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortList.setSelection(position);
                }

            }
        });

        //ListView 点击点击进入group 或者 详情
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any item that is not a DepartmentBean is cast to ContactBean and passed to
                // ContactActivity under the extra "ContactBean".
                Object object = adapter.getItem(position);
                if (object instanceof DepartmentBean) {
                    if (getActivity() instanceof ContactChildActivity) {
                        ((ContactChildActivity) getActivity()).addChild(ChildFragment.this, (DepartmentBean) object);
                    } else if (getActivity() instanceof ContactSearchActivity) {
                        ((ContactSearchActivity) getActivity()).addChild(ChildFragment.this, (DepartmentBean) object);
                    }

                } else {
                    ContactBean bean = (ContactBean) object;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ContactActivity.class);
                    intent.putExtra("ContactBean", bean);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Cached data shows at once, and getchildData then fetches from the server and refreshes
        // it.
        complete();
        getchildData();
    }

    /**
     * Synchronized because it runs both from init and from the fetch callback. ParentBean must be
     * non-null here, otherwise getId throws.
     */
    private synchronized void complete() {
        Department dept = AwsClient.getSubDepartmentAndUsersFromCache(ParentBean.getId());
        if (null != dept) {
            ArrayList<Object> beans = new ArrayList<>();
            // Sub-departments go in before users; sortData reorders them only when the spell-order
            // preference is on.
            beans.addAll(dept.getSubDepartments());
            beans.addAll(dept.getUsers());
            sortData(beans);
            // After sorting, only the first ContactBean is flagged. Example: [deptA, deptB, userX,
            // userY] flags userX.
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i) instanceof ContactBean) {
                    ((ContactBean) beans.get(i)).setFirstBean(true);
                    break;
                }
            }
            adapter.setData(beans);
        } else {
            // A cache miss makes getchildData show a blocking progress dialog.
            isShowDialog = true;
        }
    }

    public void setData(DepartmentBean bean) {
        ParentBean = bean;
    }

    /**
     * When the spell-order preference is off, the caller's order is kept.
     */
    public static void sortData(ArrayList<Object> data) {
        boolean spell = PreferenceHelper.isSpellOrder(MyApplication.getInstance());
        if (spell) {
            Collections.sort(data, comparator);
        }
    }

    public static void sortGroup(ArrayList<Object> data) {
        Collections.sort(data, groupsFirstComparator);
    }

    /**
     * Has no effect until init has found the side bar.
     */
    public void setBarVisibility(int Visibility) {
        if (sideBar != null) {
            sideBar.setVisibility(Visibility);
        }
    }

    /**
     * With no parent set, no request is made and no dialog is shown.
     */
    private void getchildData() {
        if (ParentBean == null)
            return;
        if (isShowDialog) {
            progressDialog = CProgressDialog.show(getActivity(), "", false);
        }
        String parentBeanId = ParentBean.getId();
        AwsClient.ResultCallback<Department> resultCallback = new AwsClient.ResultCallback<Department>() {
            @Override
            public void onSuccess(Department dept) {
                ArrayList<Object> beans = new ArrayList<>();
                beans.addAll(dept.getUsers());
                beans.addAll(dept.getSubDepartments());
                // complete() rebuilds the list from AwsClient's cache for the parent id.
                complete();
                if (isShowDialog) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(AslpError error) {
                // The dialog is dismissed before the toast, and the toast shows only while the
                // fragment is still attached to an activity.
                if (isShowDialog) {
                    progressDialog.dismiss();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        AwsClient.getSubDepartmentAndUsers(parentBeanId, resultCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the host's reference to this fragment once its view is gone.
        if (getActivity() instanceof ContactChildActivity) {
            ((ContactChildActivity) getActivity()).setCurChildFragment(null);
        } else if (getActivity() instanceof ContactSearchActivity) {
            ((ContactSearchActivity) getActivity()).setCurChildFragment(null);
        }
    }
}
