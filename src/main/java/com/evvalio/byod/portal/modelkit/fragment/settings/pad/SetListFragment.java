/*
 * Shows a four-entry settings menu with an icon beside each entry, highlights the tapped entry and
 * builds a detail fragment for it. onCreateView inflates the layout once and caches it in root,
 * and init wires the views a single time. The adapter pairs the string array with itemDrawable by
 * position and holds the selected index. The click listener moves that index, picks a
 * SettingItemFragment page type from the position and keeps the result in curFragment. At the end
 * of init, a simulated click on entry 0 starts the list with the first entry selected.
 */
package com.evvalio.byod.portal.modelkit.fragment.settings.pad;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

public class SetListFragment extends Fragment {

    private String[] itemName;
    private ListView settingList;
    private settingAdapter adapter;
    private Fragment curFragment;

    private View root;

    /**
     * Icons in row order. The count must equal the length of array_setting_list_name, or the
     * adapter constructor throws.
     */
    private final int[] itemDrawable = {R.drawable.ic_user, R.drawable.ic_mobile, R.drawable.ic_headphones, R.drawable.ic_info};

    public SetListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls return the same cached view, so
        // the listeners and selection set up in init stay in place.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_settinglist, container, false);
            init();
        } else {
            // A view can have only one parent. The cached root is detached from its old container
            // so the framework can add it to the new one without an IllegalStateException.
            ViewGroup viewGroup = (ViewGroup) root.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(root);
            }
        }
        return root;
    }

    /**
     * 初始化布局
     */
    private void init() {
        MaterialMenuView btnLeft = (MaterialMenuView) root.findViewById(R.id.btnLeft);
        btnLeft.setState(MaterialMenuDrawable.IconState.ARROW);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        settingList = (ListView) root.findViewById(R.id.list_setting);
        // The order of these names must match itemDrawable and the position checks in the click
        // listener (0 user, 1 device, 2 support, 3 about).
        itemName = getActivity().getResources().getStringArray(R.array.array_setting_list_name);

        adapter = new settingAdapter(getActivity(), itemName, itemDrawable);

        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setSelection redraws the rows, which moves the highlighted background to the
                // tapped row.
                adapter.setSelection(position);

                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.beginTransaction();
                SettingItemFragment settingFragment = null;

                // Only positions 0 to 3 create a page; any other position leaves settingFragment
                // null. The adapter's name for that row becomes the page title.
                if (position == 0) {
                    settingFragment = new SettingItemFragment(SettingItemFragment.ITEM_TYPE.TYPE_USER_INFO, (String) adapter.getItem(position));
                } else if (position == 1) {
                    settingFragment = new SettingItemFragment(SettingItemFragment.ITEM_TYPE.TYPE_DEVICE_INFO, (String) adapter.getItem(position));
                } else if (position == 2) {
                    settingFragment = new SettingItemFragment(SettingItemFragment.ITEM_TYPE.TYPE_SUPPORT, (String) adapter.getItem(position));
                } else if (position == 3) {
                    settingFragment = new SettingItemFragment(SettingItemFragment.ITEM_TYPE.TYPE_ABOUT, (String) adapter.getItem(position));
                }

                curFragment = settingFragment;
            }
        });
        //默认选中第一个
        settingList.performItemClick(null, 0, 0L);
    }

    /**
     * 设置页面adapter
     */
    private static class settingAdapter extends BaseAdapter {

        private String[] itemName;
        private int[] drawables;
        private Context mContext;
        /**
         * Starts at row 0, matching the simulated click made at the end of init.
         */
        private int selection = 0;

        settingAdapter(Context context, String[] name, int[] drawables) {
            itemName = name;
            this.drawables = drawables;
            mContext = context;
            // Rejects mismatched arrays up front. For example, 5 names with 4 icons would
            // otherwise fail with an index error in getView on the fifth row.
            if (name.length != drawables.length) throw new RuntimeException();
        }

        @Override
        public int getCount() {
            return itemName.length;
        }

        @Override
        public Object getItem(int position) {
            return itemName[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so the id passed to click listeners equals the position.
            return position;
        }

        public void setSelection(int selesction) {
            selection = selesction;
            notifyDataSetChanged();
        }

        public int getSelection() {
            return selection;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in its tag, so the child lookups
            // happen only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_settinglist, null);
                holder.img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The padding is saved here and restored below because setBackgroundResource can
            // replace a view's padding with the padding of the new drawable.
            int left = convertView.getPaddingLeft();
            int top = convertView.getPaddingTop();
            int right = convertView.getPaddingRight();
            int bottom = convertView.getPaddingBottom();
            // Only the row whose position equals selection gets the selected border. Every other
            // row is reset, which matters because recycled rows keep whatever background they had
            // before.
            if (selection == position) {
                convertView.setBackgroundResource(R.drawable.bg_border_bottom_select);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_border_bottom);
            }
            convertView.setPadding(left, top, right, bottom);
            holder.img.setImageResource(drawables[position]);
            holder.name.setText(itemName[position]);
            return convertView;
        }

        static class ViewHolder {
            ImageView img;
            TextView name;
        }
    }
}
