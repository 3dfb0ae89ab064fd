/*
 * Template for the wallet screens. onCreate sets the layout, then calls initView and then
 * initListener, so a subclass sees its views already inflated before it wires them. The activity
 * is itself the click listener, and it forwards each click to onClick(int) with the clicked view's
 * id.
 */
package com.velnetor.rylib.rp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velnetor.rylib.rp.widget.ActionBarView;

/**
 * Base of the wallet screens: sets the screen's layout, then lets it find its views
 * (initView) and wire its listeners (initListener). Clicks of views that use the activity as
 * their listener arrive at onClick(int) with the view's id.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * The IM vendor token that the wallet's calls carry, URL-encoded; "" or null until it has
     * been fetched. Shared by all screens.
     */
    public static String rongCloudToken = "";

    protected Activity context;
    protected ActionBarView actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so initView and initListener can already use context.
        context = this;
        // The layout has to be set first, because findViewById inside initView finds nothing
        // before setContentView.
        setContentView(getLayoutId());
        initView();
        initListener();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    @Override
    public void onClick(View v) {
        // Turns the view into its id, so subclasses can switch on ids such as R.id.iv_back.
        onClick(v.getId());
    }

    /**
     * Ignores every id by default, and a screen overrides it for the ids it handles.
     */
    public void onClick(int id) {
    }
}
