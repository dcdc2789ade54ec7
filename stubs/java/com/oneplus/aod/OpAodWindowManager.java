// Stand-in for OnePlus SystemUI's always-on-display window manager: the window view it is made with and updated to.
package com.oneplus.aod;

import android.content.Context;
import android.widget.RelativeLayout;

public class OpAodWindowManager {
    public RelativeLayout mAodWindowView;

    public OpAodWindowManager(Context context, RelativeLayout aodWindowView) {
        mAodWindowView = aodWindowView;
    }

    public void updateView(RelativeLayout aodWindowView) {
        mAodWindowView = aodWindowView;
    }
}
