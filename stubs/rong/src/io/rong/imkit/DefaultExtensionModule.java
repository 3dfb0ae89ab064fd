// Stand-in for the IM kit's default extension module (io.rong.imkit.DefaultExtensionModule): the
// module registered at start, doing nothing of its own; modules may extend it.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public void onInit(String appKey) {
    }

    @Override
    public void onConnect(String token) {
    }

    @Override
    public void onDisconnect() {
    }
}
