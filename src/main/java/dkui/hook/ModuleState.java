package dkui.hook;

/**
 * 模块全局状态管理
 * Unsynchronized static state; hooks read config and do nothing while it is null.
 */
public class ModuleState {
    public static boolean modulesEnabled = false;

    public static boolean fingerprintIconChanged = false;

    public static boolean animationActive = false;

    /**
     * Set by Main when it hooks SystemUI: whether the unlock animation, the fingerprint icon and the AOD window
     * could be hooked.
     */
    public static boolean sHookAnimed;

    public static boolean sHookIconed;

    public static boolean sHookAodWindowed;

    /**
     * 指纹动画配置管理器
     */
    public static FodAnimationManager config;

    /**
     * 指纹图标替换配置管理器
     */
    public static FingerprintIconController fingerprintIcon;

    /**
     * 息屏背景图配置管理器
     */
    public static AodBackgroundController aodBackground;
}
