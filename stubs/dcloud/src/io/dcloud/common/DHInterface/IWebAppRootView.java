// Stand-in for the root view of an H5+ app (io.dcloud.common.DHInterface.IWebAppRootView).
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IWebAppRootView {

    View obtainMainView();
}
