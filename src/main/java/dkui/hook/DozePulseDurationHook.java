/*
 * Overrides the result of a lookup keyed by a string. For the two pulse-duration keys it returns
 * dkui_aod_show_time in milliseconds, so a setting of 5 becomes 5000. Other keys, or a setting
 * below 1, keep the original result.
 */
package dkui.hook;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class DozePulseDurationHook extends XC_MethodHook
{
    @Override
    public void afterHookedMethod(MethodHookParam param)
    {
        String key;
        Context context = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
        int aodShowTime = DkuiUtils.getAodShowTime(context);
        if (aodShowTime < 1)
            return;

        key = (String) param.args[0];
        boolean isSingleTap = "op.doze.single.tap.pusle.duration.visible".equals(key);
        if (isSingleTap || "op.doze.pick.up.pusle.duration.visible".equals(key))
            param.setResult(aodShowTime * 1000);

    }
    
}
