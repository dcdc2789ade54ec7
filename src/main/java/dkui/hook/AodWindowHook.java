/*
 * After the hooked method returns, checks that its first two arguments are a Context and a
 * RelativeLayout, then replaces the shared ModuleState.aodBackground with a new controller built
 * from them. If either type does not match, the mismatch is logged and the previous controller
 * stays in place.
 */
package dkui.hook;

import android.content.Context;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XC_MethodHook;

public final class AodWindowHook extends XC_MethodHook
{

    @Override
    public void afterHookedMethod(MethodHookParam param)
    {
        Context context;
        RelativeLayout aodWindowView;

        if (!(param.args[0] instanceof Context))
        {
            DkuiUtils.log("Couldn't find classAodWindow context: " + param.args[0].getClass().getName());
            return;
        }

        if (!(param.args[1] instanceof RelativeLayout))
        {
            DkuiUtils.log("Couldn't find classAodWindow aodWindowView: " + param.args[1].getClass().getName());
            return;
        }

        DkuiUtils.log("--- classAodWindow-----");

        context = (Context) param.args[0];
        aodWindowView = (RelativeLayout) param.args[1];

        ModuleState.aodBackground = new AodBackgroundController(context, aodWindowView);
    }

}
