/*
 * Robolectric test that plays both the Xposed framework and the OnePlus host apps around the
 * module, and prints what its hooks change without asserting anything. It writes the settings from
 * the "settings" system property into Settings.System and builds the module class named in the
 * xposed_init asset. Then, for SystemUI, the module's own app and the AOD app in turn, it calls
 * handleLoadPackage and runs that app's stub members through XposedBridge.invokeHooked. Loading
 * must come first, since invokeHooked runs only hooks already registered, and hooks from earlier
 * packages stay registered for the rest of the run.
 */
package com.torvodor.xposed.opfingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.oneplus.aod.DisplayViewManager;
import com.oneplus.aod.OpAodWindowManager;
import com.oneplus.systemui.biometrics.OpFingerprintAnimationCtrl;
import com.oneplus.systemui.biometrics.OpFingerprintDialogView;
import com.oneplus.systemui.biometrics.OpFrameAnimationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * The start (README): does the Xposed framework's and the host's part around the module, as on a OnePlus phone,
 * and prints what each hook did. Settings come as -Dsettings="KEY=VALUE KEY=VALUE", put as
 * `settings put system KEY VALUE` would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleStart {

    @Test
    public void start() throws Throwable {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = host.getResources();
        // An unset or blank property splits to one empty string, which the check skips. The limit
        // of 2 keeps later '=' in the value, so "k=a=b" gives key k and value a=b; a pair with no
        // '=' throws ArrayIndexOutOfBoundsException on keyValue[1].
        for (String pair : System.getProperty("settings", "").trim().split("\\s+")) {
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                Settings.System.putString(host.getContentResolver(), keyValue[0], keyValue[1]);
                System.out.println("settings put system " + keyValue[0] + " " + keyValue[1]);
            }
        }
        // Only the first line of xposed_init is used, trimmed. The named class must implement
        // IXposedHookLoadPackage and have an accessible no-argument constructor, or the next line
        // throws.
        String entry = new BufferedReader(new InputStreamReader(host.getAssets().open("xposed_init"))).readLine().trim();
        IXposedHookLoadPackage module = (IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance();
        System.out.println("xposed_init: " + entry);

        module.handleLoadPackage(load("com.android.systemui"));
        // Only the hooks' effects matter here; the controller that is built is discarded.
        XposedBridge.invokeHooked(OpFingerprintAnimationCtrl.class.getConstructor(ViewGroup.class, Context.class), null, new FrameLayout(host), host);
        // Stock sequence of two frames played from index 1. Without a hook, the stub keeps these
        // ids in mFrames and sets mPlayFrameNum to 2 - 1 = 1.
        int[] stock = {R.drawable.fod_icon_default, R.drawable.fp_icon_default_disable};
        OpFrameAnimationHelper helper = (OpFrameAnimationHelper) XposedBridge.invokeHooked(
                OpFrameAnimationHelper.class.getConstructor(int[].class, int.class), null, stock, 1);
        System.out.println("unlock animation: stock frames " + names(res, stock) + " -> frames " + names(res, helper.mFrames)
                + ", start " + helper.mStartFrameIndex + ", count " + helper.mPlayFrameNum);
        // Passing this array as the varargs makes it param.args itself, so after the call
        // decodeArgs[0] shows whether a before-hook swapped the Resources.
        Object[] decodeArgs = {res, helper.mFrames[0]};
        // The id comes from the helper, so a hook that replaced mFrames decides which drawable is
        // decoded. NATIVE graphics mode on the class gives the bitmap real pixels for describe.
        Bitmap frame = (Bitmap) XposedBridge.invokeHooked(BitmapFactory.class.getMethod("decodeResource", Resources.class, int.class), null, decodeArgs);
        // This compares by identity: any replacement object, even an equal one, counts as the
        // frames' own Resources.
        System.out.println("decodeResource(first frame): " + describe(new BitmapDrawable(res, frame))
                + (decodeArgs[0] != res ? ", read from the frames' own Resources" : ", read from SystemUI's Resources"));

        OpFingerprintDialogView dialog = (OpFingerprintDialogView) XposedBridge.invokeHooked(OpFingerprintDialogView.class.getConstructor(Context.class), null, host);
        // The stub dialog gives the first two views fod_icon_default and the third
        // fp_icon_default_disable, so any other result comes from a hook.
        for (int id : new int[]{R.id.op_fingerprint_icon, R.id.op_fingerprint_icon_dim, R.id.op_fingerprint_icon_disable}) {
            System.out.println(res.getResourceEntryName(id) + " background: " + describe(dialog.mLayout.findViewById(id).getBackground()));
        }

        RelativeLayout aodView = new RelativeLayout(host);
        host.setContentView(aodView);
        XposedBridge.invokeHooked(OpAodWindowManager.class.getConstructor(Context.class, RelativeLayout.class), null, host, aodView);
        System.out.println("SystemUI AOD background: " + describe(aodView.getBackground()));

        // This is fully qualified because the AOD app's DozeParameters, used later, has the same
        // simple name.
        Object dozeParameters = XposedBridge.invokeHooked(com.android.systemui.statusbar.phone.DozeParameters.class.getConstructor(Context.class), null, host);
        for (String key : new String[]{"op.doze.single.tap.pusle.duration.visible", "op.doze.pick.up.pusle.duration.visible"}) {
            System.out.println("SystemUI " + key + ": " + XposedBridge.invokeHooked(
                    dozeParameters.getClass().getMethod("getInt", String.class, int.class), dozeParameters, key, 3000) + " ms");
        }

        // This registers the hooks for the module's own package; sHookStateBool is static, so it
        // is invoked with a null receiver.
        module.handleLoadPackage(load("com.torvodor.xposed.opfingerprint"));
        System.out.println("MainActivity.sHookStateBool() in the module's app: " + XposedBridge.invokeHooked(MainActivity.class.getMethod("sHookStateBool"), null));

        int api = Build.VERSION.SDK_INT;
        // SDK_INT reads 28 only while the AOD app's hooks are registered, so only what the module
        // decides inside handleLoadPackage sees it. The finally block restores the real level even
        // when loading throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            module.handleLoadPackage(load("com.oneplus.aod"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", api);
        }
        View aodAppView = new View(host);
        XposedBridge.invokeHooked(DisplayViewManager.class.getConstructor(Context.class, View.class), null, host, aodAppView);
        System.out.println("AOD app (API 28) background: " + describe(aodAppView.getBackground()));
        Object aodDoze = XposedBridge.invokeHooked(com.oneplus.doze.DozeParameters.class.getConstructor(Context.class), null, host);
        // The stub answers 3000 for any reason, so any other value comes from a hook.
        System.out.println("AOD app getPulseVisibleDuration(2): " + XposedBridge.invokeHooked(
                aodDoze.getClass().getMethod("getPulseVisibleDuration", int.class), aodDoze, 2) + " ms");
    }

    /**
     * Every package gets the test's own class loader, so all hooks target the same stub classes
     * and only packageName tells the module which app is loading.
     */
    private static XC_LoadPackage.LoadPackageParam load(String packageName) {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.classLoader = ModuleStart.class.getClassLoader();
        System.out.println("handleLoadPackage " + packageName);
        return param;
    }

    private static String names(Resources res, int[] ids) {
        // Maps ids to their entry names, e.g. the stock pair gives [fod_icon_default,
        // fp_icon_default_disable]; an unknown id throws Resources.NotFoundException.
        return Arrays.stream(ids).mapToObj(res::getResourceEntryName).toList().toString();
    }

    private static String describe(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Reports the size and the top-left pixel with alpha masked off, so a pixel of
            // 0x80FF8800 prints #FF8800.
            return String.format("image %dx%d, colour #%06X", bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0) & 0xFFFFFF);
        }
        // A view with no background prints null.
        return drawable instanceof ColorDrawable ? String.format("colour #%06X", ((ColorDrawable) drawable).getColor() & 0xFFFFFF) : String.valueOf(drawable);
    }
}
