/*
 * Before the hooked call runs, replaces its first argument with the module's Resources when its
 * second argument is one of the custom frame ids, so those ids are resolved from the module's
 * resources.
 */
package dkui.hook;

import android.content.res.Resources;

import de.robv.android.xposed.XC_MethodHook;

import java.util.List;

/**
 * 资源重定向钩子
 * 功能：将自定义动画帧的资源ID重定向到自定义的资源
 */
public final class ResourceRedirectHook extends XC_MethodHook {

    @Override
    public void beforeHookedMethod(MethodHookParam param) {
        Object[] args = param.args;
        Object resId = args[1];

        if (resId != null) {
            FodAnimationManager config = ModuleState.config;
            if (config != null && config.hasCustomAnim) {
                List<Integer> frameIds = config.frameIds;
                // contains compares with equals, so only a boxed Integer id matches.
                if (frameIds != null && frameIds.contains(resId)) {
                    Resources resources = config.resources;
                    if (resources != null) {
                        args[0] = resources;
                    }
                }
            }
        }
    }
}
