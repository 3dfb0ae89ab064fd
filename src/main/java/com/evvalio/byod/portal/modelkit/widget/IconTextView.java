/*
 * A horizontal LinearLayout that inflates an icon-and-text item into itself. When created from
 * XML, it fills the icon, text and enabled state from the itv_icon, itv_text and itv_enabled
 * attributes. setEnabled passes the state on to the icon and swaps the text colour between the
 * normal and disabled colours.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;

public class IconTextView extends LinearLayout {

    private ImageView itvIcon;
    private TextView itvText;

    public IconTextView(Context context) {
        super(context);
        initView(null);
    }


    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.aws_icon_text_view_item, this);
        itvIcon = (ImageView) findViewById(R.id.iv_itv_icon);
        itvText = (TextView) findViewById(R.id.tv_itv_text);

        if (null != attrs) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextView);
            Drawable drawable = attributes.getDrawable(R.styleable.IconTextView_itv_icon);
            CharSequence text = attributes.getString(R.styleable.IconTextView_itv_text);
            boolean enabled = attributes.getBoolean(R.styleable.IconTextView_itv_enabled, true);
            // setEnabled is called only for false, so an enabled view keeps the text colour from
            // the layout rather than having it set again.
            if (!enabled)
                setEnabled(enabled);
            itvIcon.setImageDrawable(drawable);
            itvText.setText(text);
            // The TypedArray is recycled once its values are read, because the platform pools
            // these arrays.
            attributes.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        itvIcon.setEnabled(enable);
        if (enable)
            itvText.setTextColor(getResources().getColor(R.color.color_normal_text));
        else
            itvText.setTextColor(getResources().getColor(R.color.color_text_operation_disable));
    }
}
