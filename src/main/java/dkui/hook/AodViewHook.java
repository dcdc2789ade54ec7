/*
 * After the hooked method runs, takes its first argument as the new AOD view and hands it to the
 * shared background controller, if one exists.
 */
package dkui.hook;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

// description : AOD View 存储
final public class AodViewHook extends XC_MethodHook {

    @Override
    public void afterHookedMethod(MethodHookParam param) {
        AodBackgroundController aodBackground = ModuleState.aodBackground;
        if (aodBackground != null) {
            View view = (View) param.args[0];
            DkuiUtils.log("DkuiAodWindowUtils +++++ updateView -----");
            // Nothing is repainted here, so the new view gets the custom background only on the
            // next settings change.
            aodBackground.view = view;
        }
    }
}
