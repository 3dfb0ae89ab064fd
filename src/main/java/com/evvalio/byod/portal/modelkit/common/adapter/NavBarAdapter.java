/*
 * Feeds a list widget with navigation-bar entries held in an ArrayList of NavBarBean, inflating
 * adapter_navbar_items once per row view and reusing it through a ViewHolder kept in the row's
 * tag. addItem and removeItem change the list and refresh the widget, while setData swaps the list
 * without a refresh. Two thin coloured strips are built once in the constructor, and getView
 * attaches the header strip to the row at position 0 when it has no parent.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.model.NavBarBean;

import java.util.ArrayList;

public class NavBarAdapter extends android.widget.BaseAdapter {
    private ArrayList<NavBarBean> beans;
    private Context mContext;
    private View header;
    private View footer;

    public NavBarAdapter(Context context) {
        this.beans = new ArrayList<>();
        mContext = context;
        initOverScorll();
    }

    public void addItem(NavBarBean bean) {
        this.beans.add(bean);
        this.notifyDataSetChanged();
    }

    private void initOverScorll() {
        header = new View(mContext);
        header.setBackgroundColor(Color.parseColor("#4F9D9D"));
        // LinearLayout params take pixels, so each strip is 0 wide and 50 pixels high; the tags
        // let callers tell the two strips apart.
        header.setLayoutParams(new LinearLayout.LayoutParams(0, 50));
        header.setTag("head");
        footer = new View(mContext);
        footer.setBackgroundColor(Color.parseColor("#4F9D9D"));
        footer.setLayoutParams(new LinearLayout.LayoutParams(0, 50));
        footer.setTag("foot");
    }

    public void removeItem(int position) {
        // Valid positions run from 0 to size minus 1; any other position, including any position
        // on an empty list, throws IllegalAccessError and leaves the list unchanged.
        if (beans.size() > position && position >= 0) {
            this.beans.remove(position);
            this.notifyDataSetChanged();
        } else {
            throw new IllegalAccessError();
        }
    }

    public void setData(ArrayList<NavBarBean> beans) {
        // Only the list reference is replaced, with no notify, so the widget shows the new entries
        // after a later refresh.
        this.beans = beans;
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
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_navbar_items, null);
            holder.imageView = ((ImageView) convertView.findViewById(R.id.navbar_image));
            holder.title = ((TextView) convertView.findViewById(R.id.navbar_text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            // The header is added only when it has no parent; if another reused row holds it, it
            // is detached there and not re-added in this call.
            View v = (View) header.getParent();
            if (v == null) {
                ((ViewGroup) convertView).addView(header, 0);
            } else if (v != convertView) {
                ((ViewGroup) v).removeView(header);
            }
        } else if (position == getCount() - 1) {

        }
        // The last entry hides its image: with three entries, positions 0 and 1 show it and 2 does
        // not. Other rows restore it because row views are reused.
        if (position == beans.size() - 1) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            if (holder.imageView.getVisibility() != View.VISIBLE) {
                holder.imageView.setVisibility(View.VISIBLE);
            }
        }
        holder.title.setText(beans.get(position).getTitle());
        // The position is stored on the title view so code holding that view can recover the entry
        // index.
        holder.title.setTag(position);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView title;
    }

    public View getHeader() {
        return header;
    }

    public View getFooter() {
        return footer;
    }
}
