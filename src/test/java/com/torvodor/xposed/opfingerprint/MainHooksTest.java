/*
 * These tests run the module's hooks end to end under Robolectric. load() passes a package name
 * and class loader to Main.handleLoadPackage and captures what is printed. make() and call() then
 * run host constructors and methods through XposedBridge.invokeHooked, so the installed hooks fire
 * around them. Settings written after loading take effect only once idle() runs the main looper,
 * where the observers rebuild state. ModuleState statics are cleared before each test, so earlier
 * loads don't leak into later ones. Views are compared by the first pixel of their background.
 */
package com.torvodor.xposed.opfingerprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.keyguard.KeyguardUpdateMonitor;
import com.android.systemui.fingerprint.FingerprintAnimationView;
import com.oneplus.aod.DisplayViewManager;
import com.oneplus.aod.OpAodWindowManager;
import com.oneplus.systemui.biometrics.OpFingerprintAnimationCtrl;
import com.oneplus.systemui.biometrics.OpFingerprintDialogView;
import com.oneplus.systemui.biometrics.OpFrameAnimationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import dkui.hook.ModuleState;

/** The hooks, through Main as the Xposed framework joins it, and the host's calls through the framework's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainHooksTest {
    /**
     * Four semicolon-separated fields; with these values the frames are expected to become the
     * module's three fingerprint_icon drawables.
     */
    private static final String ANIM_INFO = "com.torvodor.xposed.opfingerprint;fingerprint_icon;1;4";
    /**
     * Expected first-pixel colours: BLUE for fingerprint_icon_3, GREEN for fingerprint_icon_2,
     * WHITE and GREY for the stock icon views, and BLACK as the fallback for an unreadable
     * background.
     */
    private static final int BLUE = 0xFF1E88E5, GREEN = 0xFF43A047, WHITE = 0xFFFFFFFF, GREY = 0xFF757575, BLACK = 0xFF000000;
    /**
     * The frames the host helper starts with; stockHelper passes a clone, so a hook that rewrites
     * the array can't change this constant.
     */
    private static final int[] STOCK = {R.drawable.fod_icon_default, R.drawable.fp_icon_default_disable};
    /**
     * Absolute path, so it stays valid when the module later resolves it as a file.
     */
    private static final String GREEN_FILE = new File("src/main/res/drawable/fingerprint_icon_2.png").getAbsolutePath();

    private Activity host;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = host.getContentResolver();
        // Cleared before every test, so no config, icon or background built by an earlier load
        // carries over.
        ModuleState.config = null;
        ModuleState.fingerprintIcon = null;
        ModuleState.aodBackground = null;
    }

    private void put(String key, Object value) {
        // Every value is stored as a string; Settings.System.getInt parses it back, so ints still
        // read as ints.
        Settings.System.putString(resolver, key, String.valueOf(value));
    }

    /** Loads the module into a package as the framework does; returns what it logged. */
    private String load(String packageName, ClassLoader classLoader) throws Throwable {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.classLoader = classLoader;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures what the load prints to System.out; the finally restores the real stream even
        // when loading throws.
        System.setOut(new PrintStream(log, true));
        try {
            new Main().handleLoadPackage(param);
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    private String loadSystemUi() throws Throwable {
        return load("com.android.systemui", getClass().getClassLoader());
    }

    /** A class loader of the host that lacks the classes whose names contain any of the given parts. */
    private ClassLoader hiding(String... parts) {
        // Throws before delegating to the parent, so a hidden class can't be found through it
        // either; hiding("com.oneplus.") hides every OnePlus host class.
        return new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                for (String part : parts) {
                    if (name.contains(part)) {
                        throw new ClassNotFoundException(name);
                    }
                }
                return super.loadClass(name, resolve);
            }
        };
    }

    /** Makes a host object as the host process would, with the hooks on its constructor. */
    private Object make(Class<?> hostClass, Object... args) throws Throwable {
        // Uses the first public constructor and passes a null receiver, as constructors have none.
        return XposedBridge.invokeHooked(hostClass.getConstructors()[0], null, args);
    }

    /** Calls a host method by name as the host process would, with its hooks. */
    private Object call(Object target, String name, Object... args) throws Throwable {
        // The first public method with that name wins; overloads are not told apart.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return XposedBridge.invokeHooked(method, target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private int colour(View view) {
        Drawable background = view.getBackground();
        // A colour background gives its colour directly; anything else is assumed to be a
        // BitmapDrawable, and its top-left pixel is read.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
                : ((BitmapDrawable) background).getBitmap().getPixel(0, 0);
    }

    private void idle(long millis) {
        // Runs the looper tasks due within millis; idle(0) runs only what is due now, such as an
        // observer's callback after a settings write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private OpFrameAnimationHelper stockHelper() throws Throwable {
        // Built through make() so the frame hooks can rewrite its arrays.
        return (OpFrameAnimationHelper) make(OpFrameAnimationHelper.class, STOCK.clone(), 1);
    }

    @Test
    public void systemUiLoadHooksEveryHostClassAndLogsTheFlags() throws Throwable {
        String log = loadSystemUi();

        assertTrue(ModuleState.sHookAnimed && ModuleState.sHookIconed && ModuleState.sHookAodWindowed);
        assertTrue(log, log.contains("sHookAnimed =true ; sHookIconed = true ; sHookAodWindowed = true"));
        assertFalse(log, log.contains("Couldn't find"));
    }

    @Test
    public void missingHostClassesAreLoggedAndFlagsCleared() throws Throwable {
        // Hides every OnePlus class, the systemui.fingerprint classes, both DozeParameters classes
        // and the keyguard monitor, so every lookup fails.
        String log = load("com.android.systemui", hiding("com.oneplus.", "systemui.fingerprint", "DozeParameters", "KeyguardUpdateMonitor"));

        assertFalse(ModuleState.sHookAnimed || ModuleState.sHookIconed || ModuleState.sHookAodWindowed);
        for (String missing : new String[]{"classAnimationCtrl", "classAnimationHelper && animationView", "classFingerprintDialogView",
                "classAodWindow", "classDozeParameters", "com.android.keyguard.KeyguardUpdateMonitor"}) {
            assertTrue(missing, log.contains(missing));
        }
        // With these failures the summary line of flags must not be logged at all.
        assertFalse(log, log.contains("sHookAnimed ="));
    }

    @Test
    public void customAnimationReplacesFramesAndRedirectsTheirDecoding() throws Throwable {
        put("dkui_custom_fod_animation", 1);
        put("dkui_custom_fod_animation_info", ANIM_INFO);
        loadSystemUi();
        // The animation controller is made first; the helper built after it is expected to receive
        // the custom frames.
        make(OpFingerprintAnimationCtrl.class, new FrameLayout(host), host);
        OpFrameAnimationHelper helper = stockHelper();

        assertArrayEquals(new int[]{R.drawable.fingerprint_icon_1, R.drawable.fingerprint_icon_2, R.drawable.fingerprint_icon_3}, helper.mFrames);
        assertEquals(0, helper.mStartFrameIndex);
        assertEquals(3, helper.mPlayFrameNum);
        // decodeResource is hooked too. For a custom frame id, the Resources argument is swapped
        // for ModuleState.config.resources. invokeHooked passes the same array, so the swap shows
        // up in frameArgs.
        Method decode = BitmapFactory.class.getMethod("decodeResource", Resources.class, int.class);
        Object[] frameArgs = {Resources.getSystem(), helper.mFrames[0]};
        assertEquals(0xFFE53935, ((android.graphics.Bitmap) XposedBridge.invokeHooked(decode, null, frameArgs)).getPixel(0, 0));
        assertSame(ModuleState.config.resources, frameArgs[0]);
        // A stock id must leave the host's Resources in place.
        Object[] otherArgs = {host.getResources(), R.drawable.fod_icon_default};
        XposedBridge.invokeHooked(decode, null, otherArgs);
        assertSame(host.getResources(), otherArgs[0]);
    }

    @Test
    public void badOrMissingAnimationKeepsStockFramesAndSettingsChangeRebuilds() throws Throwable {
        put("dkui_custom_fod_animation", 1);
        loadSystemUi();
        make(OpFingerprintAnimationCtrl.class, new FrameLayout(host), host);
        // The bad cases are an info with no fields, a non-numeric third field, an uninstalled
        // package and a last field of 2. Each must leave config.frames null and the stock frames
        // untouched.
        String[] bad = {"no-fields", "com.torvodor.xposed.opfingerprint;fingerprint_icon;one;4",
                "com.example.not.installed;fingerprint_icon;1;4", "com.torvodor.xposed.opfingerprint;fingerprint_icon;1;2"};
        for (String info : bad) {
            put("dkui_custom_fod_animation_info", info);
            // Lets the settings observer rebuild the config after each write.
            idle(0);
            assertNull(info, ModuleState.config.frames);
            assertArrayEquals(info, STOCK, stockHelper().mFrames);
        }
        put("dkui_custom_fod_animation_info", ANIM_INFO);
        idle(0);
        // A valid info is picked up without loading again, and a later switch-off returns to the
        // stock frames.
        assertEquals(3, stockHelper().mFrames.length);
        put("dkui_custom_fod_animation", 0);
        idle(0);
        assertArrayEquals(STOCK, stockHelper().mFrames);
    }

    @Test
    public void oldPathSetsLoopingAnimationOnTheAnimationView() throws Throwable {
        put("dkui_custom_fod_animation", 1);
        put("dkui_custom_fod_animation_info", ANIM_INFO);
        // Hiding the helper class makes the module take the older path through
        // FingerprintAnimationView.
        load("com.android.systemui", hiding("OpFrameAnimationHelper"));
        make(OpFingerprintAnimationCtrl.class, new FrameLayout(host), host);
        FingerprintAnimationView view = new FingerprintAnimationView(host);
        call(view, "playAnimation");

        AnimationDrawable animation = (AnimationDrawable) view.getBackground();
        // Expects a looping AnimationDrawable with three frames, also stored in the view's
        // mBackground, and 45 in mAnimationDuration.
        assertFalse(animation.isOneShot());
        assertEquals(3, animation.getNumberOfFrames());
        assertSame(animation, view.mBackground);
        assertEquals(45, view.mAnimationDuration);
    }

    @Test
    public void customIconShowsOnAllViewsFollowsChangesAndOffRestoresDefaults() throws Throwable {
        put("dkui_fingerprint_icon_custom", 1);
        // An android.resource Uri of fingerprint_icon_3, whose first pixel is BLUE, applied to the
        // icon, dim and disabled views alike.
        put("dkui_fingerprint_icon_path", "android.resource://com.torvodor.xposed.opfingerprint/drawable/fingerprint_icon_3");
        loadSystemUi();
        OpFingerprintDialogView dialog = (OpFingerprintDialogView) make(OpFingerprintDialogView.class, host);
        View icon = dialog.mLayout.findViewById(R.id.op_fingerprint_icon);
        View dim = dialog.mLayout.findViewById(R.id.op_fingerprint_icon_dim);
        View disabled = dialog.mLayout.findViewById(R.id.op_fingerprint_icon_disable);
        assertEquals(BLUE, colour(icon));
        assertEquals(BLUE, colour(dim));
        assertEquals(BLUE, colour(disabled));

        // A change to the path alone is picked up after idling; the file holds the same image as
        // fingerprint_icon_2.
        put("dkui_fingerprint_icon_path", GREEN_FILE);
        idle(0);
        assertEquals(GREEN, colour(icon));
        // Turning the switch off restores the stock look: white icon and dim views, a grey
        // disabled view.
        put("dkui_fingerprint_icon_custom", 0);
        idle(0);
        assertEquals(WHITE, colour(icon));
        assertEquals(WHITE, colour(dim));
        assertEquals(GREY, colour(disabled));
    }

    @Test
    public void aodBackgroundShowsTheImageFollowsUpdateViewAndFallsBackToBlack() throws Throwable {
        put("dkui_aod_bg_custom", 1);
        put("dkui_aod_bg_path", GREEN_FILE);
        loadSystemUi();
        RelativeLayout first = new RelativeLayout(host);
        // The view passed to the host constructor is painted from the file at once.
        Object manager = make(OpAodWindowManager.class, host, first);
        assertEquals(GREEN, colour(first));

        RelativeLayout second = new RelativeLayout(host);
        // updateView moves the background handling to the new view. A bad path then paints that
        // view black, while the first view keeps its green.
        call(manager, "updateView", second);
        put("dkui_aod_bg_path", "/no/such/image.png");
        idle(0);
        assertEquals(BLACK, colour(second));
        assertEquals(GREEN, colour(first));
    }

    @Test
    public void aodAppBackgroundAndShowTimeOnApi28() throws Throwable {
        put("dkui_aod_bg_custom", 1);
        put("dkui_aod_bg_path", GREEN_FILE);
        put("dkui_aod_show_time", 7);
        int api = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 only while loading into the AOD package, and the finally
        // restores it for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            load("com.oneplus.aod", getClass().getClassLoader());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", api);
        }
        View view = new View(host);
        make(DisplayViewManager.class, host, view);
        assertEquals(GREEN, colour(view));

        Object doze = make(com.oneplus.doze.DozeParameters.class, host);
        // Type 2 takes the 7 s setting as 7000 ms; types 1 and 5 keep the host's 3000. Show time 0
        // also keeps 3000 without idling, because the hook reads the setting on every call.
        assertEquals(7000, call(doze, "getPulseVisibleDuration", 2));
        assertEquals(3000, call(doze, "getPulseVisibleDuration", 1));
        assertEquals(3000, call(doze, "getPulseVisibleDuration", 5));
        put("dkui_aod_show_time", 0);
        assertEquals(3000, call(doze, "getPulseVisibleDuration", 2));
    }

    @Test
    public void systemUiPulseKeysGetTheShowTimeInMilliseconds() throws Throwable {
        put("dkui_aod_show_time", 7);
        loadSystemUi();
        Object doze = make(com.android.systemui.statusbar.phone.DozeParameters.class, host);

        // Only the two pulse-duration keys are rewritten; any other key returns the host's value
        // unchanged.
        assertEquals(7000, call(doze, "getInt", "op.doze.single.tap.pusle.duration.visible", 3000));
        assertEquals(7000, call(doze, "getInt", "op.doze.pick.up.pusle.duration.visible", 3000));
        assertEquals(3000, call(doze, "getInt", "op.doze.other", 3000));
        put("dkui_aod_show_time", 0);
        assertEquals(3000, call(doze, "getInt", "op.doze.pick.up.pusle.duration.visible", 3000));
    }

    @Test
    public void strongAuthChangeReappliesIconAndAodBackgroundOneSecondLater() throws Throwable {
        put("dkui_fingerprint_icon_custom", 1);
        put("dkui_fingerprint_icon_path", GREEN_FILE);
        put("dkui_aod_bg_custom", 1);
        put("dkui_aod_bg_path", GREEN_FILE);
        loadSystemUi();
        OpFingerprintDialogView dialog = (OpFingerprintDialogView) make(OpFingerprintDialogView.class, host);
        View icon = dialog.mLayout.findViewById(R.id.op_fingerprint_icon);
        RelativeLayout aodView = new RelativeLayout(host);
        // Attaches the AOD view to the activity's window before the manager is made.
        host.setContentView(aodView);
        make(OpAodWindowManager.class, host, aodView);
        // Both backgrounds are cleared, so a later repaint can be seen.
        icon.setBackground(null);
        aodView.setBackground(null);

        // A strong-auth change is expected to schedule the repaint. Neither view changes by 900
        // ms, and both are green by 1000 ms.
        call(new KeyguardUpdateMonitor(), "notifyStrongAuthStateChanged", 0);
        idle(900);
        assertNull(icon.getBackground());
        assertNull(aodView.getBackground());
        idle(100);
        assertEquals(GREEN, colour(icon));
        assertEquals(GREEN, colour(aodView));
    }

    @Test
    public void moduleAppSeesItselfActive() throws Throwable {
        // Loading into the module's own package is expected to make sHookStateBool answer true.
        load("com.torvodor.xposed.opfingerprint", getClass().getClassLoader());

        assertEquals(true, XposedBridge.invokeHooked(MainActivity.class.getMethod("sHookStateBool"), null));
    }
}
