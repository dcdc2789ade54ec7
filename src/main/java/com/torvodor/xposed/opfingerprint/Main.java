/*
 * Xposed entry point that installs method hooks as each app package loads, chosen by package name
 * and Android API level. For the system UI process it looks up fingerprint animation, fingerprint
 * dialog, always-on-display window, doze and keyguard classes by version-specific names and hooks
 * those it finds. It records in ModuleState flags whether the animation, icon and display-window
 * hooks went in. The module's own app gets a status method forced to true, and the
 * always-on-display package gets display and pulse-duration hooks on API 28 and below.
 */
package com.torvodor.xposed.opfingerprint;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RelativeLayout;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;

import dkui.hook.AodViewHook;
import dkui.hook.AodWindowHook;
import dkui.hook.DisplayViewManagerHook;
import dkui.hook.ContextCaptureHook;
import dkui.hook.DozePulseDurationHook;
import dkui.hook.FingerprintAnimationHook;
import dkui.hook.FingerprintViewHook;
import dkui.hook.FrameSequenceHook;
import dkui.hook.DkuiUtils;
import dkui.hook.ModuleState;
import dkui.hook.ResourceRedirectHook;
import dkui.hook.StrongAuthHook;
import dkui.hook.PulseVisibleDurationHook;

public class Main implements IXposedHookLoadPackage {

