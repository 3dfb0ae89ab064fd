/*
 * Fragment base that pairs a subclass-supplied content view with a shared progress/empty overlay
 * and switches visibility between them. onCreateView takes the layout from onSetContantView and
 * the content view's id from getLoadingView. It requires a FrameLayout with R.id.content, and
 * reuses a view with R.id.container as the overlay or inflates fragment_progress into that frame.
 * After that, setLoading, setEmpty and setContentShown toggle the two views, and mContentShown
 * records which one shows. Every method except onCreateView and isContentShown uses views captured
 * there, so they must run after onCreateView.
 */
package com.evvalio.byod.portal.modelkit.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;

/**
 * ProgressFragment 统一风格
 * <p>
 * 通过重写onSetContantView 父类负责加载 progress 布局
 */
public abstract class BaseProgressFragment extends BaseFragment {

    /**
     * Layout returned by onSetContantView; cleared in onDestroyView.
     */
    private View root;
    /**
     * View found by the getLoadingView id; it is hidden while the overlay shows and shown by
     * setContentShown(true).
     */
    private View ContentView;
    /**
     * Reset to false by onCreateView, setEmpty and setLoading; set by setContentShown only while a
     * view exists.
     */
    protected boolean mContentShown;
    /**
     * Overlay holding progress_container, content_container, empty_img, progress_text and
     * android.R.id.empty.
     */
    private View mProgressView;
    private TextView mEmptyView;
    private TextView mLoadingMessageView;

    /**
     * Final, so subclasses shape the layout only through the two abstract methods.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = onSetContantView(inflater, container);
        ContentView = root.findViewById(getLoadingView());

        // Content starts hidden so the overlay is what shows first.
        ContentView.setVisibility(View.GONE);
        mContentShown = false;

        // The cast means a view with R.id.content must be a FrameLayout, otherwise a
        // ClassCastException is thrown.
        FrameLayout groupView = (FrameLayout) root.findViewById(R.id.content);
        if (groupView == null) {
            throw new RuntimeException("must contain R.id.content");
        }

        // A layout may embed its own overlay; only when none is found is fragment_progress
        // inflated and appended, so it draws above the frame's earlier children.
        mProgressView = root.findViewById(R.id.container);
        if (mProgressView == null) {
            mProgressView = inflater.inflate(R.layout.fragment_progress, groupView, false);
            groupView.addView(mProgressView);
        }

        // Both TextViews must exist in the overlay or the message setters below throw
        // NullPointerException.
        mLoadingMessageView = (TextView) mProgressView.findViewById(R.id.progress_text);
        mEmptyView = (TextView) mProgressView.findViewById(android.R.id.empty);
        return root;
    }

    public abstract int getLoadingView();

    public abstract View onSetContantView(LayoutInflater inflater, ViewGroup container);

    /**
     * Replaces only the root reference; ContentView and the overlay keep the views found in
     * onCreateView.
     */
    public void setContentView(View view) {
        root = view;
    }

    @Override
    public void onDestroyView() {
        root = null;
        super.onDestroyView();
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setLoadingMessage(int res) {
        mLoadingMessageView.setText(res);
    }

    public void setLoadingMessage(String message) {
        mLoadingMessageView.setText(message);
    }

    public void setEmptyMessage(int resid) {
        mEmptyView.setText(resid);
    }

    public void setEmptyMessage(String message) {
        mEmptyView.setText(message);
    }

    /**
     * Empty state: the overlay stays visible with its spinner container hidden and
     * content_container plus the image shown, and the listener goes on content_container.
     */
    public void setEmpty(View.OnClickListener onEmptyViewClicked) {
        mContentShown = false;
        ContentView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        ImageView emptyImg = (ImageView) mProgressView.findViewById(R.id.empty_img);
        emptyImg.setVisibility(View.VISIBLE);
        mProgressView.findViewById(R.id.content_container).setVisibility(View.VISIBLE);
        mProgressView.findViewById(R.id.progress_container).setVisibility(View.GONE);
        mProgressView.findViewById(R.id.content_container).setOnClickListener(onEmptyViewClicked);
    }

    public void setEmptyDrawable(Drawable d) {
        ImageView emptyImg = (ImageView) mProgressView.findViewById(R.id.empty_img);
        emptyImg.setImageDrawable(d);
    }

    /**
     * Unlike setContentShown, this does not check getView, so it needs the views from
     * onCreateView.
     */
    public void setLoading() {
        mContentShown = false;
        ContentView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.findViewById(R.id.content_container).setVisibility(View.GONE);
        mProgressView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while getView is null, leaving mContentShown unchanged. With animate the
     * outgoing view fades out and the incoming one fades in, otherwise pending animations are
     * cleared. Visibility is set afterwards in both cases, so the final state does not depend on
     * the animations.
     */
    public void setContentShown(boolean shown, boolean animate) {
        if (getView() != null) {
            mContentShown = shown;
            if (shown) {
                if (animate) {
                    mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                    ContentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                } else {
                    mProgressView.clearAnimation();
                    ContentView.clearAnimation();
                }
                mProgressView.setVisibility(View.GONE);
                ContentView.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                    ContentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                } else {
                    ContentView.clearAnimation();
                    mProgressView.clearAnimation();
                }
                mProgressView.setVisibility(View.VISIBLE);
                ContentView.setVisibility(View.GONE);
            }

        }
    }

    public boolean isContentShown() {
        return mContentShown;
    }

}
