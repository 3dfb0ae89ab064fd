// Stand-in for Weex's native library check (com.taobao.weex.utils.WXSoInstallMgrSdk). The
// stand-in engine loads no native library, so every CPU is supported.
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {

    public static boolean isCPUSupport() {
        // Always true here, unlike Weex, which checks the CPU architecture.
        return true;
    }
}
