// Stand-in for the office app's kinds of screen part (cn.wps.moffice.client.ViewType); the app
// hides and forbids none, so none is named here.
package cn.wps.moffice.client;

public enum ViewType {
}
