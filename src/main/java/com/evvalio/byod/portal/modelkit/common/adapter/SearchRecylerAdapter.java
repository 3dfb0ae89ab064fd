/*
 * Turns a mixed list of search-result objects into RecyclerView rows, choosing a row layout and
 * view holder from each object's runtime class. getItemViewType maps each item to an integer code.
 * onCreateViewHolder uses that code to inflate a layout and build the matching holder.
 * onBindViewHolder casts the item back to its class and hands it to that holder. All three methods
 * must agree on every code, so adding a row kind means updating all three. The search key and
 * conversation name are shared state that message-style rows read when they are bound.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchGroupViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchMarginViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchNoneViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchPrivateViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchSystemViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchTopViewholder;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.SearchTypeViewholder;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.RongConversion;
import com.evvalio.byod.portal.modellib.model.SearchMargin;
import com.evvalio.byod.portal.modellib.model.SearchTop;
import com.evvalio.byod.portal.modellib.model.SearchType;
import com.evvalio.byod.portal.modellib.model.SystemConversion;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

public class SearchRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Holds rows of different classes, such as SearchMargin, SearchType, SearchTop, conversation
     * and message results; an item's index here is its adapter position.
     */
    private List<Object> searchItems;
    private Context context;
    private String searchKey;
    private String conversionName;

    public SearchRecylerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        searchItems = new ArrayList<>();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list,
     * and clearDatas, act on the same object; then redraws every row.
     */
    public void setSearchItems(List<Object> searchItems) {
        this.searchItems = searchItems;
        notifyDataSetChanged();
    }

    /**
     * Adds to the end of the current list, creating it first if it is null; unlike setSearchItems
     * it does not notify the RecyclerView, so new rows appear only after the caller triggers a
     * refresh.
     */
    public void appendSearchItems(List<Object> searchItems) {
        if (this.searchItems == null) {
            this.searchItems = new ArrayList<>();
        }
        this.searchItems.addAll(searchItems);
    }

    /**
     * Empties the current list in place and redraws, leaving getItemCount at zero.
     */
    public void clearDatas() {
        searchItems.clear();
        notifyDataSetChanged();
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * No redraw follows, so the key reaches rows of codes 2, 6, 8 and 9 only when they are next
     * bound; set it before setting or refreshing items.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getConversionName() {
        return conversionName;
    }

    /**
     * Read only when binding code-8 rows, together with the search key.
     */
    public void setConversionName(String conversionName) {
        this.conversionName = conversionName;
    }


    /**
     * Codes 0, 1, 2, 6, 8 and 9 all inflate adapter_search_item but differ in holder: 1, 6 and 8
     * share SearchPrivateViewholder, and 2 and 9 share SearchSystemViewholder. Holders given the
     * adapter itself can read its search key and conversation name. Any code not listed, including
     * 5, falls through to the empty-result layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder;
        if (viewType == 3) {//边界边栏
            View view = inflater.inflate(R.layout.adapter_search_margin, parent, false);
            mViewHolder = new SearchMarginViewholder(view, context);
        } else if (viewType == 4) {//标签栏
            View view = inflater.inflate(R.layout.adapter_search_type, parent, false);
            mViewHolder = new SearchTypeViewholder(view, context);
        } else if (viewType == 1) {//个人mes
            View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
            mViewHolder = new SearchPrivateViewholder(view, context, SearchRecylerAdapter.this);
        } else if (viewType == 0) {//群组
            View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
            mViewHolder = new SearchGroupViewholder(view, context, SearchRecylerAdapter.this);
        } else if (viewType == 6) {//批量mes
            View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
            mViewHolder = new SearchPrivateViewholder(view, context, SearchRecylerAdapter.this);
        } else if (viewType == 2) {//融云插件系统消息
            View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
            mViewHolder = new SearchSystemViewholder(view, context, SearchRecylerAdapter.this);
        } else if (viewType == 9) {//自定义的类似微信插件等
            View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
            mViewHolder = new SearchSystemViewholder(view, context, SearchRecylerAdapter.this);
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.adapter_search_top, parent, false);
            mViewHolder = new SearchTopViewholder(view, context, SearchRecylerAdapter.this);
        } else if (viewType == 8) {
            View view = inflater.inflate(R.layout.adapter_search_item, parent, false);
            mViewHolder = new SearchPrivateViewholder(view, context, SearchRecylerAdapter.this);
        } else {//无搜索结果
            View view = inflater.inflate(R.layout.adapter_search_none, parent, false);
            mViewHolder = new SearchNoneViewholder(view, context);
        }
        return mViewHolder;
    }

    /**
     * Recomputes the code for the position and casts the item to the class that code was derived
     * from; the casts hold only because getItemViewType and this switch use the same mapping. Code
     * 6 binds the result with the search key, and code 8 binds the message with both the key and
     * the conversation name.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = searchItems.get(position);
        switch (getItemViewType(position)) {
            case 1://个人mes
                ((SearchPrivateViewholder) holder).bindData((RongConversion) item);
                break;
            case 0://群组
                ((SearchGroupViewholder) holder).bindData((RongConversion) item);
                break;
            case 6://批量mes
                ((SearchPrivateViewholder) holder).bindData((SearchConversationResult) item, searchKey);
                break;
            case 2://融云插件群组,消息
                ((SearchSystemViewholder) holder).bindData((SystemConversion) item, searchKey);
                break;
            case 9://自定义的类似微信插件等
                ((SearchSystemViewholder) holder).bindData((MessageModel) item, searchKey);
                break;
            case 3://边界
                ((SearchMarginViewholder) holder).bindData();
                break;
            case 4://标签栏
                ((SearchTypeViewholder) holder).bindData((SearchType) item);
                break;
            case 7://title
                ((SearchTopViewholder) holder).bindData((SearchTop) item);
                break;
            case 8:
                ((SearchPrivateViewholder) holder).bindData((Message) item, searchKey, conversionName);
                break;
            case 5://无搜索结果
                ((SearchNoneViewholder) holder).bindData();
                break;
            default:
                break;
        }
    }

    /**
     * A null list counts as empty rather than failing.
     */
    @Override
    public int getItemCount() {
        return searchItems != null ? searchItems.size() : 0;
    }

    /**
     * Checks classes in a fixed order and the first match wins; an item that matches none keeps
     * code 5 and is shown as the no-result row.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = 5;
        Object item = searchItems.get(position);
        if (item instanceof SearchMargin) {//列表边距
            itemType = 3;
        } else if (item instanceof SearchType) {//搜索标签
            itemType = 4;
        } else if (item instanceof RongConversion) {//个人、群组
            // A RongConversion whose conversation type is neither PRIVATE nor GROUP keeps the
            // default 5, so a conversation of any other type renders as the no-result row rather
            // than as a chat row.
            RongConversion rongMes = (RongConversion) item;
            if (rongMes.getConversation().getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                itemType = 1;
            } else if (rongMes.getConversation().getConversationType().equals(Conversation.ConversationType.GROUP)) {
                itemType = 0;
            }
        } else if (item instanceof SearchConversationResult) {//批量mes
            itemType = 6;
        } else if (item instanceof SystemConversion) {//融云插件系统消息
            itemType = 2;
        } else if (item instanceof SearchTop) {
            itemType = 7;
        } else if (item instanceof Message) {
            itemType = 8;
        } else if (item instanceof MessageModel) {
            itemType = 9;
        }
        return itemType;
    }
}
