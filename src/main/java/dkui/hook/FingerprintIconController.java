/*
 * Swaps the fingerprint spot icons between a user-chosen drawable and the package's default
 * drawables, driven by two Settings.System keys. The constructor looks up three ImageViews by
 * resource name in the given layout, registers one observer for both keys, and applies the current
 * settings; later changes rerun updateIcon on the handler's thread. customIconApplied records that
 * a custom path was taken. The defaults are therefore written back only once after the custom icon
 * goes away, and the stock icons are left alone if no custom icon was ever set.
 */
package dkui.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

// description : fingerprint spot icon controller
public class FingerprintIconController {
    private static final String RES_OP_FP_ICON = "op_fingerprint_icon";

    private static final String RES_OP_FP_ICON_DISABLE = "op_fingerprint_icon_disable";

    private static final String RES_OP_FP_ICON_DIM = "op_fingerprint_icon_dim";

    /**
     * Set as soon as a non-empty path is read, even if loading then fails, so a failed load still
     * leads to the default icons being restored.
     */
    public boolean customIconApplied; // 自定义指纹悬浮球已生效

    public Context context;
    public Handler handler;
    public ContentResolver resolver;
    public ImageView iconView;
    public ImageView dimIcon;
    public ImageView disabledIcon;

    public FingerprintIconController(Context context, ViewGroup layout) {
        this.context = context;
        this.handler = new Handler();
        this.resolver = context.getContentResolver();

        // Any of the three lookups may give null; setIcon skips null views.
        iconView = layout.findViewById(getViewId(context, RES_OP_FP_ICON));
        disabledIcon = layout.findViewById(getViewId(context, RES_OP_FP_ICON_DISABLE));
        dimIcon = layout.findViewById(getViewId(context, RES_OP_FP_ICON_DIM));

        FingerprintIconObserver observer = new FingerprintIconObserver(handler);
        // One observer covers both keys, so changing either key reruns the whole update.
        resolver.registerContentObserver(Settings.System.getUriFor("dkui_fingerprint_icon_custom"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("dkui_fingerprint_icon_path"), false, observer);

        updateIcon();
    }

    public void updateIcon() {
        Log.d("DkuiFingerprintUtils", "DkuiTest: +++++ updateDkuiFingerprintIcon -----");
        boolean customFingerprintIcon = Settings.System.getInt(resolver, "dkui_fingerprint_icon_custom", 0) == 1;
        if (customFingerprintIcon) {
            String fingerprintIconPath = Settings.System.getString(resolver, "dkui_fingerprint_icon_path");
            if (fingerprintIconPath != null && !fingerprintIconPath.isEmpty()) {
                Uri uri;
                // Marked before the load so that a missing URI or drawable falls through to the
                // default-restore branch below.
                customIconApplied = true;
                if (fingerprintIconPath.startsWith("android.resource")) {
                    uri = Uri.parse(fingerprintIconPath);
                } else {
                    uri = UriHelper.toUri(context, fingerprintIconPath);
                }
                if (uri != null) {
                    Drawable drawable = UriHelper.loadDrawable(context, uri);
                    if (drawable != null) {
                        // The custom drawable goes to all three views, including the disabled one.
                        setIcon(drawable, false);
                        return;
                    }
                }
            }
        }
        // 自定义图标曾生效过，此时应该恢复默认图标
        if (customIconApplied) {
            Log.d("DkuiFingerprintUtils", "DkuiTest: +++++ setDefaultIcon -----");
            customIconApplied = false;
            // For example, when the flag goes from 1 to 0, the first change restores the defaults
            // and clears the mark, and a later change with the flag still 0 does nothing.
            setIcon(getDrawableByName("fod_icon_default"), true);
        }
    }

    public final int getViewId(Context context, String name) {
        // getIdentifier looks the name up in the host package and returns 0 when no such id
        // exists.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public final Drawable getDrawableByName(String name) {
        int drawableId = context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
        // Resolves the name among the host package's drawables before loading it.
        return context.getDrawable(drawableId);
    }

    public final void setIcon(Drawable drawable, boolean isDefault) {
        if (iconView != null) {
            iconView.setBackground(drawable);
        }
        if (dimIcon != null) {
            dimIcon.setBackground(drawable);
        }
        if (disabledIcon != null) {
            // The default case uses a separate disable drawable for this view instead of the
            // shared default icon.
            if (isDefault) {
                drawable = getDrawableByName("fp_icon_default_disable");
            }
            disabledIcon.setBackground(drawable);
        }
    }

    public class FingerprintIconObserver extends ContentObserver {

        public FingerprintIconObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateIcon();
        }
    }
}
