/*
 * Runs after the host computes a pulse visible duration and may replace the result with the user's
 * show time in milliseconds. The show time is read through DkuiUtils.getAodShowTime, using the
 * Context found in the host object's mContext field.
 */
package dkui.hook;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * 息屏显示时间钩子
 * 功能：自定义息屏显示时间
 */
public final class PulseVisibleDurationHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
        int showTime = DkuiUtils.getAodShowTime(context);
        // The first argument is unboxed as an Integer lock-screen type.
        int lockScreenType = (Integer) param.args[0];
        // Only a setting of at least 1 overrides, and types 1 and 5 keep their result; 10 s
        // becomes 10000 ms.
        if (showTime >= 1 && lockScreenType != 1 && lockScreenType != 5) {
            param.setResult(showTime * 1000);
        }
    }
}
