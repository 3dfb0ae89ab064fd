/*
 * Shows each PolicyModel as one text row naming its policy kind. ArrayAdapter inflates item_policy
 * and fills device_policy_type from the item's toString(); getView then overwrites that text with
 * a localized label chosen by the policy's type.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.model.PolicyModel;

/**
 * 设备策略适配器
 */

public class PolicyAdapter extends ArrayAdapter<PolicyModel> {
    public PolicyAdapter(Context context) {
        // The item list starts empty; items come in through ArrayAdapter's add methods.
        super(context, R.layout.item_policy, R.id.device_policy_type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The tag is null only on a freshly inflated row, so the TextView lookup runs once per row
        // view.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.policyTypeName = view.findViewById(R.id.device_policy_type);
            view.setTag(viewHolder);
        }
        PolicyModel policy = getItem(position);
        // A type other than the three known constants keeps the toString() text set by
        // super.getView.
        if (policy.getType() == PolicyModel.TYPE_PWD) {//设置密码策略
            viewHolder.policyTypeName.setText(getContext().getResources().
                    getString(R.string.setting_pwd));
        } else if (policy.getType() == PolicyModel.TYPE_CFG) {//设置配置策略
            viewHolder.policyTypeName.setText(getContext().getResources().
                    getString(R.string.setting_cfg));
        } else if (policy.getType() == PolicyModel.TYPE_WIFI) {//设置wifi策略
            viewHolder.policyTypeName.setText(getContext().getResources().
                    getString(R.string.setting_wifi));
        }
        return view;
    }

    private static class ViewHolder {
        TextView policyTypeName;
    }
}
