// Stand-in for the older SystemUI's fingerprint animation view: the fields that playAnimation reads.
package com.android.systemui.fingerprint;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torvodor.xposed.opfingerprint.R;

public class FingerprintAnimationView extends ImageView {
    public Drawable mBackground;
    public int mAnimationDuration;

    public FingerprintAnimationView(Context context) {
        super(context);
        setId(R.id.op_fingerprint_animation_view_1);
    }

    public void playAnimation() {
        if (mBackground instanceof AnimationDrawable) {
            ((AnimationDrawable) mBackground).start();
        }
    }
}
