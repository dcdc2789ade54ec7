/*
 * After the hooked method, schedules a refresh one second later for each shared controller that
 * exists. The fingerprint icon's task goes through its handler, and the AOD background's task
 * through its view.
 */
package dkui.hook;

import de.robv.android.xposed.XC_MethodHook;

public final class StrongAuthHook extends XC_MethodHook
{
    @Override
    public void afterHookedMethod(MethodHookParam param) {

        FingerprintIconController fingerprintIcon = ModuleState.fingerprintIcon;

        if (fingerprintIcon != null) {
            fingerprintIcon.handler.postDelayed(new IconUpdateTask(fingerprintIcon), 1000L);
            DkuiUtils.log("view onStrongAuthStateChanged()");
        }

        AodBackgroundController aodBackground = ModuleState.aodBackground;

        if (aodBackground != null) {

            aodBackground.view.postDelayed(new AodRefreshTask(aodBackground), 1000L );
            DkuiUtils.log("aod onStrongAuthStateChanged()");

        }

    }

}
