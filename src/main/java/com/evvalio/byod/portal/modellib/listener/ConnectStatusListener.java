/*
 * Callbacks for connection state changes, one method per connection event.
 */
package com.evvalio.byod.portal.modellib.listener;

public interface ConnectStatusListener {

    void onNetworkUnavailable();

    void onConnecting();

    void onConnected();

    void onDisConnected();

    void onKickedOfflineByOtherClient();
}
