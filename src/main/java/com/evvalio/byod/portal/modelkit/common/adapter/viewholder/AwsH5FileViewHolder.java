/*
 * Passes context, parent and layout to CommonHolder; bindData ignores its argument and changes no
 * view.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;

public class AwsH5FileViewHolder extends CommonHolder {
    public AwsH5FileViewHolder(Context context, ViewGroup root, int layoutRes) {
        super(context, root, layoutRes);

    }

    @Override
    public void bindData(Object o) {

    }
}
