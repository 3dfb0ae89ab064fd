/*
 * Shows a row of NavBarBean titles, with the image on every item except the last. A single
 * coloured header view is created in the constructor and placed into the first row when it is
 * bound. The header and a matching footer are also available through getters. Items are added and
 * removed one at a time with a refresh, or replaced as a whole without one.
 */
package com.evvalio.modules.choosepersonmodule.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.libs.choosepersonlib.R;
import com.evvalio.modules.choosepersonmodule.model.NavBarBean;

import java.util.ArrayList;

public class NavBarAdapter extends BaseAdapter {
   
	private ArrayList<NavBarBean> beans = new ArrayList<NavBarBean>();
	private Context mContext;
	/**
	 * Created once and reused. A View can have only one parent, hence the parent check in getView.
	 */
	private View header;
	private View footer;

	public NavBarAdapter(Context context) {
		this.mContext = context;
	// Must run before getView or the getters are used, or the header is still null.
	initOverScorll();
	}

	public void addItem(NavBarBean navBarBean) {

		beans.add(navBarBean);
		notifyDataSetChanged();
	}
    
	/**
	 * Both views are 0 wide and 50 pixels tall, told apart by their "head" and "foot" tags.
	 */
	private void initOverScorll(){
	    header = new View(mContext);
	    header.setBackgroundColor(Color.parseColor("#4F9D9D"));
	    header.setLayoutParams(new LinearLayout.LayoutParams(0, 50));
		header.setTag("head");
		
		footer = new View(mContext);
		footer.setBackgroundColor(Color.parseColor("#4F9D9D"));
		footer.setLayoutParams(new LinearLayout.LayoutParams(0, 50));
		footer.setTag("foot");
	}
	
	
	public void removeItem(int i) {
		
		// Valid indexes run from 0 to size-1. With 3 items, removeItem(3) throws
		// IllegalAccessError, which is an Error rather than an Exception.
		if (beans.size() > i && i >= 0) {
			beans.remove(i);
			notifyDataSetChanged();
		} else {
			throw new IllegalAccessError();
		}
	}

	/**
	 * Unlike addItem and removeItem, this does not call notifyDataSetChanged, so the caller must
	 * do it.
	 */
	public void setData(ArrayList<NavBarBean> beans){
		this.beans = beans;
	}
	
	public int getCount() {
		return beans.size();
	}

	public Object getItem(int position) {
		return beans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Any recycled view is assumed to carry a ViewHolder tag from this layout.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_navbar_items1, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.navbar_image);
			holder.title = (TextView) convertView.findViewById(R.id.navbar_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Unattached, the header is inserted first into row 0. If it already sits in a different
		// row, it is only removed here and gets added on the next bind of row 0.
		if(position==0) {
			View v = (View)header.getParent();
			if(v==null){
				((ViewGroup)convertView).addView(header,0);
			}else{
				if(v!=convertView){
					((ViewGroup)v).removeView(header);
				}
			}
		}else if(position==getCount()-1){
			
		}
		
		// The last item hides its image. Other items switch it back on because a recycled row may
		// still have it hidden.
		if (position == beans.size() - 1) {
			holder.imageView.setVisibility(View.GONE);
		} else if (holder.imageView.getVisibility() != View.VISIBLE) {
			holder.imageView.setVisibility(View.VISIBLE);
		}

		
		holder.title.setText(beans.get(position).getTitle());
		// The title carries its row position as a tag.
		holder.title.setTag(position);
	
		return convertView;

	}

	
	
	public View getHeader(){
		return header;
	}
	
	public View getFooter(){
		return footer;
	}
	
	public static class ViewHolder {

		public ImageView imageView;
		public TextView title;
	}
}
