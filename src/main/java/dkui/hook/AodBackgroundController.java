/*
 * Keeps an AOD view's background in sync with two Settings.System keys: a flag that turns on a
 * custom image, and the path or URI of that image. The constructor registers one observer for both
 * keys and applies the current values at once. Any later change to either key reruns
 * updateBackground on the handler's thread. The view field is public and can be swapped from
 * outside, so each update paints whichever view is held at that moment.
 */
package dkui.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

// description : AOD view background controller
public class AodBackgroundController {

    public Context context;
    public View view;
    public Handler handler;
    public ContentResolver resolver;

    public AodBackgroundController(Context context, View view) {
        this.context = context;
        this.view = view;
        // Handler() with no arguments binds to the calling thread's Looper, so the constructor
        // must run on a Looper thread; observer callbacks are delivered there.
        this.handler = new Handler();
        this.resolver = this.context.getContentResolver();

        AodSettingsObserver observer = new AodSettingsObserver(handler);
        // false means only this exact key URI triggers the observer, not URIs beneath it.
        resolver.registerContentObserver(Settings.System.getUriFor("dkui_aod_bg_custom"), false, observer);
        resolver.registerContentObserver(Settings.System.getUriFor("dkui_aod_bg_path"), false, observer);

        // Applied once here because the observers fire only on later changes.
        updateBackground();
    }

    public void updateBackground() {
        // Only the value 1 enables the custom image; a missing key reads as 0 and leads to the
        // black fallback.
        boolean customBg = Settings.System.getInt(resolver, "dkui_aod_bg_custom", 0) == 1;
        DkuiUtils.log("DkuiAodWindowUtils +++++ updateSettings customBg = " + customBg);
        if (customBg) {
            String bgPath = Settings.System.getString(resolver, "dkui_aod_bg_path");
            if (bgPath != null && !bgPath.isEmpty()) {
                Uri uri;
                // Strings that start with android.resource are parsed as URIs directly; any other
                // string goes through UriHelper.toUri.
                if (bgPath.startsWith("android.resource")) {
                    uri = Uri.parse(bgPath);
                } else {
                    uri = UriHelper.toUri(context, bgPath);
                }
                if (uri != null) {
                    Drawable drawable = UriHelper.loadDrawable(context, uri);
                    if (drawable != null) {
                        DkuiUtils.log("DkuiAodWindowUtils +++++ updateSettings setCustom bg");
                        view.setBackground(drawable);
                        // Returning here skips the black fallback below.
                        return;
                    }
                }
            }
        }
        DkuiUtils.log("DkuiAodWindowUtils+++++ setDefaultBg  ");
        // Reached when the flag is off, the path is null or empty, no URI results, or the drawable
        // fails to load.
        view.setBackgroundColor(Color.BLACK);
    }

    public final class AodSettingsObserver extends ContentObserver {
        public AodSettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateBackground();
        }
    }
}
