// Stand-in for the Xposed framework's XposedBridge. It keeps the hooks per method or constructor, and
// invokeHooked does the framework's part: it runs a member as a hooked process would.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {

    private static final Map<Member, List<XC_MethodHook>> HOOKS = new ConcurrentHashMap<>();

    private XposedBridge() {
    }

    public static void log(String text) {
        System.out.println("I/Xposed: " + text);
    }

    public static void log(Throwable t) {
        System.out.print("E/Xposed: ");
        t.printStackTrace(System.out);
    }

    public static void hookMethod(Member member, XC_MethodHook callback) {
        HOOKS.computeIfAbsent(member, m -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static void hookAllConstructors(Class<?> clazz, XC_MethodHook callback) {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            hookMethod(constructor, callback);
        }
    }

    /**
     * Calls a method (thisObject null for a static one) or a constructor with its hooks: the before-hooks, the
     * original unless a before-hook set a result, then the after-hooks. A hook that throws is logged and the call
     * goes on. Returns the method's result, or the object that the constructor made.
     */
    public static Object invokeHooked(Member member, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> hooks = HOOKS.getOrDefault(member, List.of());
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = member;
        param.thisObject = thisObject;
        param.args = args;
        // Every before-hook runs, even after one sets a result. Xposed stops at the first hook
        // that sets one and runs the after-hooks in reverse order.
        for (XC_MethodHook hook : hooks) {
            try {
                hook.beforeHookedMethod(param);
            } catch (Throwable t) {
                log(t);
            }
        }
        if (!param.returnEarly) {
            try {
                if (member instanceof Constructor) {
                    param.thisObject = ((Constructor<?>) member).newInstance(param.args);
                } else {
                    param.result = ((Method) member).invoke(param.thisObject, param.args);
                }
            } catch (InvocationTargetException e) {
                // Xposed would pass this exception to the after-hooks, which may replace it; here
                // the after-hooks are skipped.
                throw e.getCause();
            }
        }
        for (XC_MethodHook hook : hooks) {
            try {
                hook.afterHookedMethod(param);
            } catch (Throwable t) {
                log(t);
            }
        }
        return member instanceof Constructor ? param.thisObject : param.result;
    }
}
