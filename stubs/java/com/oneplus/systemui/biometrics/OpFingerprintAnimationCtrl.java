// Stand-in for OnePlus SystemUI's fingerprint animation controller: only the constructor that the module hooks.
package com.oneplus.systemui.biometrics;

import android.content.Context;
import android.view.ViewGroup;

public class OpFingerprintAnimationCtrl {

    public OpFingerprintAnimationCtrl(ViewGroup parent, Context context) {
    }
}
