/*
 * Builds the sheet from plain views in code. builder creates the dialog and its empty item area
 * once, addSheetItem only records choices, and show turns the recorded choices into rows and opens
 * the dialog. The dialog and item area are shared by all later calls, so builder must run before
 * the cancel flags and show. Every tap, on a choice or on cancel, dismisses the same dialog.
 */
package com.evvalio.modules.choosepersonmodule.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices rising from the bottom of the screen, with a cancel button under them.
 * Usage: builder(), then the cancel flags, then addSheetItem for each choice in order, then
 * show(). Tapping a choice closes the sheet and then calls its listener with the choice's index
 * (0 for the first item added); cancel only closes it.
 */
public class DialogSheetMenu {

    /**
     * Used for the cancel text and for items added with a null colour.
     */
    private static final int DEFAULT_ITEM_COLOR = Color.parseColor("#037BFF");

    private final Context context;
    private final List<SheetItem> sheetItems = new ArrayList<>();
    /**
     * Null until builder runs, so builder must be called before the cancel flags or show.
     */
    private Dialog dialog;
    private LinearLayout itemsLayout;

    public DialogSheetMenu(Context context) {
        this.context = context;
    }

    /**
     * Creates the sheet's dialog: full width at the bottom of the window, with the cancel button.
     */
    public DialogSheetMenu builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(8);
        root.setPadding(margin, margin, margin, margin);

        ScrollView scrollView = new ScrollView(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(Color.WHITE);
        scrollView.addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the scroll area whatever height of the root is left
        // after the cancel button.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1f);
        root.addView(scrollView, scrollParams);

        TextView cancelView = createItemView(context.getString(android.R.string.cancel), DEFAULT_ITEM_COLOR);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(48));
        cancelParams.topMargin = margin;
        root.addView(cancelView, cancelParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom-left gravity with zero offsets and full width makes the sheet span the window
            // along its bottom edge. The transparent background leaves the root's padding
            // see-through around the white rows.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return this;
    }

    public DialogSheetMenu setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public DialogSheetMenu setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds a choice below those added before.
     *
     * @param color the text colour (ARGB), or null for the default blue
     */
    public DialogSheetMenu addSheetItem(String strItem, Integer color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Clearing first makes show rebuild the rows from sheetItems, so calling show again does
        // not duplicate them. Items added between calls appear on the next show.
        itemsLayout.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            // Copied into finals so that each row's listener keeps its own index; with three
            // items, the last row reports 2.
            final int which = i;
            final SheetItem item = sheetItems.get(i);
            // A 1-pixel grey divider goes before every row but the first, so n items get n-1
            // dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView itemView = createItemView(item.name, item.color != null ? item.color : DEFAULT_ITEM_COLOR);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so a listener that opens
                    // another sheet does so after this one is gone. A null listener makes the row
                    // only close the sheet.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            itemsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        dialog.show();
    }

    private TextView createItemView(String text, int color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    /**
     * Rounds to the nearest pixel. At density 1.33125, 8 dp is 10.65 plus 0.5, giving 11 after
     * truncation, and 48 dp is 63.9 plus 0.5, giving 64.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * color is an Integer so that null can mean the default colour in show.
     */
    private static class SheetItem {
        final String name;
        final Integer color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, Integer color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
