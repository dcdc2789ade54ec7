/*
 * Before the hooked method runs on an ImageView, swaps in a looping frame animation when
 * ModuleState.config exists, a custom animation is enabled and the view's resource entry name is
 * op_fingerprint_animation_view_1. The drawable is built once from config.frameIds and
 * config.resources, then cached in config.animationDrawable so later calls reuse it. The view's
 * background and its mBackground and mAnimationDuration fields are all set from that one drawable.
 */
package dkui.hook;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * 指纹动画替换钩子
 * 功能：将指纹动画视图的背景替换为自定义的帧动画
 */
public final class FingerprintAnimationHook extends XC_MethodHook {

    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        ImageView imageView = (ImageView) param.thisObject;
        String resourceName = imageView.getContext().getResources().getResourceEntryName(imageView.getId());

        FodAnimationManager config = ModuleState.config;
        if (config != null && config.hasCustomAnim && "op_fingerprint_animation_view_1".equals(resourceName)) {
            AnimationDrawable animationDrawable;
            if (config.frameIds == null) {
                animationDrawable = null;
            } else {
                // 首次使用时按帧资源构建循环播放的动画并缓存
                if (config.animationDrawable == null) {
                    config.animationDrawable = new AnimationDrawable();
                    config.animationDrawable.setOneShot(false);
                    for (int i = 0; i < config.frameIds.size(); i++) {
                        Drawable frame = config.resources.getDrawable(config.frameIds.get(i));
                        // Every frame lasts 15 ms, so 40 frames loop every 600 ms.
                        config.animationDrawable.addFrame(frame, 15);
                    }
                }
                animationDrawable = config.animationDrawable;
            }
            if (animationDrawable != null) {
                imageView.setBackground(animationDrawable);
                XposedHelpers.setObjectField(param.thisObject, "mBackground", animationDrawable);
                // Assumes equal frame lengths: frame count times the first frame's duration, e.g.
                // 40 × 15 = 600.
                int animDuration = animationDrawable.getNumberOfFrames() * animationDrawable.getDuration(0);
                XposedHelpers.setObjectField(param.thisObject, "mAnimationDuration", animDuration);
            }
        }
    }
}