    /**
     * Overwritten on every handleLoadPackage call, so it holds only the package most recently
     * loaded in this process.
     */
    public String packageName;

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) {
        packageName = lpparam.packageName;
        if ("com.android.systemui".equals(packageName)) {
            try {
                // Below API 28 none of the three lookups below run, so all three classes stay null
                // and the fallback branches take over.
                int api = Build.VERSION.SDK_INT;
                Class<?> classAnimationCtrl = null;
                Class<?> classAnimationHelper = null;
                Class<?> classFingerprintDialogView = null;
                if (api >= 28) {
                    // API 28 uses the com.android.systemui.fingerprint names; every later level
                    // uses the com.oneplus.systemui.biometrics names with an Op prefix.
                    classAnimationCtrl = XposedHelpers.findClassIfExists(api == 28 ? "com.android.systemui.fingerprint.FingerprintAnimationCtrl" : "com.oneplus.systemui.biometrics.OpFingerprintAnimationCtrl", lpparam.classLoader);
                    classAnimationHelper = XposedHelpers.findClassIfExists(api == 28 ? "com.android.systemui.fingerprint.FrameAnimationHelper" : "com.oneplus.systemui.biometrics.OpFrameAnimationHelper", lpparam.classLoader);
                    classFingerprintDialogView = XposedHelpers.findClassIfExists(api == 28 ? "com.android.systemui.fingerprint.FingerprintDialogView" : "com.oneplus.systemui.biometrics.OpFingerprintDialogView", lpparam.classLoader);
                }
                if (classAnimationCtrl != null) {
                    // Hooking all constructors means every constructor overload, whatever its
                    // parameters, passes through the hook.
                    XposedBridge.hookAllConstructors(classAnimationCtrl, new ContextCaptureHook());
                } else {
                    ModuleState.sHookAnimed = false;
                    DkuiUtils.log("Couldn't find classAnimationCtrl");
                }
                // This check runs after the controller check, so when the helper class exists
                // sHookAnimed ends up true even if the controller lookup above set it false.
                if (classAnimationHelper != null) {
                    XposedBridge.hookAllConstructors(classAnimationHelper, new FrameSequenceHook());
                    // Hooks the static BitmapFactory.decodeResource(Resources, int) overload, so
                    // every call to it in this process reaches the hook, not only calls from the
                    // animation helper.
                    XposedHelpers.findAndHookMethod(BitmapFactory.class, "decodeResource", Resources.class, int.class, new ResourceRedirectHook());
                    ModuleState.sHookAnimed = true;
                } else {
                    // Used when the frame animation helper is absent; if the view exists but lacks
                    // a no-argument playAnimation, sHookAnimed keeps the value left by the
                    // controller step.
                    Class<?> classAnimationView = XposedHelpers.findClassIfExists("com.android.systemui.fingerprint.FingerprintAnimationView", lpparam.classLoader);
                    if (classAnimationView != null) {
                        // With no parameter types given, this matches only a playAnimation that
                        // takes no arguments.
                        Method playAnimationMethod = XposedHelpers.findMethodExactIfExists(classAnimationView, "playAnimation");
                        if (playAnimationMethod != null) {
                            DkuiUtils.log(" use FingerprintAnimationView playAnimation");
                            XposedBridge.hookMethod(playAnimationMethod, new FingerprintAnimationHook());
                            ModuleState.sHookAnimed = true;
                        }
                    } else {
                        ModuleState.sHookAnimed = false;
                        DkuiUtils.log("Couldn't find classAnimationHelper && animationView");
                    }
                }
                if (classFingerprintDialogView != null) {
                    XposedBridge.hookAllConstructors(classFingerprintDialogView, new FingerprintViewHook());
                    ModuleState.sHookIconed = true;
                } else {
                    ModuleState.sHookIconed = false;
                    DkuiUtils.log("Couldn't find classFingerprintDialogView");
                }

                // Only API 28 uses the unprefixed name; every other level, including those below
                // 28, looks for OpAodWindowManager.
                Class<?> classAodWindow = XposedHelpers.findClassIfExists(api == 28 ? "com.oneplus.aod.AodWindowManager" : "com.oneplus.aod.OpAodWindowManager", lpparam.classLoader);
                if (classAodWindow != null) {
                    XposedBridge.hookAllConstructors(classAodWindow, new AodWindowHook());
                    // updateView is matched only with a single RelativeLayout parameter; the
                    // window still counts as hooked through its constructors when this method is
                    // missing.
                    Method updateViewMethod = XposedHelpers.findMethodExactIfExists(classAodWindow, "updateView", RelativeLayout.class);
                    if (updateViewMethod != null) {
                        DkuiUtils.log("hookMethod updateView method");
                        XposedBridge.hookMethod(updateViewMethod, new AodViewHook());
                    } else {
                        DkuiUtils.log("Couldn't find updateView method");
                    }
                    ModuleState.sHookAodWindowed = true;
                } else {
                    ModuleState.sHookAodWindowed = false;
                    DkuiUtils.log("Couldn't find classAodWindow");
                }

                Class<?> classDozeParameters = XposedHelpers.findClassIfExists("com.android.systemui.statusbar.phone.DozeParameters", lpparam.classLoader);
                if (classDozeParameters != null) {
                    // Every key read through getInt(String, int) reaches this hook, not just doze
                    // pulse settings.
                    XposedHelpers.findAndHookMethod(classDozeParameters, "getInt", String.class, int.class, new DozePulseDurationHook());
                } else {
                    DkuiUtils.log("Couldn't find classDozeParameters");
                }

                // Unlike the lookups above, this class and method are resolved directly, without
                // an IfExists check first.
                XposedHelpers.findAndHookMethod("com.android.keyguard.KeyguardUpdateMonitor", lpparam.classLoader, "notifyStrongAuthStateChanged", int.class, new StrongAuthHook());
                // One summary line shows in the log which of the three feature hooks were
                // installed.
                DkuiUtils.log(" sHookAnimed =" + ModuleState.sHookAnimed + " ; sHookIconed = " + ModuleState.sHookIconed + " ; sHookAodWindowed = " + ModuleState.sHookAodWindowed);

            } catch (Exception e) {
                e.printStackTrace();
                XposedBridge.log(e);
            }
        } else if ("com.torvodor.xposed.opfingerprint".equals(packageName)) {
            // Installed only in the module's own app process, so sHookStateBool returns true there
            // only when the framework has loaded this module; the class is resolved by name
            // through the app's loader.
            XposedHelpers.findAndHookMethod(MainActivity.class.getName(), lpparam.classLoader, "sHookStateBool", XC_MethodReplacement.returnConstant(true));
        } else if ("com.oneplus.aod".equals(packageName)) {
            // Only API level 28 and below install these hooks; later levels leave this package
            // untouched.
            if (Build.VERSION.SDK_INT <= 28) {
                try {
                    // Each class is checked on its own, so a missing display manager does not stop
                    // the pulse duration hook below.
                    Class<?> classDisplayViewManager = XposedHelpers.findClassIfExists("com.oneplus.aod.DisplayViewManager", lpparam.classLoader);
                    if (classDisplayViewManager != null) {
                        XposedBridge.hookAllConstructors(classDisplayViewManager, new DisplayViewManagerHook());

                    } else {
                        DkuiUtils.log(" AodWindows Couldn't find classAodWindow");
                    }

                    Class<?> classAodDozeParameters = XposedHelpers.findClassIfExists("com.oneplus.doze.DozeParameters", lpparam.classLoader);
                    if (classAodDozeParameters != null) {
                        // getPulseVisibleDuration is matched only with a single int parameter.
                        XposedHelpers.findAndHookMethod(classAodDozeParameters, "getPulseVisibleDuration", int.class, new PulseVisibleDurationHook());
                    } else {
                        DkuiUtils.log("AodWindows Couldn't find classDozeParameters");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    XposedBridge.log(e);
                }
            }
        }
    }

}
