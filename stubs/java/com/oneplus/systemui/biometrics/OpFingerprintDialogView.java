// Stand-in for OnePlus SystemUI's fingerprint dialog view: its layout with the three icon views, showing the host's default icons.
package com.oneplus.systemui.biometrics;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvodor.xposed.opfingerprint.R;

public class OpFingerprintDialogView {
    public ViewGroup mLayout;

    public OpFingerprintDialogView(Context context) {
        mLayout = new FrameLayout(context);
        addIcon(context, R.id.op_fingerprint_icon, R.drawable.fod_icon_default);
        addIcon(context, R.id.op_fingerprint_icon_dim, R.drawable.fod_icon_default);
        addIcon(context, R.id.op_fingerprint_icon_disable, R.drawable.fp_icon_default_disable);
    }

    private void addIcon(Context context, int id, int drawable) {
        ImageView icon = new ImageView(context);
        icon.setId(id);
        icon.setBackgroundResource(drawable);
        mLayout.addView(icon);
    }
}
