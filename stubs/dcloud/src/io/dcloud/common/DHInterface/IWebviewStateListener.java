// Stand-in for the H5+ web view state listener (io.dcloud.common.DHInterface.IWebviewStateListener):
// type -1 the web view is made (args: the IWebview), 0 loading starts, 3 progress (args: percent),
// 1 loading ends.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {

    Object onCallBack(int type, Object args);
}
