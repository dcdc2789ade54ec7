/*
 * Runs after the hooked AOD view-manager method and takes the host Context and the AOD window View
 * from its first two arguments. It then hands them to a new AodBackgroundController, which carries
 * on by itself. When either argument has the wrong type, the class name is logged under
 * DkuiUtils.LOG_PREFIX and the host's view is left untouched.
 */
package dkui.hook;

import android.content.Context;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

// description : Aod window view response
final public class DisplayViewManagerHook extends XC_MethodHook {

    /**
     * args[0] must be a Context and args[1] a View. Otherwise it logs the actual class and does
     * nothing.
     */
    @Override
    public void afterHookedMethod(MethodHookParam param) {
        if (!(param.args[0] instanceof Context)) {
            XposedBridge.log(DkuiUtils.LOG_PREFIX + "AodWindows Couldn't find classAodWindow context: " + param.args[0].getClass().getName());
            return;
        }
        if (!(param.args[1] instanceof View)) {
            XposedBridge.log(DkuiUtils.LOG_PREFIX + "AodWindows Couldn't find classAodWindow aodWindowView: " + param.args[1].getClass().getName());
            return;
        }
        Context context = (Context) param.args[0];
        View aodWindowView = (View) param.args[1];
        // The controller is not kept in a field. It acts through the observers it registers.
        new AodBackgroundController(context, aodWindowView);
    }
}
