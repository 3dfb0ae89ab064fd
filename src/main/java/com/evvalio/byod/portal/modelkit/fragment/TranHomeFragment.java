/*
 * Shows a list whose first two rows are fixed entries (a TranNewConversion row and a TranGroup
 * row), followed by one RongConversion row per conversation loaded from RongIMClient. Tapping a
 * row either opens a person picker, opens the group list with the hosting TranActivity's messages
 * attached, or calls TranActivity.sendMessage for that conversation and finishes the activity.
 * Loading starts in getRongImMessage: if the client is connected the conversation list is fetched
 * and merged by updataConversation; otherwise httpGetTokenSuccess connects with the stored token
 * and, once connected, calls getRongImMessage again. A rejected token makes requestToken fetch a
 * new one from the server, save it and reconnect, with the resCount field limiting how many of
 * these retries happen.
 */
package com.evvalio.byod.portal.modelkit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.TranAdapter;
import com.evvalio.byod.portal.modelkit.common.http.BackGroundAslpCallBack1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.message.GroupListActivity;
import com.evvalio.byod.portal.modelkit.message.TranActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.GroupBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.RongConversion;
import com.evvalio.byod.portal.modellib.model.TranGroup;
import com.evvalio.byod.portal.modellib.model.TranNewConversion;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.modules.choosepersonmodule.ui.activity.MulSelectActivity;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TranHomeFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so later calls reuse the same view tree
     * instead of inflating again.
     */
    private View root;

    private ListView selfListView;

    private CProgressDialog progressDialog = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; updataConversation posts
     * adapter refreshes through it rather than calling the adapter directly.
     */
    private Handler handler = new Handler();

    private Context mContext;

    /**
     * Retry guard shared by the connect callbacks: -1 allows one token refresh or one reconnect, 1
     * blocks further ones, and a successful connect sets it back to -1.
     */
    private int resCount = -1;
    /**
     * Rows in adapter order: index 0 is TranNewConversion, index 1 is TranGroup, then
     * RongConversion entries.
     */
    TranAdapter contentAdapter;
    private ArrayList<Object> data;
    boolean end = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // Rebuilt on every call with only the two fixed rows; when root is reused, init is
        // skipped, so the adapter keeps its earlier list until getConversationList succeeds and
        // setData passes in this one.
        data = new ArrayList<>();
        TranNewConversion tranNew = new TranNewConversion();
        data.add(tranNew);

        TranGroup tranGroup = new TranGroup();
        data.add(tranGroup);

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_home, null);
            init();
        } else {
            // A view can have only one parent, so a reused root must be detached from its old
            // container before it is returned to be added again.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }

        // Runs on every view creation, so the conversation rows are reloaded each time the view
        // comes back.
        getRongImMessage();

        return root;
    }

    /**
     * Binds the list to a TranAdapter over data and routes clicks by the clicked item's class.
     */
    private void init() {
        selfListView = (ListView) root.findViewById(R.id.list_company_department);
        contentAdapter = new TranAdapter(getActivity());
        contentAdapter.setData(data);
        selfListView.setAdapter(contentAdapter);

        selfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object bean = contentAdapter.getItem(position);
                if (bean instanceof TranNewConversion) {
                    // Copies the domain, session id, uid and user name from PortalEnv into the
                    // PlatformInfo singleton before MulSelectActivity is started.
                    PlatformInfo.getInstance().setDomain(PortalEnv.getInstance().getDomain(TranHomeFragment.this.getActivity()));
                    PlatformInfo.getInstance().setToken(PortalEnv.getInstance().getSid());
                    PlatformInfo.getInstance().setUid(PortalEnv.getInstance().getUser().getUid());
                    PlatformInfo.getInstance().setUname(PortalEnv.getInstance().getUser().getUserName());
                    Intent intent = new Intent();
                    // The current user's own uid goes in the "disSelectBean" list, so the picker
                    // receives that id under this key.
                    ArrayList<String> disSelectBean = new ArrayList<String>();
                    disSelectBean.add(PortalEnv.getInstance().getUser().getUid());
                    intent.putStringArrayListExtra("disSelectBean", disSelectBean);
                    intent.setClass(TranHomeFragment.this.getActivity(), MulSelectActivity.class);
                    // Started from the hosting activity with request code 1004, so the result
                    // arrives in that activity's onActivityResult, not in this fragment.
                    TranHomeFragment.this.getActivity().startActivityForResult(intent, 1004);
                } else if (bean instanceof TranGroup) {
                    Intent intent = new Intent();
                    intent.setClass(TranHomeFragment.this.getActivity(), GroupListActivity.class);
                    // With isMul true, "messages" is sent even if isFileMul is also true; with
                    // only isFileMul true, "filemessages" is sent; with both false, the single
                    // message model is sent as "message".
                    if (((TranActivity)getActivity()).isMul() || ((TranActivity)getActivity()).isFileMul()) {
                        if (((TranActivity)getActivity()).isMul() || !((TranActivity)getActivity()).isFileMul()) {
                            intent.putExtra("mul", true);
                            intent.putParcelableArrayListExtra("messages", ((TranActivity)getActivity()).getMessages());
                        } else {
                            intent.putExtra("mul_file", true);
                            intent.putParcelableArrayListExtra("filemessages",((TranActivity)getActivity()).getFileMessages());
                        }
                    } else {
                        intent.putExtra("message", ((TranActivity)getActivity()).getMessageModel());
                    }
                    // Request code 1005, again delivered to the hosting activity.
                    getActivity().startActivityForResult(intent, 1005);
                }else if (bean instanceof RongConversion) {
                    RongConversion mes = ((RongConversion)bean);
                    // sendMessage needs the conversation type, so it is only called when a
                    // Conversation is attached; the activity finishes with RESULT_OK in either
                    // case.
                    if (mes != null) {
                        if (mes.getConversation() != null) {
                            ((TranActivity)getActivity()).sendMessage(mes.getTargetId(),mes.getConversation().getConversationType());
                        }
                    }
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Appends each conversation in the order received (isInsert is false); a null list does
     * nothing.
     */
    public void updataOrAddConversion(List<Conversation> conversations) {
        // 一定要判断是否为空，空会崩溃
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                updataConversation(conversations.get(i), false);
            }
        }
    }

    @SuppressLint("NewApi")
    public void updataConversation(Conversation conversation, boolean isInsert) {
        // Set when an existing row has the same target id and the same conversation type, so the
        // same id used by a PRIVATE and a GROUP conversation gives two separate rows.
        boolean isExist = false;
        for (int i = 0; i < data.size(); i++) {
            //以单聊或讨论组方式聊天
            if (data.get(i) instanceof RongConversion) {
                Conversation beforeConversation = ((RongConversion) data.get(i)).getConversation();
                if (conversation.getTargetId().equals(beforeConversation.getTargetId()) && conversation.getConversationType().equals(beforeConversation.getConversationType())) {
                    ((RongConversion) data.get(i)).setTargetId(conversation.getTargetId());
                    ((RongConversion) data.get(i)).setConversation(conversation);
                    isExist = true;
                }

                // Every RongConversion row, not only the matching one, has its title and portrait
                // refreshed from the local UserDao for PRIVATE or GroupDao for GROUP; other types,
                // and ids missing from the DAO, keep their current values.
                if (((RongConversion) data.get(i)).getConversation().getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                    ContactBean mContactBean = UserDao.getInstance(mContext).getUserBean(((RongConversion) data.get(i)).getConversation().getTargetId());
                    if (mContactBean != null) {
                        ((RongConversion) data.get(i)).getConversation().setConversationTitle(mContactBean.getUserName());
                        ((RongConversion) data.get(i)).getConversation().setPortraitUrl(mContactBean.getUserPhoto());
                    }
                } else if (((RongConversion) data.get(i)).getConversation().getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    GroupModel mGroupBean = GroupDao.getInstance(mContext).getGroupModel(((RongConversion) data.get(i)).getConversation().getTargetId());
                    if (mGroupBean != null) {
                        ((RongConversion) data.get(i)).getConversation().setConversationTitle(mGroupBean.getGroupName());
                        ((RongConversion) data.get(i)).getConversation().setPortraitUrl(mGroupBean.getGroupIcon());
                    }
                }

            }
        }

        //重新增加一项
        if (!isExist) {
            RongConversion mr = new RongConversion();

            // A new row gets its title and portrait from the same DAO lookups before it is stored.
            if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                ContactBean mContactBean = UserDao.getInstance(mContext).getUserBean(conversation.getTargetId());
                if (mContactBean != null) {
                    conversation.setConversationTitle(mContactBean.getUserName());
                    conversation.setPortraitUrl(mContactBean.getUserPhoto());
                }
            } else if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                GroupModel mGroupBean1 = GroupDao.getInstance(mContext).getGroupModel(conversation.getTargetId());
                if (mGroupBean1 != null) {
                    conversation.setConversationTitle(mGroupBean1.getGroupName());
                    conversation.setPortraitUrl(mGroupBean1.getGroupIcon());
                }
            }

            mr.setTargetId(conversation.getTargetId());
            mr.setConversation(conversation);
            // Insertion puts the row at index 1, so with [new, group] the result is [new, row,
            // group]; appending puts it after all existing rows.
            if (isInsert) {
                if (data.size() > 0) {
                    data.add(1, mr);
                } else {
                    data.add(0, mr);
                }
            } else {
                data.add(mr);
            }

            // Only the row that ends up third in a three-item list is flagged: appending the first
            // conversation to [new, group] flags it, while inserting it leaves TranGroup at index
            // 2 and nothing is flagged.
            if (data.size() == 3) {
                if (data.get(2) instanceof RongConversion) {
                    ((RongConversion) data.get(2)).setFirst(true);
                }
            }
        }
        // The refresh is posted, so the adapter sees the new rows when the handler's looper runs
        // this task, not during this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only CONNECTED fetches the list directly; DISCONNECTED and every other status try to connect
     * with the token stored in preferences.
     */
    private void getRongImMessage() {
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

                @Override
                public void onSuccess(List<Conversation> conversations) {
                    //一定要判断是否为空，空会崩溃
                    if (conversations != null) {
                        // After the merge, data is passed to the adapter again, so a list that was
                        // rebuilt in onCreateView replaces the one the adapter held; onError
                        // leaves the rows as they are.
                        updataOrAddConversion(conversations);
                        contentAdapter.setData(data);
                        contentAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        } else if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            httpGetTokenSuccess(PreferenceHelper.getToken(mContext));
        } else {
            httpGetTokenSuccess(PreferenceHelper.getToken(mContext));
        }
    }


    private void httpGetTokenSuccess(final String token) {
        try {
            // Any exception thrown while building the user info or starting the connection is
            // caught below and printed, and no connection attempt follows.
            UserInfo mInfo = new UserInfo(PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getUser().getUserName(), Uri.parse(PortalEnv.getInstance().getUser().getHeadIcon()));
            RongIM.getInstance().setCurrentUserInfo(mInfo);

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("debug", "onTokenIncorrect");
                    // On the first rejection, a forced token refresh is requested, and the guard
                    // then blocks further refreshes until a connect succeeds.
                    if (resCount < 0) {
                        requestToken(true);
                        resCount = 1;
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("debug", "onSuccess");
                    // Resets the guard and calls getRongImMessage again, which fetches the list if
                    // the client now reports CONNECTED.
                    resCount = -1;
                    getRongImMessage();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("debug", " onError");
                    // Retries once with the same token; a second error with the guard at 1 ends
                    // the attempts.
                    if (resCount < 0) {
                        resCount = 1;
                        httpGetTokenSuccess(token);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求Token
     */
    public void requestToken(Boolean forceRefresh) {
        // Expects a JSON body whose "data" object holds "token"; that token is saved in
        // preferences so later connects use it, and then the connection is retried; a body without
        // "data" does nothing further.
        AslpCallBack callBack = new BackGroundAslpCallBack1(mContext) {
            @Override
            public void onSuccess(String jsonResult) {
                super.onSuccess(jsonResult);
                Log.d("debug", jsonResult);
                JSONObject tokenres = JSONObject.parseObject(jsonResult);
                JSONObject jdata = tokenres.getJSONObject("data");
                if (jdata != null) {
                    String rongToken = jdata.getString("token");
                    PreferenceHelper.setToken(mContext, rongToken);
                    httpGetTokenSuccess(rongToken);

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(AslpError aslpError) {
                super.onError(aslpError);
            }

            @Override
            public void onFailer(int responseCode, String e) {
                super.onFailer(responseCode, e);
            }
        };

        RequestHelper.getToken(forceRefresh, mContext, callBack);
    }

    @Override
    public void onResume() {
        // Only a GroupBean at index 0 gets the group count from PortalEnv; with TranNewConversion
        // there, as onCreateView sets up, nothing changes.
        if (data != null && data.size() > 0) {
            if (data.get(0) instanceof GroupBean) {
                ((GroupBean) data.get(0)).setGroupCount(PortalEnv.getInstance().getGroupCount());
                contentAdapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    public void queryMyGroup() {
        AslpCallBack cBack = new BackGroundAslpCallBack1(getActivity()) {

            /**
             * 查询成功
             *
             * @param jsonResult 结果json
             */
            @Override
            public void onSuccess(String jsonResult) {
                // The group count is the size of data.list in the response; it is stored in
                // PortalEnv, so onResume can read it later, and is copied into the first row when
                // that row is a GroupBean.
                JSONObject response = JSONObject.parseObject(jsonResult);
                JSONObject result = response.getJSONObject("data");
                if (result != null) {
                    JSONArray jsonArray = result.getJSONArray("list");
                    PortalEnv.getInstance().setGroupCount(jsonArray.size());
                    if (data != null && data.size() > 0) {
                        if (data.get(0) instanceof GroupBean) {
                            ((GroupBean) data.get(0)).setGroupCount(PortalEnv.getInstance().getGroupCount());
                            contentAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }
        };
        RequestHelper.queryMyGroup(cBack);
    }
}
