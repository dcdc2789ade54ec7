// Stand-in for the Xposed framework's XposedHelpers: reflection helpers for finding, hooking and changing host members.
package de.robv.android.xposed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class XposedHelpers {

    private XposedHelpers() {
    }

    public static Class<?> findClassIfExists(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public static Method findMethodExactIfExists(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The last argument is the hook, the others the parameter types. Throws when the method is missing. */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        // Xposed also accepts class names as Strings; here a String makes copyOf throw
        // ArrayStoreException.
        Class<?>[] types = Arrays.copyOf(parameterTypesAndCallback, last, Class[].class);
        Method method = findMethodExactIfExists(clazz, methodName, types);
        if (method == null) {
            // Xposed throws NoSuchMethodError in this case.
            throw new IllegalArgumentException("No method " + clazz.getName() + "." + methodName + Arrays.toString(types));
        }
        // The callback is cast without a check, so a missing callback gives ClassCastException;
        // Xposed throws IllegalArgumentException.
        XposedBridge.hookMethod(method, (XC_MethodHook) parameterTypesAndCallback[last]);
    }

    /** Throws when the class or the method is missing. */
    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName, Object... parameterTypesAndCallback) {
        Class<?> clazz = findClassIfExists(className, classLoader);
        if (clazz == null) {
            // Xposed throws ClassNotFoundError in this case.
            throw new IllegalArgumentException("No class " + className);
        }
        findAndHookMethod(clazz, methodName, parameterTypesAndCallback);
    }

    public static Object getObjectField(Object object, String fieldName) {
        try {
            return findField(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setObjectField(Object object, String fieldName, Object value) {
        try {
            findField(object.getClass(), fieldName).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setIntField(Object object, String fieldName, int value) {
        try {
            findField(object.getClass(), fieldName).setInt(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The field of that name in the class or the nearest superclass. */
    private static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // For a missing field Xposed throws NoSuchFieldError, and for a field it can't access it
        // throws IllegalAccessError rather than IllegalStateException.
        throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName());
    }
}
