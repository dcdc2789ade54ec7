/*
 * Static helpers shared by the hooks: reading the AOD show-time setting, detecting a OnePlus
 * device and writing prefixed lines to the Xposed log.
 */
package dkui.hook;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DkuiUtils
{
    /**
     * Returns the configured AOD display time from system settings, or 0 if unset.
     */
    public static int getAodShowTime(Context context) {

        return Settings.System.getInt(context.getContentResolver() ,"dkui_aod_show_time" ,0);

    }

    public static boolean isOnePlus(Context context)
    {
        boolean hasOosFeature = context.getPackageManager().hasSystemFeature("com.oneplus.software.oos");
        // The reflective lookup of SystemProperties.get is cached in a static field. If it fails,
        // the field stays null and the lookup is retried on the next call, while this call relies
        // on the feature flag alone.
        if (systemPropertiesGet == null)
        {
            try {
                systemPropertiesGet = Class.forName("android.os.SystemProperties").
                        getMethod("get", String.class);     } catch (ClassNotFoundException | NoSuchMethodException ignored) { }
        }
        String brand = null;
        if (systemPropertiesGet != null)
        {
            try {
                brand = (String) systemPropertiesGet.invoke(null, "ro.product.brand");     } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) { }
        }

        // Putting the literal first makes a null brand compare false instead of throwing.
        return "oneplus".equalsIgnoreCase(brand) || hasOosFeature;
    }

    public static Method systemPropertiesGet;

    public static void log(String s)
    {
        String log = LOG_PREFIX + " === " + s;
        XposedBridge.log(log);
    }

    public static final String LOG_PREFIX = "OPDkuiTools ( SDK:" + Build.VERSION.SDK_INT + " / DEVICE:" + Build.PRODUCT + " ) ";

}
