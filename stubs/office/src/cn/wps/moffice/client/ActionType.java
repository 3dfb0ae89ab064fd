// Stand-in for the office app's kinds of user action (cn.wps.moffice.client.ActionType); the app
// allows every one, so none is named here.
package cn.wps.moffice.client;

public enum ActionType {
}
