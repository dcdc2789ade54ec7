// Stand-in for the Xposed framework's IXposedHookLoadPackage: the entry that the framework calls for each loaded app.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Unlike Xposed's interface, this one extends no IXposedMod.
 */
public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
