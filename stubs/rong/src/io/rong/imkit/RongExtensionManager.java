// Stand-in for the IM kit's extension registry (io.rong.imkit.RongExtensionManager): the modules
// told of the kit's start, connect and disconnect. It starts with a DefaultExtensionModule.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();
    private String appKey;

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** The live list: changing it changes the registered modules. */
    public List<IExtensionModule> getExtensionModules() {
        return modules;
    }

    /** Adds the module (once) and, when the kit has started, tells it so. */
    public void registerExtensionModule(IExtensionModule module) {
        if (module == null || modules.contains(module)) {
            return;
        }
        modules.add(module);
        if (appKey != null) {
            module.onInit(appKey);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    void onInit(String appKey) {
        this.appKey = appKey;
        for (IExtensionModule module : new ArrayList<>(modules)) {
            module.onInit(appKey);
        }
    }

    void onConnect(String token) {
        for (IExtensionModule module : new ArrayList<>(modules)) {
            module.onConnect(token);
        }
    }

    void onDisconnect() {
        for (IExtensionModule module : new ArrayList<>(modules)) {
            module.onDisconnect();
        }
    }
}
