// Stand-in for the H5+ splash hook (io.dcloud.common.DHInterface.IOnCreateSplashView).
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {

    /** The splash view to show, or null for none. */
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
