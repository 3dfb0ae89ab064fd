// Stand-in for the office app's change-permission callback (cn.wps.moffice.client.AllowChangeCallBack);
// the app keeps none.
package cn.wps.moffice.client;

public interface AllowChangeCallBack {
}
