package com.evvalio.byod.portal.modelkit.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.MessageHomeRecAdapter;
import com.evvalio.byod.portal.modelkit.common.http.RongMessageHttps;
import com.evvalio.byod.portal.modelkit.common.listener.GroupInfoCallback;
import com.evvalio.byod.portal.modelkit.common.listener.GroupUserCallback;
import com.evvalio.byod.portal.modelkit.common.listener.UserInfoCallback;
import com.evvalio.byod.portal.modelkit.fragment.BaseFragment;
import com.evvalio.byod.portal.modelkit.message.ActivityMessageSystem2;
import com.evvalio.byod.portal.modelkit.message.ActivitySearchMessage;
import com.evvalio.byod.portal.modelkit.message.MessageListActivity;
import com.evvalio.byod.portal.modelkit.widget.MorePopWindow;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.PSModel;
import com.evvalio.byod.portal.util.MessageConvertUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.modules.choosepersonmodule.ui.widget.DialogSheetMenu;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider, RongIM.GroupUserInfoProvider, UserInfoCallback, GroupInfoCallback, GroupUserCallback {

    private RecyclerView mlistView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MessageHomeRecAdapter adapter;
    private boolean isInit = false;
    protected boolean isEnd;
    protected final int limit = 200;
    private Context mContext;
    private int resCount = -1;
    protected List<MessageModel> allMessages = new ArrayList<>();
    protected List<MessageModel> localMessages;
    private Handler handler = new Handler();
    private List<List<AwsConversation>> mass = new ArrayList<>();

    private Toolbar toolbar;
    TwinklingRefreshLayout refreshLayout;
    private FrameLayout divierText;

    private View mView;
    View addView;
    private boolean isMesSysUpdate = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // The inflated view is kept for the fragment's lifetime and reused on later onCreateView
        // calls. It is detached from its old parent first, because a view with a parent cannot be
        // attached again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_message2, null);
            init();
        }else{
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        // isInit is already true after the init() above, so this branch only runs in the unusual
        // case where the first init did not complete.
        if (!isInit) {
            init();
            notifyAdapter();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        RelativeLayout optRelLay = (RelativeLayout) toolbar.findViewById(R.id.ll_option);
        optRelLay.setVisibility(View.VISIBLE);
        ImageButton searchImg = (ImageButton) toolbar.findViewById(R.id.imgBtn_actionbar_search);
        ImageButton addImg = (ImageButton) toolbar.findViewById(R.id.imgBtn_actionbar_option_add);
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), ActivitySearchMessage.class);
                startActivity(intent);
            }
        });
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MorePopWindow morePopWindow = new MorePopWindow(getActivity());
                morePopWindow.showPopupWindow(divierText);
            }
        });
        searchImg.setVisibility(View.VISIBLE);
        addImg.setVisibility(View.VISIBLE);

        return mView;
    }

    private void init() {
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        divierText = (FrameLayout) mView.findViewById(R.id.divier);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != bar) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.common_title);
        RelativeLayout optRelLay = (RelativeLayout) toolbar.findViewById(R.id.ll_option);
        optRelLay.setVisibility(View.VISIBLE);
        title.setText(getActivity().getString(R.string.message_title));

        mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mlistView =  (RecyclerView) mView.findViewById(R.id.list_message);

        mlistView.setLayoutManager(mLayoutManager);

        refreshLayout = (TwinklingRefreshLayout) mView.findViewById(R.id.refresh);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);

        adapter = new MessageHomeRecAdapter();
        adapter.setmContext(getActivity());
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        mlistView.setAdapter(adapter);
        data = new ArrayList<>();
        // A placeholder aggregation row is added at index 0 only when the preference is "1". Later
        // sorting and the index-1 insertions depend on it staying there.
        if (PreferenceHelper.getSysMessageShow(MyApplication.getInstance()).equals("1")) {
            AwsConversation ms = new AwsConversation();
            ms.setAwsConversationType(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE);
            data.add(ms);
        }
        adapter.setData(data);
        // Rong providers and the connection are set up only when an app key is configured.
        if(!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            RongIM.setUserInfoProvider(this, true);
            RongIM.setGroupInfoProvider(this, true);
            RongIM.setGroupUserInfoProvider(this, true);
            // Connects when disconnected. When already connected, it loads straight away. For any
            // other state it also connects. A successful connect resets resCount and loads again.
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                AwsClient.connect(getActivity(), new AwsClient.ConnectCallback() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            resCount = -1;
                            getRongImMessage();
                        }
                    }

                    @Override
                    public void onError(AslpError error) {
                        // On error code 30015 the load still goes ahead, using whatever
                        // conversation data is available.
                        if (error != null && error.getErrorCode() == 30015) {
                            getMesFromRong();
                        }
                    }
                });
            } else if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                getRongImMessage();
            } else {
                AwsClient.connect(getActivity(), new AwsClient.ConnectCallback() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            resCount = -1;
                            getRongImMessage();
                        }
                    }

                    @Override
                    public void onError(AslpError error) {
                        if (error != null && error.getErrorCode() == 30015) {
                            getMesFromRong();
                        }
                    }
                });
            }
        }

        // This runs whether or not Rong is configured. Its callback only calls updateLastMes and
        // does not use the returned list.
        AwsClient.getAwsConversationList(listResultCallback);

        isInit = true;
    }
    private ArrayList<AwsConversation> data;
    public void refrushMes() {
        AwsClient.getAwsConversationList(listResultCallback);
    }
    /**
     * Shared callback for conversation-list refreshes. On success, updateLastMes is called on the
     * handler. On error, it is called directly on the callback's thread.
     */
    AwsClient.ResultCallback<List<AwsConversation>> listResultCallback=new AwsClient.ResultCallback<List<AwsConversation>>() {
        @Override
        public void onSuccess(final List<AwsConversation> awsConversions) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateLastMes();
                }
            });
        }

        @Override
        public void onError(final AslpError error) {
            updateLastMes();
        }
    };
    /**
     * Applies a changed Rong conversation to the matching row: it asks for the unread count
     * asynchronously, keeps the existing title or portrait when the incoming one is empty, and
     * copies the last message, time and notify flag. If there is no matching row, the conversation
     * is added through updataOrAddConversion on the handler. Either way the list is re-sorted and
     * the count event is posted.
     */
    public void refrushRongMesCount(final AwsConversation cn) {

        boolean isExist = false;
        for (final AwsConversation obj : data) {
            if (MessageConvertUtils.isRong(cn) && MessageConvertUtils.isRong(obj)) {
                if (obj.getAwsConversationId().equals(cn.getAwsConversationId())) {
                    AwsClient.ResultCallback<Integer> resultCallback = new AwsClient.ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            obj.setUnreadCount(integer);
                            cn.setUnreadCount(integer);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onError(AslpError error) {
                        }
                    };
                    // The callback writes the count into both objects and refreshes the view
                    // later, so the sort below may run before the count arrives.
                    AwsClient.getAwsConversationUnreadCount(cn.getAwsConversationId(), cn.getAwsConversationType(), resultCallback);
                    String title;
                    String photo;
                    if (TextUtils.isEmpty(cn.getTitle())) {
                        title = obj.getTitle();
                    } else {
                        title = cn.getTitle();
                    }
                    if (!TextUtils.isEmpty(cn.getPortraitUrl())) {
                        photo = cn.getPortraitUrl();
                    } else {
                        photo = obj.getPortraitUrl();
                    }
                    cn.setTitle(title);
                    cn.setPortraitUrl(photo);
                    obj.setAwsMessage(cn.getAwsMessage());
                    obj.setLastTime(cn.getLastTime());
                    if (cn.getAwsMessage() != null) {
                        obj.setContent(cn.getAwsMessage().getMessageContent());
                    }
                    obj.setNotify(cn.isNotify());
                    isExist = true;
                }
            }
        }
        if (!isExist) {
            final ArrayList<AwsConversation> cs = new ArrayList<>();
            cs.add(cn);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updataOrAddConversion(cs, true);
                }
            });
        }
        // The aggregation entry is lifted out before sorting and put back at index 0, because
        // MessageComparator would otherwise move it. When there is no such entry at the front,
        // MessageCateComparator places it last.
        if (data != null && data.size() > 0 && data.get(0) != null && data.get(0).getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE)) {
            AwsConversation obj = data.get(0);
            data.remove(0);
            Collections.sort(data, new MessageComparator());
            data.add(0, obj);
        } else {
            Collections.sort(data, new MessageCateComparator());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                EventBus.getDefault().post(messageStringEvent);
            }

        });
    }

    /**
     * Removes the first Rong conversation whose id equals targetId. Non-Rong rows are never
     * removed here, even when the ids match.
     */
    public void removeRongConversation(String targetId) {
        Iterator<AwsConversation> objIteratror = data.iterator();
        while (objIteratror.hasNext()) {
            AwsConversation obj = objIteratror.next();
            if (!MessageConvertUtils.isRong(obj)) {
                continue;
            }
            AwsConversation mr = (AwsConversation) obj;
            if (mr.getAwsConversationId().equals(targetId)) {
                objIteratror.remove();
                break;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void refrushLocalMes() {
        updateLastMes();
    }

    /**
     * Behaviour depends on the system-message preference. With "1", a single aggregation row in
     * data takes its content, times and unread count from MessageConvertUtils. With "2", the
     * individual system conversations are reloaded. Any other value does nothing.
     */
    public void updateLastMes() {
        if (PreferenceHelper.getSysMessageShow(MyApplication.getInstance()).equals("1")) {
            AwsConversation awsConversation = MessageConvertUtils.getAggregationConversation(getActivity());
            if (data != null && data.size() > 0) {
                Iterator<AwsConversation> iterator = data.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof AwsConversation) {
                        AwsConversation app = (AwsConversation) obj;
                        // Only the first aggregation row is updated; the loop then stops.
                        if (app.getAwsConversationType() == AwsConversationType.AGGREGATION_SYSTEM_MESSAGE) {
                            app.setContent(awsConversation.getContent());
                            app.setLastStrTime(awsConversation.getLastStrTime());
                            app.setLastTime(awsConversation.getLastTime());
                            app.setAwsConversationType(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE);
                            app.setUnreadCount(awsConversation.getUnreadCount());
                            break;
                        }
                    }
                }
            }
            if (getActivity() != null) {
                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                EventBus.getDefault().post(messageStringEvent);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (PreferenceHelper.getSysMessageShow(MyApplication.getInstance()).equals("2")) {
            initLocalAppIds();
        }
    }
    //刷新消息中心未读消息数
    public void refreshUnreadMes(){
        AwsClient.getAwsConversationList(listResultCallback);
    }

    /**
     * Merges a list of system-message conversations into data. Entries already indexed by the
     * adapter are replaced in place and new ones are appended and registered in the adapter's map.
     * When data already had entries, any SYSTEM_MESSAGE entry whose id is missing from the new
     * list is dropped. Afterwards the list is re-sorted, the count event is posted, and the next
     * queued batch is processed.
     */
    public synchronized void updateLocalAppIds(final List<AwsConversation> localMesSystems) {
        // Marks an update as running so the fetch callback in initLocalAppIds only queues new
        // batches instead of starting a second merge.
        isMesSysUpdate = true;
        if (data.size() > 0) {
            HashMap<String, AwsConversation> localMap = new HashMap<>();
            for (int i = 0; i < localMesSystems.size(); i++) {
                AwsConversation newMessage = localMesSystems.get(i);
                localMap.put(newMessage.getAwsConversationId(), newMessage);
                if (adapter.getAwsConversationForCid(newMessage.getAwsConversationId()) != null) {
                    int index = data.indexOf(adapter.getAwsConversationForCid(newMessage.getAwsConversationId()));
                    if (index != -1) {
                        data.set(index, newMessage);
                    }
                } else {
                    data.add(newMessage);
                    adapter.putAwsConversationToMap(newMessage.getAwsConversationId(), newMessage);
                }
            }
            Iterator<AwsConversation> iterator = data.iterator();
            while (iterator.hasNext()) {
                AwsConversation common = iterator.next();
                if (common.getAwsConversationType().equals(AwsConversationType.SYSTEM_MESSAGE)) {
                    AwsConversation appSystem = common;
                    if (!localMap.containsKey(appSystem.getAwsConversationId())) {
                        iterator.remove();
                    }
                }
            }
        } else {
            for (int i = 0; i < localMesSystems.size(); i++) {
                AwsConversation newMessage = localMesSystems.get(i);
                if (adapter.getAwsConversationForCid(newMessage.getAwsConversationId()) != null) {
                    int index = data.indexOf(adapter.getAwsConversationForCid(newMessage.getAwsConversationId()));
                    if (index != -1) {
                        data.set(index, newMessage);
                    }
                } else {
                    data.add(newMessage);
                    adapter.putAwsConversationToMap(newMessage.getAwsConversationId(), newMessage);
                }
            }
        }
        Collections.sort(data, new MessageCateComparator());
        if (getActivity() != null) {
            MessageStringEvent messageStringEvent = new MessageStringEvent("");
            messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
            EventBus.getDefault().post(messageStringEvent);
        }
        adapter.notifyDataSetChanged();
        isMesSysUpdate = false;
        // Removes the batch that was just applied, which assumes this call began with mass.get(0).
        // If the list is empty, remove(0) throws IndexOutOfBoundsException.
        mass.remove(0);
        // Batches that arrived while isMesSysUpdate was true are waiting in mass; this applies
        // them one at a time, in arrival order, by recursion.
        if (mass.size() > 0) {
            updateLocalAppIds(mass.get(0));
        }
    }

    /**
     * Only when the preference is not "1": requests the system conversation list and queues the
     * result in mass. A merge starts only if none is running, which keeps batches from
     * interleaving.
     */
    public synchronized void initLocalAppIds() {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (!PreferenceHelper.getSysMessageShow(MyApplication.getInstance()).equals("1")) {
            AwsClient.ResultCallback<List<AwsConversation>> localMesSystemResultCallback = new AwsClient.ResultCallback<List<AwsConversation>>() {
                @Override
                public void onSuccess(List<AwsConversation> awsConversionList) {
                    mass.add(awsConversionList);
                    // mass.size() is at least 1 here because a batch was just added, so the merge
                    // always starts from the oldest queued batch.
                    if (!isMesSysUpdate && mass.size() > 0) {
                        updateLocalAppIds(mass.get(0));
                    }
                }

                @Override
                public void onError(AslpError error) {

                }
            };

            AwsClient.getAwsConversationSystemList(localMesSystemResultCallback, true);

        }
    }

    /**
     * Each conversation is merged on its own, then ids are grouped by type, so the group, user and
     * public-service lookups each make one batch request. Empty lists are still passed to those
     * lookups.
     */
    public void updataOrAddConversion(List<AwsConversation> bs, boolean isInsert) {
        if (bs != null) {
            ArrayList<String> groups = new ArrayList<>();
            ArrayList<String> contacts = new ArrayList<>();
            ArrayList<String> pss = new ArrayList<>();
            for (int i = 0; i < bs.size(); i++) {

                updataConversation(bs.get(i), isInsert);
                // Other types are merged but get no remote lookup.
                if (bs.get(i).getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_GROUP)) {
                    groups.add(bs.get(i).getAwsConversationId());
                } else if (bs.get(i).getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_PRIVATE)) {
                    contacts.add(bs.get(i).getAwsConversationId());
                } else if (bs.get(i).getAwsConversationType().equals(AwsConversationType.RONG_APP_PUBLIC_SERVICE)) {
                    pss.add(bs.get(i).getAwsConversationId());
                }
            }
            batchQueryGroupInfo(groups);
            batchQueryUserInfo(contacts);
            batchQueryPsInfo(pss);
        }
    }

    public void refrushTopList(final String targetId, final AwsConversationType type) {
        AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
            @Override
            public void onSuccess(final AwsConversation conversation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AwsConversation> cons = new ArrayList<>();
                        if (conversation != null) {
                            cons.add(conversation);
                            updataOrAddConversion(cons, false);
                        }
                    }
                });
            }

            @Override
            public void onError(AslpError error) {

            }
        };
        AwsClient.getAwsConversation(targetId, type, resultCallback);
    }

    @SuppressLint("NewApi")
    public synchronized void updataConversation(AwsConversation c, boolean isInsert) {
        boolean isExist = false;
        if (data == null) {
            data = new ArrayList<>();
        }
        if (MessageConvertUtils.isRong(c)) {
            //判断是个人还是群组
            if (MessageConvertUtils.getRongType(c) != null && MessageConvertUtils.getRongType(c).equals(Conversation.ConversationType.PRIVATE)) {
                ContactBean bean = UserDao.getInstance(mContext).getUserBean(c.getAwsConversationId());
                if (bean != null) {
                    c.setTitle(bean.getUserName());
                    c.setPortraitUrl(bean.getUserPhoto());
                }
            } else if (MessageConvertUtils.getRongType(c) != null && MessageConvertUtils.getRongType(c).equals(Conversation.ConversationType.GROUP)) {
                GroupModel group = GroupDao.getInstance(mContext).getGroupModel(c.getAwsConversationId());
                if (group != null) {
                    c.setTitle(group.getGroupName());
                    c.setPortraitUrl(group.getGroupIcon());
                }
            }
        }

        // The adapter's id map locates the existing row. indexOf is still checked because the
        // mapped object may already be gone from data, and then the entry is treated as new.
        if (adapter.getAwsConversationForCid(c.getAwsConversationId()) != null) {
            int index = data.indexOf(adapter.getAwsConversationForCid(c.getAwsConversationId()));
            if (index != -1) {
                data.set(index, c);
                isExist = true;
            }
        }
        // The map is updated whether or not the entry was found, so later lookups for this id
        // resolve to the newest object.
        adapter.putAwsConversationToMap(c.getAwsConversationId(), c);
        if (!isExist) {
            if (MessageConvertUtils.getRongType(c) != null && MessageConvertUtils.getRongType(c).equals(Conversation.ConversationType.PRIVATE)) {
                ContactBean bean = UserDao.getInstance(mContext).getUserBean(c.getAwsConversationId());
                if (bean != null) {
                    c.setTitle(bean.getUserName());
                    c.setPortraitUrl(bean.getUserPhoto());
                }
            } else if (MessageConvertUtils.getRongType(c) != null && MessageConvertUtils.getRongType(c).equals(Conversation.ConversationType.GROUP)) {
                GroupModel group = GroupDao.getInstance(mContext).getGroupModel(c.getAwsConversationId());
                if (group != null) {
                    c.setTitle(group.getGroupName());
                    c.setPortraitUrl(group.getGroupIcon());
                }
            }

            AwsConversation mr = c;
            // With isInsert, an unpinned conversation goes just before the first unpinned Rong
            // entry, which is the top of the unpinned Rong block. A pinned one goes at index 1,
            // just behind whatever is at index 0.
            if (isInsert) {
                if (!c.isTop()) {
                    int firstIndex = -1;
                    for (int i = 0; i < data.size(); i++) {
                        if (MessageConvertUtils.isRong(data.get(i))) {
                            AwsConversation cin = data.get(i);
                            if (cin != null) {
                                if (!cin.isTop()) {
                                    firstIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (firstIndex >= 0) {
                        data.add(firstIndex, mr);
                    } else {
                        data.add(mr);
                    }
                } else {
                    // Index 1 is used so that slot 0, which may hold the aggregation entry, stays
                    // in place. With an empty list, index 0 is the only valid position.
                    if (data.size() > 0) {
                        data.add(1, mr);
                    } else {

                        data.add(0, mr);
                    }
                }
            } else {
                if (c.isTop()) {
                    if (data.size() > 0) {
                        data.add(1, mr);
                    } else {

                        data.add(0, mr);
                    }
                } else {
                    data.add(mr);
                }
            }

            // The sort here runs over the whole list, including index 0, unlike the branch below,
            // which lifts the aggregation entry out first. data.get(0) throws if data is empty,
            // but an element was just added, so it is not empty here.
            if (data.get(0) != null && data.get(0).getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE)) {
                Collections.sort(data, new MessageComparator());
            } else {
                Collections.sort(data, new MessageCateComparator());
            }
        } else {
            // The existing entry is taken out and placed again with the same pinned-state rules.
            // Entries match on both id and type, so a private chat and a group chat that share an
            // id are not confused.
            Iterator<AwsConversation> iterator = data.iterator();
            AwsConversation mr = null;
            while (iterator.hasNext()) {
                AwsConversation obj = iterator.next();
                if (MessageConvertUtils.isRong(obj)) {
                    AwsConversation c1 = (AwsConversation) obj;
                    if (c.getAwsConversationId().equals(c1.getAwsConversationId()) && c.getAwsConversationType().equals(c1.getAwsConversationType())) {
                        mr = (AwsConversation) obj;
                        iterator.remove();
                    }
                }
            }

            // mr is the old object that was removed from data, not the new c, yet the data.set
            // above has already put c in its place. When nothing matches, nothing is re-added.
            if (mr != null) {
                if (!c.isTop()) {
                    int firstIndex = -1;
                    for (int i = 0; i < data.size(); i++) {
                        if (MessageConvertUtils.isRong(data.get(i))) {
                            AwsConversation cin = data.get(i);
                            if (cin != null) {
                                if (!cin.isTop()) {
                                    firstIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (firstIndex >= 0) {
                        data.add(firstIndex, mr);
                    } else {
                        data.add(mr);
                    }
                } else {
                    if (data.size() > 0) {
                        data.add(1, mr);
                    } else {
                        data.add(0, mr);
                    }
                }
            }
            // The aggregation entry is kept at index 0 across the sort because MessageComparator
            // has no rule for it. If data is empty at this point, data.get(0) throws.
            if (data.get(0) != null && data.get(0).getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE)) {
                AwsConversation obj = data.get(0);
                data.remove(0);
                Collections.sort(data, new MessageComparator());
                data.add(0, obj);
            } else {
                Collections.sort(data, new MessageCateComparator());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 通过api查询该消息所在的会话并更新数据
     */
    public void updataRongLastMessage(int messageId) {
        // Finds the Rong rows whose last message has this numeric id, compared as a string, and
        // fetches each conversation again so a recalled message is replaced. c1.getAwsMessage() is
        // assumed to be non-null for Rong rows.
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            if (MessageConvertUtils.isRong(data.get(i))) {
                AwsConversation c1 = (AwsConversation) data.get(i);
                if (("" + messageId).equals(c1.getAwsMessage().getMessageId())) {
                    AwsClient.ResultCallback<AwsConversation> resultCallback = new AwsClient.ResultCallback<AwsConversation>() {
                        @Override
                        public void onSuccess(AwsConversation awsConversion) {
                            if (awsConversion != null) {
                                ArrayList<AwsConversation> css = new ArrayList<>();
                                css.add(awsConversion);
                                updataOrAddConversion(css, true);
                            }
                        }

                        @Override
                        public void onError(AslpError error) {

                        }
                    };
                    AwsClient.getAwsConversation(c1.getAwsConversationId(), c1.getAwsConversationType(), resultCallback);
                }

            }
        }
    }


    /**
     * Loads conversations only when connected. When disconnected, it connects and calls itself
     * again on success. In any other connection state it does nothing.
     */
    public void getRongImMessage() {
        if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            getMesFromRong();
        } else if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            AwsClient.connect(getActivity(), new AwsClient.ConnectCallback() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        resCount = -1;
                        getRongImMessage();
                    }
                }

                @Override
                public void onError(AslpError error) {
                    if (error != null && error.getErrorCode() == 30015) {
                        getMesFromRong();
                    }
                }
            });
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != toolbar.getMenu()) {
            toolbar.getMenu().clear();
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != bar) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.common_title);
        title.setText(getActivity().getString(R.string.message_title));
        updateLastMes();
    }

    MenuItem actionAdd;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_message) {
            MorePopWindow morePopWindow = new MorePopWindow(getActivity());
            morePopWindow.showPopupWindow(divierText);
        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(getActivity(), ActivitySearchMessage.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes data directly, so data and the list shown by the adapter must stay in
        // the same order.
        AwsConversation model = data.get(position);

        if (model.getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE)) {
            Intent intentSystem = new Intent(getActivity(), ActivityMessageSystem2.class);
            getActivity().startActivityForResult(intentSystem, 10001);
        } else if (MessageConvertUtils.isRong(model)) {
            if (!TextUtils.isEmpty(model.getTitle())) {
                AwsClient.startAwsConversation(getActivity(), model.getAwsConversationId(), model.getTitle(), model.getAwsConversationType());
            } else {
                AwsClient.startAwsConversation(getActivity(), model.getAwsConversationId(), "", model.getAwsConversationType());
            }
        } else if (model.getAwsConversationType().equals(AwsConversationType.SYSTEM_MESSAGE)) {
            AwsConversation ms = (AwsConversation) data.get(position);
            Intent intentList = new Intent(getActivity(), MessageListActivity.class);
            intentList.putExtra("message", ms);
            startActivityForResult(intentList, 10002);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (MessageConvertUtils.isRong(data.get(position))) {
            showMenuItem(position);
        }
        return true;
    }

    DialogSheetMenu menu;

    /**
     * The delete menu is offered only for rows that are neither the aggregation entry nor a system
     * message. Deletion calls the server first and removes the row from the local list only after
     * success.
     */
    public void showMenuItem(final int pos) {
        if (!data.get(pos).getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE) && !data.get(pos).getAwsConversationType().equals(AwsConversationType.SYSTEM_MESSAGE)) {
            menu = new DialogSheetMenu(getActivity());
            menu.builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            menu.addSheetItem(getString(R.string.portal_entrust_del), null,
                    new DialogSheetMenu.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            AwsClient.ResultCallback<Boolean> resultCallback = new AwsClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    // This removes by the position that was captured when the menu
                                    // opened. If data has been re-sorted or changed in the
                                    // meantime, a different row is removed.
                                    data.remove(pos);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            MessageStringEvent messageStringEvent = new MessageStringEvent("");
                                            messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                                            EventBus.getDefault().post(messageStringEvent);
                                        }
                                    });
                                }

                                @Override
                                public void onError(AslpError error) {

                                }
                            };
                            AwsConversation mes = data.get(pos);
                            if (mes != null) {
                                AwsClient.removeAwsConversation(mes.getAwsConversationId(), mes.getAwsConversationType(), resultCallback);
                            }
                        }
                    });
            menu.show();
        }
    }

    public void batchQueryGroupInfo(final ArrayList<String> groups) {
        AwsClient.ResultCallback<List<GroupModel>> resultCallback=new AwsClient.ResultCallback<List<GroupModel>>() {
            @Override
            public void onSuccess(List<GroupModel> groups) {
                updateAdapterGroup(groups);
            }

            @Override
            public void onError(AslpError error) {

            }
        };

        AwsClient.getGroupsByIds(groups,resultCallback);
    }

    public void batchQueryUserInfo(final ArrayList<String> contacts) {
        AwsClient.ResultCallback<List<ContactBean>> resultCallback=new AwsClient.ResultCallback<List<ContactBean>>() {
            @Override
            public void onSuccess(List<ContactBean> beans) {
                updateAdapterContact(beans);
            }

            @Override
            public void onError(AslpError error) {

            }
        };
        AwsClient.getUsersByIds(contacts,resultCallback);
    }

    /**
     * 按ID批量获取公众服务信息
     */
    public void batchQueryPsInfo(final ArrayList<String> pubServices) {
        AwsClient.ResultCallback<List<PSModel>> resultCallback=new AwsClient.ResultCallback<List<PSModel>>() {
            @Override
            public void onSuccess(List<PSModel> ps) {
                updateAdapterPs(ps);
            }

            @Override
            public void onError(AslpError error) {

            }
        };

        AwsClient.getPublicServicesByIds(pubServices,resultCallback);
    }

    /**
     * Updates title and icon in place for each group that is in the adapter's id map and still in
     * data, then refreshes the view once.
     */
    public void updateAdapterGroup(List<GroupModel> groups){
        for (GroupModel group : groups) {
            if (adapter.getAwsConversationForCid(group.getId()) != null) {
                int index = data.indexOf(adapter.getAwsConversationForCid(group.getId()));
                if (index != -1) {
                    data.get(index).setTitle(group.getGroupName());
                    data.get(index).setPortraitUrl(group.getGroupIcon());
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A refresh is posted for every matched contact instead of once at the end.
     */
    public void updateAdapterContact(List<ContactBean> beans){
        for (ContactBean bean : beans) {
            if (adapter.getAwsConversationForCid(bean.getUserId()) != null) {
                int index = data.indexOf(adapter.getAwsConversationForCid(bean.getUserId()));
                if (index != -1) {
                    data.get(index).setTitle(bean.getUserName());
                    data.get(index).setPortraitUrl(bean.getUserPhoto());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Matches public services against Rong rows by id and stops at the first match for each
     * service.
     */
    public void updateAdapterPs(List<PSModel> ps){
        for (final PSModel p : ps) {
            for (final AwsConversation obj : data) {
                if (MessageConvertUtils.isRong(obj)) {
                    if (obj.getAwsConversationId().equals(p.getPublicServiceId())) {
                        obj.setTitle(p.getName());
                        obj.setPortraitUrl(p.getAppMobileLogo());
                        break;
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        if (userId != null) {
            ContactBean bean = UserDao.getInstance(mContext).getUserBean(userId);
            if (bean != null) {
                GroupUserInfo info = new GroupUserInfo(groupId, userId, bean.getUserName());
                onGroupUserRefresh(info);
                return info;
            } else {
                RongMessageHttps.queryUserInfo(getActivity(), this, this, groupId, userId);
            }
        }
        return null;
    }

    @Override
    public Group getGroupInfo(String groupId) {
        if (groupId != null) {
            GroupModel gm = GroupDao.getInstance(mContext).getGroupModel(groupId);
            if (gm != null) {
                // The Group is built with groupId as its name as well as its id, and the icon
                // comes from the cache.
                Group group = new Group(groupId, groupId, gm.getGroupIcon() == null ? null : Uri.parse(gm.getGroupIcon()));
                onGroupInfoRefresh(group);
                return group;
            } else {
                RongMessageHttps.queryGroupInfo(getActivity(), this, this, groupId);
            }
        }
        return null;
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = null;
        if (userId != null) {
            ContactBean bean = UserDao.getInstance(mContext).getUserBean(userId);
            if (bean != null) {
                userInfo = new UserInfo(userId, bean.getUserName(), Uri.parse(bean.getUserPhoto()));
                onUserInfoRefresh(userInfo);
                return userInfo;
            } else {
                RongMessageHttps.queryUserInfo(getActivity(), this, this, null, userId);
            }
        }

        // When the user is unknown locally, a placeholder with an empty name and portrait is
        // returned while the remote query runs.
        if (userId != null) {
            userInfo = new UserInfo(userId, "", Uri.parse(""));
        }
        return userInfo;
    }

    @Override
    public void onGroupUserRefresh(GroupUserInfo groupUserInfo) {
        boolean isChange = false;
        for (AwsConversation obj : data) {
            if (MessageConvertUtils.isRong(obj)) {
                AwsConversation cn = obj;
                // Conversation ids are URI-decoded before comparing with the user id.
                if (Uri.decode(cn.getAwsConversationId()).equals(groupUserInfo.getUserId())) {
                    cn.setTitle(groupUserInfo.getNickname());
                    isChange = true;
                }
            }
        }
        if (isChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onGroupInfoRefresh(Group group) {
        boolean isChange = false;
        for (AwsConversation obj : data) {
            if (MessageConvertUtils.isRong(obj)) {
                AwsConversation cn = obj;
                // This compares a String with the Group object itself, so the equals is never true
                // and no row is updated here.
                if (cn.getAwsConversationId().equals(group)) {
                    cn.setTitle(group.getName());
                    cn.setPortraitUrl(group.getPortraitUri().toString());
                    isChange = true;
                }
            }
        }
        if (isChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onUserInfoRefresh(UserInfo userInfo) {
        boolean isChange = false;
        for (AwsConversation obj : data) {
            if (MessageConvertUtils.isRong(obj)) {
                AwsConversation cn = obj;
                if (Uri.decode(cn.getAwsConversationId()).equals(userInfo.getUserId())) {
                    cn.setTitle(userInfo.getName());
                    cn.setPortraitUrl(userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "");
                    isChange = true;
                }
            }
        }
        if (isChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void notifyAdapter() {
        if (adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * With preference "1" the Rong list is loaded; otherwise the cached conversation list is
     * loaded. Both results are pre-sorted and merged with isInsert set to false on the handler.
     */
    public void getMesFromRong() {
        if (PreferenceHelper.getSysMessageShow(MyApplication.getInstance()).equals("1")) {
            AwsClient.ResultCallback<List<AwsConversation>> getAwsConversionRongListCallback = new AwsClient.ResultCallback<List<AwsConversation>>() {
                @Override
                public void onSuccess(final List<AwsConversation> awsConversions) {
                    if (awsConversions != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Collections.sort(awsConversions, new ConversationComparator());
                                updataOrAddConversion(awsConversions, false);
                                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                                messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                                EventBus.getDefault().post(messageStringEvent);
                                notifyAdapter();
                            }
                        });
                    }
                }

                @Override
                public void onError(AslpError error) {

                }
            };

            AwsClient.getAwsConversationRongList(getAwsConversionRongListCallback);

        } else {
            AwsClient.ResultCallback<List<AwsConversation>> getCacheAwsConversionListCallback = new AwsClient.ResultCallback<List<AwsConversation>>() {

                @Override
                public void onSuccess(final List<AwsConversation> awsConversions) {
                    if (awsConversions != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Collections.sort(awsConversions, new ConversationComparator());
                                updataOrAddConversion(awsConversions, false);
                                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                                messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                                EventBus.getDefault().post(messageStringEvent);
                                notifyAdapter();
                            }
                        });
                    }
                }

                @Override
                public void onError(AslpError error) {

                }
            };

            AwsClient.getCacheAwsConversationList(getCacheAwsConversionListCallback);
        }


    }

    /**
     * EventBus already delivers on the main thread; the extra handler post defers the work until
     * after the current message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(final MessageStringEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Actions and events are matched by literal strings, so their senders must use
                // exactly these values.
                if (event.getAction().equals("com.evvalio.byod.portal.message.system")) {
                    if (event.getEvent().equals("conversion")) {
                        if (event.getEventObject() != null && event.getEventObject() instanceof AwsConversation) {
                            AwsConversation cn = (AwsConversation) event.getEventObject();
                            if (cn != null) {
                                refrushRongMesCount(cn);
                            }
                        }
                    } else if (event.getEvent().equals("remove")) {
                        if (event.getEventObject() != null) {
                            String targetId = (String) event.getEventObject();
                            if (!TextUtils.isEmpty(targetId)) {
                                removeRongConversation(targetId);
                            }
                        }
                    } else if (event.getEvent().equals("update")) {
                        updateLastMes();
                    } else if (event.getEvent().equals("add")) {
                        refrushMes();
                    }
                    MessageStringEvent messageStringEvent = new MessageStringEvent("");
                    messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                    EventBus.getDefault().post(messageStringEvent);
                } else if (event.getAction().equals("com.evvalio.byod.portal.service.unfollow")) {
                    if ((event.getEvent().equals("targetId"))) {
                        if (event.getEventObject() != null) {
                            String targetId = (String) event.getEventObject();
                            if (!TextUtils.isEmpty(targetId)) {
                                removeRongConversation(targetId);
                                MessageStringEvent messageStringEvent = new MessageStringEvent("");
                                messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                                EventBus.getDefault().post(messageStringEvent);
                            }
                        }
                    }
                } else if (event.getAction().equals("com.evvalio.byod.portal.group.top")) {
                    if (event.getEvent().equals("targetId")) {
                        if (event.getEventObject() != null) {
                            String targetId = (String) event.getEventObject();
                            if (!TextUtils.isEmpty(targetId)) {
                                refrushTopList(targetId, AwsConversationType.RONG_CONVERSION_GROUP);
                            }
                        }
                    } else if (event.getEvent().equals("pubId")) {
                        // Unlike the "targetId" case, there is no null check before this cast;
                        // TextUtils.isEmpty treats a null value as empty.
                        String targetId = (String) event.getEventObject();
                        if (!TextUtils.isEmpty(targetId)) {
                            refrushTopList(targetId, AwsConversationType.RONG_APP_PUBLIC_SERVICE);
                        }
                    } else if (event.getEvent().equals("chatId")) {
                        String targetId = (String) event.getEventObject();
                        if (!TextUtils.isEmpty(targetId)) {
                            refrushTopList(targetId, AwsConversationType.RONG_CONVERSION_PRIVATE);
                        }
                    }
                } else if (event.getAction().equals("com.evvalio.byod.portal.app.fragment.message.action")) {
                    if (event.getEvent().equals("MessageFragmenMenu")) {
                        if (event.getEventObject() != null && event.getEventObject() instanceof Integer) {
                            Integer pos = (Integer) event.getEventObject();
                            showMenuItem(pos);
                        }
                    }
                } else if (event.getAction().equals("com.evvalio.byod.portal.message.rong.arrived")) {
                    if (event.getEvent().equals("MessageFragmenArrived")) {
                        if (event.getEventObject() != null && event.getEventObject() instanceof AwsMessage) {
                            AwsMessage awsMessage = (AwsMessage) event.getEventObject();
                            AwsClient.ResultCallback<AwsConversation> resultCallback=new AwsClient.ResultCallback<AwsConversation>() {
                                @Override
                                public void onSuccess(AwsConversation cn) {
                                    ContactBean bean = null;
                                    GroupModel group = null;
                                    // cn is used before the null check below, so a null result
                                    // throws here.
                                    if (cn.getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_PRIVATE)) {
                                        bean = UserDao.getInstance(MyApplication.getInstance()).getUserBean(cn.getAwsConversationId());
                                    } else if (cn.getAwsConversationType().equals(AwsConversationType.RONG_CONVERSION_GROUP)) {
                                        group = GroupDao.getInstance(MyApplication.getInstance()).getGroupModel(cn.getAwsConversationId());
                                    }

                                    if (cn != null) {
                                        // When neither the user nor the group is cached locally,
                                        // the batch path is used so a remote lookup fills in the
                                        // title and portrait.
                                        if (bean == null && group == null) {
                                            ArrayList<AwsConversation> css = new ArrayList<>();
                                            css.add(cn);
                                            updataOrAddConversion(css, true);
                                        } else {
                                            updataConversation(cn, true);
                                        }

                                        MessageStringEvent messageStringEvent = new MessageStringEvent("");
                                        messageStringEvent.setAction("com.evvalio.byod.portal.other.count");
                                        EventBus.getDefault().post(messageStringEvent);
                                    }
                                }

                                @Override
                                public void onError(AslpError error) {

                                }
                            };
                            AwsClient.getAwsConversation(awsMessage.getAwsConversationId(), awsMessage.getAwsConversationType(), resultCallback);
                        }
                    }
                } else if (event.getAction().equals("com.evvalio.byod.portal.message.refrush")) {
                    if (event.getEvent().equals("MessageFragmenRefrush")) {
                        if (PortalEnv.refresh) {
                            refrushMes();
                            notifyAdapter();
                        }
                    } else if (event.getEvent().equals("MessageLocalFragmenRefrush")) {
                        refrushLocalMes();
                    } else if (event.getEvent().equals("MessageNotifyFragmenRefrush")) {
                        notifyAdapter();
                    } else if (event.getEvent().equals("MessageGetRongFragmenRefrush")) {
                        getRongImMessage();
                    }
                }
            }
        });

    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        updataRongLastMessage(event.getMessageId());
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        updataRongLastMessage(event.getMessageId());
    }

    /**
     * Sort order for the conversation list: the AGGREGATION_SYSTEM_MESSAGE entry compares as
     * greater than anything, so it sorts to the end rather than the front; then pinned (isTop)
     * entries come before unpinned ones, and within each group newer lastTime comes first. When
     * both sides are the aggregation entry the first test returns 1 both ways, so the ordering is
     * not symmetric for that pair.
     */
    public static class MessageCateComparator implements Comparator<AwsConversation> {
        @Override
        public int compare(AwsConversation o1, AwsConversation o2) {
            if (o1.getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE))
                return 1;
            if (o2.getAwsConversationType().equals(AwsConversationType.AGGREGATION_SYSTEM_MESSAGE))
                return -1;
            if (o2.isTop() && !o1.isTop()) {
                return 1;
            } else if (!o2.isTop() && o1.isTop()) {
                return -1;
            } else if (!o2.isTop() && !o1.isTop()) {
                Date d1 = new Date(o1.getLastTime());
                Date d2 = new Date(o2.getLastTime());
                return d2.compareTo(d1);
            } else if (o2.isTop() && o1.isTop()) {
                Date d1 = new Date(o1.getLastTime());
                Date d2 = new Date(o2.getLastTime());
                return d2.compareTo(d1);
            } else {
                return 0;
            }
        }
    }

    /**
     * Pinned entries first, then newest lastTime first within each group. It has no special case
     * for the aggregation entry, so callers lift that entry out of index 0 before sorting and put
     * it back afterwards.
     */
    public static class MessageComparator implements Comparator<AwsConversation> {
        @Override
        public int compare(AwsConversation o1, AwsConversation o2) {
            if (o2.isTop() && !o1.isTop()) {
                return 1;
            } else if (!o2.isTop() && o1.isTop()) {
                return -1;
            } else if (!o2.isTop() && !o1.isTop()) {
                return Long.valueOf(o2.getLastTime()).compareTo(Long.valueOf(o1.getLastTime()));
            } else if (o2.isTop() && o1.isTop()) {
                return Long.valueOf(o2.getLastTime()).compareTo(Long.valueOf(o1.getLastTime()));
            } else {
                return 0;
            }
        }
    }

    /**
     * Unlike MessageComparator, this sorts unpinned entries ahead of pinned ones. Unpinned entries
     * are ordered newest first and pinned entries oldest first. It is only used on an incoming
     * batch before it is merged, and the merge re-sorts data afterwards.
     */
    public static class ConversationComparator implements Comparator<AwsConversation> {
        @Override
        public int compare(AwsConversation c1, AwsConversation c2) {
            if (c2.isTop() && !c1.isTop()) {
                return -1;
            } else if (!c2.isTop() && c1.isTop()) {
                return 1;
            } else if (!c2.isTop() && !c1.isTop()) {
                return Long.valueOf(c2.getLastTime()).compareTo(Long.valueOf(c1.getLastTime()));
            } else if (c2.isTop() && c1.isTop()) {
                // The operands are in the opposite order from the unpinned branch, so pinned
                // entries come out ascending by lastTime. For example, times 5 and 9 sort as 5, 9.
                return Long.valueOf(c1.getLastTime()).compareTo(Long.valueOf(c2.getLastTime()));
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the bus keeps a reference to the
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
