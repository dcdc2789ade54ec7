/*
 * Takes the hooked method's second argument as a Context and builds a fresh FodAnimationManager
 * into ModuleState.config. It also sets fingerprintIconChanged. An argument of any other type is
 * logged and ignored.
 */
package dkui.hook;

import android.content.Context;

import de.robv.android.xposed.XC_MethodHook;

public final class ContextCaptureHook extends XC_MethodHook
{
    @Override
    public void afterHookedMethod(MethodHookParam param)
    {
        Context context;

        if (!(param.args[1] instanceof Context))
        {
            DkuiUtils.log("Couldn't find context: " + (param.args[1] == null ? null : param.args[1].getClass().getName()));
            return;
        }
        context = (Context) param.args[1];

        ModuleState.config = new FodAnimationManager(context);
        ModuleState.fingerprintIconChanged = true;
    }

}
