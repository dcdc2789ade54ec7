// Stand-in for SystemUI's doze parameters: getInt answers the default it is given.
package com.android.systemui.statusbar.phone;

import android.content.Context;

public class DozeParameters {
    public Context mContext;

    public DozeParameters(Context context) {
        mContext = context;
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
