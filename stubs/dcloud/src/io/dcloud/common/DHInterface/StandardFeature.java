// Stand-in for the base of H5+ native plugins (io.dcloud.common.DHInterface.StandardFeature). No
// H5+ runtime loads plugins here; onStart is where it would hand one its context.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {

    public void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs) {
    }
}
