// Stand-in for the BadgeView library: a small round count drawn over the top right corner of a
// target view (the target is wrapped in a FrameLayout that holds both).
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(11);
        int padH = dip(5);
        setPadding(padH, 0, padH, 0);
        setMinWidth(dip(16));
        setMinHeight(dip(16));
        setBackground(8, Color.RED);
        setVisibility(View.GONE);
    }

    /** Round-cornered background of the given corner radius (dip) and colour. */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dip(dipRadius));
        bg.setColor(badgeColor);
        setBackground(bg);
    }

    /** Shows count on the badge; zero or less hides it. */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Here a negative count hides the badge too; in the BadgeView library only null text or
        // "0" hides it while hide-on-null is set, so a negative count shows.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Puts the badge over target: into target's FrameLayout parent, or into a new one put in target's place. */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout holder = new FrameLayout(getContext());
            holder.setLayoutParams(lp);
            target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.addView(target);
            holder.addView(this);
            parent.addView(holder, index);
        }
    }

    private int dip(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
