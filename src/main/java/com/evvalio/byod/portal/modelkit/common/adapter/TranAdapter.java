/*
 * Shows a list for picking a conversation target: two fixed entries, for starting a new
 * conversation and choosing a group, and RongConversion rows built from the Rong IM Conversation.
 * getView picks the row content by runtime type, all in one adapter_tran_top layout cached through
 * ViewHolder tags.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.model.RongConversion;
import com.evvalio.byod.portal.modellib.model.TranGroup;
import com.evvalio.byod.portal.modellib.model.TranNewConversion;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class TranAdapter extends android.widget.BaseAdapter {
	private Context mContext;
	private ArrayList<Object> beans = new ArrayList<>();

	public TranAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Copies the new items into the adapter's own list, so later changes to newBeans are not seen.
	 * newBeans must not be the list returned by getData, because clear runs first and would empty
	 * it before addAll.
	 */
	public void setData(ArrayList<Object> newBeans) {
		beans.clear();
		beans.addAll(newBeans);
		notifyDataSetChanged();
	}

	public ArrayList<Object> getData() {
		return beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view whose tag is not this ViewHolder is not reused; a fresh row is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_tran_top, null);
			holder.top_tag = (TextView) convertView
					.findViewById(R.id.item_top);
			holder.head = (ImageView) convertView
					.findViewById(R.id.item_head);
			holder.title_name = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Object bean = beans.get(position);
		// The two fixed entries share a text-and-arrow look, with no portrait and no top tag.
		if (bean instanceof TranNewConversion) {
			holder.top_tag.setVisibility(View.GONE);
			holder.head.setVisibility(View.GONE);
			holder.title_name.setText(mContext.getText(R.string.new_conversion));
			holder.arrow.setVisibility(View.VISIBLE);
		} else if (bean instanceof TranGroup) {
			holder.top_tag.setVisibility(View.GONE);
			holder.head.setVisibility(View.GONE);
			holder.title_name.setText(mContext.getText(R.string.choose_group));
			holder.arrow.setVisibility(View.VISIBLE);
		} else if (bean instanceof RongConversion) {
			holder.arrow.setVisibility(View.GONE);
			holder.head.setVisibility(View.VISIBLE);
			RongConversion model = (RongConversion) bean;
			Conversation conversation = model.getConversation();
			// isFirst marks the first conversation, which alone shows the top tag label.
			if(((RongConversion) bean).isFirst()){
				holder.top_tag.setVisibility(View.VISIBLE);
			}else{
				holder.top_tag.setVisibility(View.GONE);
			}
			// Without a portrait URL the system-message drawable is used, which also replaces any
			// image left by a recycled row.
			if (!TextUtils.isEmpty(conversation.getPortraitUrl())) {
				OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,
						StringUtil.imageUrlFormat(conversation.getPortraitUrl()), holder.head);
			}else {
				holder.head.setImageResource(R.drawable.ic_corner_system_message);
			}
			// A null or empty title is shown as an empty string.
			holder.title_name.setText(TextUtils.isEmpty(conversation.getConversationTitle()) ? "" : conversation.getConversationTitle());
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView top_tag;
		public ImageView head;
		public TextView title_name;
		public ImageView arrow;
	}
}
