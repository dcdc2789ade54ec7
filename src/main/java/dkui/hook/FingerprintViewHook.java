/*
 * After the hooked method runs, reads the hooked object's mLayout field and builds a fresh
 * FingerprintIconController over it, using the first argument as the Context. If the first
 * argument is not a Context, its class name is logged and nothing is built.
 */
package dkui.hook;

import android.content.Context;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

// description : 指纹UI设置-悬浮指纹图标
final public class FingerprintViewHook extends XC_MethodHook {
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        if (!(param.args[0] instanceof Context)) {
            DkuiUtils.log("Couldn't find context: " + param.args[0].getClass().getName());
            return;
        }
        Context context = (Context) param.args[0];
        ViewGroup layout = (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mLayout");
        // Each call replaces the controller held in ModuleState.fingerprintIcon.
        ModuleState.fingerprintIcon = new FingerprintIconController(context, layout);
    }
}
