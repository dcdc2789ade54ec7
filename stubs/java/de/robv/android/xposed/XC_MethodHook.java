// Stand-in for the Xposed framework's XC_MethodHook: a callback run before and after a hooked method or constructor.
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * Unlike Xposed's MethodHookParam, it has no getResult or throwable accessors.
     */
    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        Object result;
        boolean returnEarly;

        /** Before the original runs, this skips it; after, it replaces its result. */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }
    }
}
