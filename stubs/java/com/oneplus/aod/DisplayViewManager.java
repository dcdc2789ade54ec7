// Stand-in for the always-on-display app's view manager (API 28 and below): the view it is made with.
package com.oneplus.aod;

import android.content.Context;
import android.view.View;

public class DisplayViewManager {
    public View mAodView;

    public DisplayViewManager(Context context, View aodView) {
        mAodView = aodView;
    }
}
