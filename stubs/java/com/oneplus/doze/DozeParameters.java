// Stand-in for the always-on-display app's doze parameters (API 28 and below): a stock pulse of three seconds.
package com.oneplus.doze;

import android.content.Context;

public class DozeParameters {
    public Context mContext;

    public DozeParameters(Context context) {
        mContext = context;
    }

    public int getPulseVisibleDuration(int reason) {
        return 3000;
    }
}
