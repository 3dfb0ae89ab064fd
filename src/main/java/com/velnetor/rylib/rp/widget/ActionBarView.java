/*
 * A title bar that builds its back button in code, so layouts need only declare the bar itself.
 * The button is exposed through getIvBack for the screen to wire.
 */
package com.velnetor.rylib.rp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnetor.rylib.R;

/**
 * The title bar of the wallet screens: a back button (id iv_back) at its left end, which the
 * screen wires to its click handling.
 */
public class ActionBarView extends FrameLayout {

    private final ImageView ivBack;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivBack = new ImageView(context);
        // The fixed id lets a screen find the button with findViewById(R.id.iv_back) and match it
        // in onClick(int).
        ivBack.setId(R.id.iv_back);
        ivBack.setImageResource(R.drawable.ic_back1);
        ivBack.setScaleType(ImageView.ScaleType.CENTER);
        // 48 dp converted to pixels. At density 2.0 this gives 96, so the button is 96 px wide and
        // as tall as the bar.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(ivBack, new LayoutParams(size, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    public ImageView getIvBack() {
        return ivBack;
    }
}
