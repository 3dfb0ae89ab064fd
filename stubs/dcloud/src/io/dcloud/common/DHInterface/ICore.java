// Stand-in for the H5+ runtime core (io.dcloud.common.DHInterface.ICore) and its status listener.
package io.dcloud.common.DHInterface;

public interface ICore {

    interface ICoreStatusListener {
        void onCoreReady(ICore core);

        void onCoreInitEnd(ICore core);

        boolean onCoreStop();
    }
}
