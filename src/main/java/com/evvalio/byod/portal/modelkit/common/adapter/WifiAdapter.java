/*
 * Lists WifiCfg entries with their SSID and a readable security label, using ArrayAdapter's
 * item_wifi layout and its own item storage through getItem.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.policy.model.Constant;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;

public class WifiAdapter extends ArrayAdapter<WifiCfg> {

	public WifiAdapter(Context context) {
		super(context, R.layout.item_wifi, R.id.device_wifi_type);
	}

	private static class ViewHolder {
		TextView ssidName;
		TextView wifiType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ArrayAdapter fills device_wifi_type with the item's toString, and this method then
		// overwrites that text with the security label; the holder is created once per view and
		// kept in its tag.
		View view = super.getView(position, convertView, parent);
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		if(viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.ssidName = (TextView) view.findViewById(R.id.device_wifi_ssid);
			viewHolder.wifiType = (TextView) view.findViewById(R.id.device_wifi_type);
			view.setTag(viewHolder);
		}
		WifiCfg wc = getItem(position);
		String type = wc.getEncryptionType();
		String ssid = wc.getSSID_STR();

		if(ssid != null)
		{
			viewHolder.ssidName.setText(ssid);
		}
		if(type != null)
		{
			Integer isEn = wc.getEnterprise();
			// WEP and WPA get an Enterprise suffix when getEnterprise equals Constant.ENTERPRISE;
			// any other type, or a null type, shows portal_none.
			if(type.equals("WEP"))
			{
				if(isEn.equals(Constant.ENTERPRISE)) {
					viewHolder.wifiType.setText("WEP Enterprise");
				}
				else {
					viewHolder.wifiType.setText("WEP");
				}
			}else if(type.equals("WPA"))
			{
				if(isEn.equals(Constant.ENTERPRISE)) {
					viewHolder.wifiType.setText("WPA Enterprise");
				}
				else {
					viewHolder.wifiType.setText("WPA");
				}
			}
			else
			{
				viewHolder.wifiType.setText(R.string.portal_none);
			}
		}
		else
		{
			viewHolder.wifiType.setText(R.string.portal_none);
		}
		return view;
	}
}
