/*
 * Base RecyclerView adapter. onCreateViewHolder asks the subclass for a holder, and
 * onBindViewHolder hands each holder its item from the shared list.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.CommonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a list of items, one CommonHolder per row. The list handed to setDataList
 * is kept as it is (not copied), so a caller that changes it then calls notifyDataSetChanged.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonHolder<T>> {

    private List<T> dataList = new ArrayList<>();

    public abstract CommonHolder<T> setViewHolder(ViewGroup parent);

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder never see null.
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public CommonHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: every row gets the same kind of holder.
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(CommonHolder<T> holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
