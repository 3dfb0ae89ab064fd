// Stand-in for the IM kit's row content holder (io.rong.imkit.widget.ProviderContainerView): holds
// the view a provider made, making it again only when the provider changes.
package io.rong.imkit.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.rong.imkit.widget.provider.IContainerItemProvider;

public class ProviderContainerView extends FrameLayout {
    private IContainerItemProvider provider;
    private View view;

    public ProviderContainerView(Context context) {
        super(context);
    }

    public View inflate(IContainerItemProvider provider) {
        if (provider == this.provider && view != null) {
            return view;
        }
        removeAllViews();
        this.provider = provider;
        this.view = provider.newView(getContext(), this);
        addView(view);
        return view;
    }

    public View getCurrentInflateView() {
        return view;
    }
}
