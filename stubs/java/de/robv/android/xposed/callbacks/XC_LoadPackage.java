// Stand-in for the Xposed framework's XC_LoadPackage: what the framework tells a module about the app being loaded.
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {

    /**
     * Xposed's version also has appInfo, processName and isFirstApplication.
     */
    public static class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
