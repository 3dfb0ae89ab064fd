package com.evvalio.byod.portal.modelkit.work;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.start.Host;

/** The apps pages' tiles and the store's rows, found by the name they show, as the user finds them. */
public final class AppsPage {

    private AppsPage() {
    }

    /** The tappable part of the tile showing the label, once the page shows it. */
    public static View tile(Activity screen, String label) {
        Host.waitUntil("the " + label + " tile", () -> Host.find(screen.getWindow().getDecorView(), label) != null);
        View tile = Host.find(screen.getWindow().getDecorView(), label);
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        return Host.tappable(tile);
    }

    /** The store's row showing the app's name (scrolled to), or null. */
    public static View storeRow(Activity store, String name) {
        ListView list = (ListView) ((ViewGroup) store.findViewById(R.id.vPagerApps)).getChildAt(0);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (name.equals(((AppItem) list.getItemAtPosition(i)).getName()) && list.getFirstVisiblePosition() != i) {
                list.setSelection(i);
                Host.idle();
            }
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.lblAppName);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
