// Stand-in for the IM kit's extension module (io.rong.imkit.IExtensionModule): a module that hears
// when the kit starts, connects and disconnects.
package io.rong.imkit;

public interface IExtensionModule {

    void onInit(String appKey);

    void onConnect(String token);

    void onDisconnect();
}
