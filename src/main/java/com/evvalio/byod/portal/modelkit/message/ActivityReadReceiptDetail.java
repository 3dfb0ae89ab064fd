/*
 * Shows who has and has not read one group message, as two swipeable pages (unread first, read
 * second) of member avatar grids under two clickable title tabs with a sliding cursor image.
 * onCreate builds the pages, then reads the Message from the intent and, for group conversations
 * only, requests the group's details. The success callback parses the members into ContactBeans
 * and refreshes the RongIM caches. It saves the group through GroupDao, splits members into read
 * and unread lists by the receipt's responder map, and then fills the tab counts and grids.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.GroupCallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.contact.ContactActivity;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.model.CustomContactItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Owns the shared lists readMember, unreadMember and beans, which are rebuilt on each successful
 * group query and then shown by initDataView.
 */
public class ActivityReadReceiptDetail extends BaseActivity {

    private final static String TAG = "ActivityeadReceiptDetail";
    private Toolbar toolbar;
    private TextView titleText;
    ViewPager pager = null;
    List<View> viewContainer = new ArrayList<>();
    List<String> titleContainer = new ArrayList<>();
    private View readView, unreadView;
    private GridView gridRead,gridUnread;
    private Message message;
    GroupModel model;
    private ImageView titleCursor;
    /**
     * Index of the page the cursor currently marks: 0 for unread, 1 for read; onPageSelected
     * compares against it to pick the animation direction.
     */
    private int currentCursorIndex;
    /**
     * Left inset that centres the cursor image under the first tab; it is set in
     * initCursorPosition and is also the start point of the move to the read tab.
     */
    private int offset;
    private int screenWidth;
    private TextView tv_title_read,tv_title_unread;
    private TextView promptReadText,promptUnreadText;
    private List<ContactBean> readMember = new ArrayList<>();
    private List<ContactBean> unreadMember = new ArrayList<>();
    private List<ContactBean> beans = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_receipt_detail);

        ActionBar bar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(getString(R.string.read_receipt_detail_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initViews must run before the group query so that the pages, title views and prompt
        // views exist when the callback fills them.
        initViews();

        // The message arrives as a Parcelable extra under the key "Message"; for a null or
        // non-group message no request is made and both tabs keep their initial count of 0.
        message = getIntent().getParcelableExtra("Message");
        //  请求消息中的群成员的信息
        if (message != null && message.getConversationType() == Conversation.ConversationType.GROUP) {
            queryGroupInfo();
        }

    }

    /**
     * 获取群组详情信息
     */
    private void queryGroupInfo() {
        // Only the success path does work; failure and error leave the screen as initViews left
        // it.
        AslpCallBack cBack = new GroupCallBackWithProgress(this, "") {

            @Override
            public void onSuccess2(String result) {
                JSONObject o = JSONObject.parseObject(result);
                JSONObject jsonData = o.getJSONObject("data");
                if (jsonData != null) {
                    // The member list is cleared first so a repeated success does not append the
                    // same members twice.
                    beans.clear();
                    JSONObject jsonGroup = jsonData.getJSONObject("group");
                    if (jsonGroup != null) {
                        model = JSONObject.parseObject(jsonGroup.toString(),
                                GroupModel.class);
                        // Pushes the fresh group name and icon into the RongIM group cache; a null
                        // icon string becomes a null Uri rather than a parsed empty one.
                        RongIM.getInstance().refreshGroupInfoCache(new Group(model.getId(), model.getGroupName(), model.getGroupIcon() != null ? Uri.parse(model.getGroupIcon()) : null));
                        JSONArray jsonLists = jsonData
                                .getJSONArray("members");
                        // Any exception inside the loop stops parsing at that member, but the
                        // members already added are still split and shown below, because
                        // setReadReceiptMember runs after the catch.
                        try {
                            for (int i = 0; i < jsonLists.size(); i++) {
                                JSONObject data = (JSONObject) jsonLists.get(i);
                                ContactBean job = new ContactBean();
                                job.setDepartmentId(data.getString("departmentId"));
                                job.setEmail(data.getString("email"));
                                // 邮箱
                                job.setMobile(data.getString("mobile"));
                                // 手机号
                                job.setOfficeTel(data.getString("officeTel"));
                                // 座机
                                job.setPhotoLastModified(data.getString("photoLastModified"));
                                // 头像mtime
                                job.setPositionName(data
                                        .getString("positionName"));
                                // 身份名称
                                job.setPositionNo(data.getString("positionNo"));
                                // 身份编号
                                job.setIsOnline(data.getString("isOnline"));
                                job.setPreSpell(data.getString("preSpell"));
                                job.setUniqueId(data.getString("uniqueId"));
                                // The user id is taken from up to three keys and the last one
                                // present wins, in the order "userId", then "user", then "UID";
                                // for example, a record with userId "a" and UID "b" ends with id
                                // "b".
                                if (data.containsKey("userId"))
                                    job.setUserId(data.getString("userId"));
                                if (data.containsKey("user")) {
                                    job.setUserId(data.getString("user"));
                                }
                                job.setUserName(data.getString("userName"));
                                if (data.containsKey("UID"))
                                    job.setUserId(data.getString("UID"));
                                if (data.containsKey("photoUrl"))
                                    job.setUserPhoto(data.getString("photoUrl"));
                                if (data.containsKey("customInfo"))
                                    job.setCustomInfo(JSON.parseArray(data.getString("customInfo"), CustomContactItem.class));
                                beans.add(job);

                                // Caches each member's display name for this group in RongIM,
                                // using the group id from the model parsed above.
                                RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(model.getId(), job.getUserId(), job.getUserName()));
                            }

                            if (model != null) {
                                // The member count stored with the group is the number of parsed
                                // members, so it is smaller if parsing stopped early.
                                model.setGroupMemberCount(beans.size());
                                GroupDao.getInstance(getApplicationContext()).insertContact(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setReadReceiptMember(beans);

                        initDataView();
                    }
                }
            }

            @Override
            public void onFailer2(int statusCode) {

            }

            @Override
            public void onError2() {


            }
        };

        // The request is sent only for a non-empty target id, which for a group conversation is
        // the group id passed to RequestHelper.
        if (!TextUtils.isEmpty(message.getTargetId())) {
            RequestHelper.queryGroupInfo(message.getTargetId(), cBack);
        }

    }

    /**
     * Splits the members into read and unread by whether their id is a key of the message's
     * responder map, leaving out the signed-in user. Responders who are no longer members are then
     * appended to the read list.
     */
    private void setReadReceiptMember(List<ContactBean> groupMemberList) {
        // Both lists are created with the activity, so this early return and the null checks below
        // only matter if a field is later set to null.
        if (unreadMember == null && readMember == null)
            return;
        // 清空数据
        if (unreadMember != null)
            unreadMember.clear();
        if (readMember != null)
            readMember.clear();

        if (groupMemberList != null && groupMemberList.size() > 0) {
            for (ContactBean member : groupMemberList) {
                // Skips the signed-in user, compared by uid from PortalEnv, so the sender never
                // appears in either grid.
                if (member.getUserId().equals(PortalEnv.getInstance().getUser().getUid()))
                    continue;

                if (isReadMember(member))
                    readMember.add(member);
                else
                    unreadMember.add(member);
            }

            // check是否有用户离群
            Map map = message.getReadReceiptInfo().getRespondUserIdList();

            if (map != null) {
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object key = entry.getKey();
                    if (!isGroupMember(key.toString(), groupMemberList) && !isGroupMember(key.toString(), readMember)) {
                        final ContactBean quitMember = new ContactBean();
                        // A departed user's name and portrait come from the RongIM user cache when
                        // it has the id; otherwise the raw id is shown as the name and the photo
                        // is empty.
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(key.toString());
                        if (userInfo != null) {
                            quitMember.setUserId(key.toString());
                            quitMember.setUserName(userInfo.getName());
                            quitMember.setUserPhoto(userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "");
                        } else {
                            quitMember.setUserId(key.toString());
                            quitMember.setUserName(key.toString());
                            quitMember.setUserPhoto("");
                        }

                        if (readMember != null)
                            readMember.add(quitMember);

                    }
                }
            }
        }
    }

    /**
     * A member counts as read only when the message, its receipt info and a non-empty responder
     * map all exist and the map contains the member's user id.
     */
    private boolean isReadMember(ContactBean member) {
        if (message != null && message.getReadReceiptInfo() != null && message.getReadReceiptInfo().getRespondUserIdList() != null && message.getReadReceiptInfo().getRespondUserIdList().size() > 0
                && message.getReadReceiptInfo().getRespondUserIdList().containsKey(member.getUserId()))
            return true;
        return false;
    }

    /**
     * Linear search by user id; a null or empty list always gives false.
     */
    private boolean isGroupMember(String userId, List<ContactBean> groupMemberList) {
        if (groupMemberList != null && groupMemberList.size() > 0)
            for (ContactBean member : groupMemberList)
                if (userId.equals(member.getUserId()))
                    return true;

        return false;
    }

    /**
     * 初始化ViewPager
     */
    private void initViews() {
        // Index 0 is the unread page and index 1 the read page; the tab click handlers and
        // onPageSelected rely on this order.
        pager = (ViewPager) findViewById(R.id.view_pager_read_receipt);
        // Both pages inflate the same layout, so the grid and prompt views must be looked up
        // inside each inflated view, not through the activity.
        readView = LayoutInflater.from(this).inflate(R.layout.activity_read_receipt_tab, null);
        unreadView = LayoutInflater.from(this).inflate(R.layout.activity_read_receipt_tab, null);
        viewContainer.add(unreadView);
        viewContainer.add(readView);


        tv_title_read = (TextView) findViewById(R.id.tv_title_read);
        tv_title_unread = (TextView) findViewById(R.id.tv_title_unread);
        // The unread tab starts highlighted, matching the pager's starting page 0.
        tv_title_unread.setTextColor(getResources().getColor(R.color.color_button_blue));
        tv_title_read.setTextColor(getResources().getColor(R.color.color_normal_text));
        String formatString = getResources().getString(R.string.read_receipt_unread_number);
        // Tab titles start with a count of 0 and are refreshed in initDataView once members load.
        String content = String.format(formatString, 0);
        tv_title_unread.setText(content);
        tv_title_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, false);
            }
        });
        formatString = getResources().getString(R.string.read_receipt_read_number);
        content = String.format(formatString, 0);
        tv_title_read.setText(content);
        tv_title_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, false);
            }
        });
        promptReadText = (TextView) readView.findViewById(R.id.tv_prompt);
        promptUnreadText = (TextView) unreadView.findViewById(R.id.tv_prompt);


        // Must run before PageChangeListener is created, because that listener computes its step
        // from screenWidth when it is built; if it ran later the step would be 0.
        initCursorPosition();
        pager.setAdapter(mPagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setCurrentItem(0, false);

    }

    /**
     * 初始化数据View
     */

    private void initDataView() {

        // The read count is the size of the whole responder map, so it can differ from the read
        // grid. For example, if the signed-in user is one of 3 responders, the tab shows 3 while
        // the grid shows 2. The unread count is the unread list size.
        int readCount = 0, unreadCount = 0;
        if (message != null && message.getReadReceiptInfo() != null && message.getReadReceiptInfo().getRespondUserIdList() != null)
            readCount = message.getReadReceiptInfo().getRespondUserIdList().size();
        tv_title_read.setText(String.format(getResources().getString(R.string.read_receipt_read_number), readCount));
        if (unreadMember != null)
            unreadCount = unreadMember.size();
        tv_title_unread.setText(String.format(getResources().getString(R.string.read_receipt_unread_number), unreadCount));

        if (readView != null && unreadView != null) {
            GridAdapter mReadGridAdapter;
            gridRead = (GridView) readView.findViewById(R.id.gv_group_member);
            gridUnread = (GridView) unreadView.findViewById(R.id.gv_group_member);

            // An empty read list leaves the grid without an adapter and shows the prompt with
            // whatever text the layout gives it.
            if (readMember != null && readMember.size() > 0) {
                mReadGridAdapter = new GridAdapter(this, readMember);
                gridRead.setAdapter(mReadGridAdapter);
            } else
                promptReadText.setVisibility(View.VISIBLE);

            if (unreadMember != null && unreadMember.size() > 0)
                gridUnread.setAdapter(new GridAdapter(this, unreadMember));
            else {
                // An empty unread list means everyone else has read the message, so the unread
                // prompt text is replaced with the all-read message.
                promptUnreadText.setVisibility(View.VISIBLE);
                promptUnreadText.setText(getResources().getString(R.string.read_receipt_all_read));
            }

        }

    }

    /**
     * 初始化标题栏光标的位置
     */

    private void initCursorPosition() {
        titleCursor = (ImageView) findViewById(R.id.img_title_cursor);
        // Decodes the cursor drawable only to learn its pixel width.
        int cursorWidth = BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_read_message_member_cursor).getWidth();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        // Centres the cursor within one tab's share of the screen; with a 1080 px screen, 2 pages
        // and a 60 px cursor, offset is (540 − 60) / 2 = 240.
        offset = (screenWidth / viewContainer.size() - cursorWidth) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        titleCursor.setImageMatrix(matrix);

    }

    /**
     * 页卡切换侦听器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The width of one tab, for example 1080 / 2 = 540 px.
         */
        int step = screenWidth / viewContainer.size();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A new animation is made only when the cursor actually changes tab; reselecting the
            // current page leaves it null and skips the animation.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currentCursorIndex == 1) {
                        animation = new TranslateAnimation(step, 0, 0, 0);
                        tv_title_unread.setTextColor(getResources().getColor(R.color.color_button_blue));
                        tv_title_read.setTextColor(getResources().getColor(R.color.color_normal_text));
                    }
                    break;
                case 1:
                    if (currentCursorIndex == 0) {
                        // Moves the cursor from the first tab's centred position to one tab width
                        // to the right, while swapping the highlight colours of the two titles.
                        animation = new TranslateAnimation(offset, step, 0, 0);
                        tv_title_unread.setTextColor(getResources().getColor(R.color.color_normal_text));
                        tv_title_read.setTextColor(getResources().getColor(R.color.color_button_blue));
                    }
                    break;

            }
            // The index is updated even when no animation runs, so the next selection compares
            // against the page really showing.
            currentCursorIndex = position;
            if (animation != null) {
                // Keeps the cursor at the animation's end position after the 300 ms run.
                animation.setFillAfter(true);
                animation.setDuration(300);
                titleCursor.startAnimation(animation);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 已读、未读成员的适配器
     */

    private class GridAdapter extends BaseAdapter {
        private List<ContactBean> list;
        Context context;

        GridAdapter(Context context, List<ContactBean> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled item view when one is given; every view it holds is reset below,
            // so nothing stale from a prior row remains.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_read_receipt_grid_item, null);

            ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            final ContactBean bean = list.get(position);
            tv_username.setText(bean.getUserName());
            bean.getUserPhoto();

            // Loads the avatar with a round frame from a URL built from the bean by the StringUtil
            // helpers.
            OAImageLoader.getInstance().loadImageWithRoundFrame(context, StringUtil.replaceSid(StringUtil.imageUrlFormat(bean)), iv_avatar);

            // Tapping an avatar opens ContactActivity with this row's ContactBean as the
            // "ContactBean" extra.
            iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ContactActivity.class);
                    intent.putExtra("ContactBean", bean);
                    startActivity(intent);
                }
            });

            //grid item 靠上布局，最后一行的图片居底
            if (position == list.size() - 1)
                tv_username.setPadding(0, 0, 0, RongUtils.dip2px(8f));
            else
                tv_username.setPadding(0, 0, 0, 0);
            return convertView;
        }
    }

    /**
     * Serves the two pages built in initViews; pages are never recreated, so instantiateItem
     * re-adds the same view objects and isViewFromObject matches them by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return viewContainer.size();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewContainer.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }
    };
}
