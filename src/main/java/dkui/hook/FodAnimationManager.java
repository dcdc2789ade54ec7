/*
 * Keeps a custom fingerprint animation's frame list in line with two system settings: an enable
 * flag and a semicolon-separated info string. The constructor registers one observer on both keys
 * and then loads once, so each later change to either key re-runs updateFromSettings. That method
 * parses the info, resolves drawable IDs in the named package and publishes them in frames for
 * FrameSequenceHook. When loading fails or finds too few frames, it calls resetAnimation, which
 * clears the frame state.
 */
package dkui.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.provider.Settings;

import de.robv.android.xposed.XposedBridge;

import java.util.ArrayList;
import java.util.List;

public class FodAnimationManager
{
    public class SettingsObserver extends ContentObserver
    {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            FodAnimationManager.this.updateFromSettings();
        }

    }

    public FodAnimationManager(Context context)
    {
        this.hasCustomAnim = false;
        this.startIndex = 0;
        this.endIndex = 0;
        this.packageName = "";
        this.resourcePrefix = "";
        this.frames = null;
        this.context = context;
        // new Handler() binds to the calling thread's Looper, so change callbacks are delivered on
        // the thread that built this manager.
        SettingsObserver settingsObserver = new SettingsObserver(new Handler());
        ContentResolver contentResolver = this.context.getContentResolver();
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_CUSTOM_ANIM_ENABLE), false, settingsObserver);
        contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_CUSTOM_ANIM_INFO), false, settingsObserver);
        updateFromSettings();
    }


    public void updateFromSettings()
    {
        ContentResolver resolver = this.context.getContentResolver();
        boolean enableCustomAnim = Settings.System.getInt(resolver, KEY_CUSTOM_ANIM_ENABLE, 0) == 1;
        // The flag is cleared first so it ends true only when the info string parses completely.
        this.hasCustomAnim = false;
        if (enableCustomAnim)
        {
            String animInfo = Settings.System.getString(this.context.getContentResolver(), KEY_CUSTOM_ANIM_INFO);
            if (animInfo != null && !animInfo.isEmpty())
            {
                try
                {
                    // Format: packageName;resourcePrefix;startIndex;endIndex
                    String[] animInfos = animInfo.split("\\;");
                    // With fewer than four fields or a non-numeric index, the parse throws and the
                    // exception is caught below, leaving any fields already assigned changed. For
                    // example, "pkg;fod;0;30" gives prefix fod, start 0 and end 30.
                    this.packageName = animInfos[0];
                    this.resourcePrefix = animInfos[1];
                    this.startIndex = Integer.parseInt(animInfos[2]);
                    this.endIndex = Integer.parseInt(animInfos[3]);

                    String infoString = "";
                    for (String s : animInfos)
                        infoString += s + " ; ";
                    DkuiUtils.log("updateCustomAnim infoString = " + infoString);

                    this.hasCustomAnim = true;
                }
                catch (Exception e)
                {
                    XposedBridge.log(e);
                }
            }
        }
        if (this.hasCustomAnim)
        {
            try
            {
                // A missing package throws here, and control then falls through to resetAnimation.
                Context packageContext = this.context.createPackageContext(this.packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                resources = packageContext.getResources();

                if (frameIds == null)
                { frameIds = new ArrayList<>(); }
                frameIds.clear();

                animationDrawable = null;
                if (endIndex > startIndex)
                {
                    // The end index is exclusive, so "fod;0;30" probes fod_0 through fod_29. Names
                    // that have no drawable return 0 and are skipped.
                    for (int i = startIndex; i < endIndex; i++)
                    {
                        String name = resourcePrefix + "_" + i;
                        int identifier = resources.getIdentifier(name, "drawable", packageName);
                        if (identifier != 0)
                        { frameIds.add(identifier); }
                    }
                    // At least two IDs are required. With zero or one, resetAnimation nulls frames
                    // while hasCustomAnim stays true, so FrameSequenceHook's null check skips the
                    // swap.
                    if (frameIds.size() > 1)
                    {
                        // The early return keeps the new frames from being cleared by
                        // resetAnimation below.
                        frames = frameIds.stream().mapToInt(new UnboxingIntMapper()).toArray();
                        return;
                    }
                }
            }
            catch (Exception ex)
            {
                XposedBridge.log("DkuiFingerprintAnimUtils updateFrames error");
                XposedBridge.log(ex);
            }
            resetAnimation(); return;
        }
        resetAnimation();
    }


    /**
     * Nulls frameIds, so FrameSequenceHook would write a play count of 0.
     */
    public void resetAnimation()
    {
        if (frameIds != null) {
            frameIds.clear();
            frameIds = null;
        }
        animationDrawable = null;
        frames = null;

        // Writes the current unlock animation style back unchanged
        int theme = Settings.System.getInt(context.getContentResolver(),KEY_STYLE_ID,0);

        Settings.System.putInt(context.getContentResolver(), KEY_STYLE_ID, theme);
    }

    private static final String KEY_CUSTOM_ANIM_ENABLE = "dkui_custom_fod_animation";
    private static final String KEY_CUSTOM_ANIM_INFO = "dkui_custom_fod_animation_info";

    public Context context;
    public AnimationDrawable animationDrawable;
    public boolean hasCustomAnim;
    public int startIndex;
    public int endIndex;
    /**
     * Its size becomes mPlayFrameNum in FrameSequenceHook, and it matches the length of frames
     * after a successful load.
     */
    public List<Integer> frameIds;
    public String packageName;
    public String resourcePrefix;
    public  int[] frames;
    public Resources resources;

    private static final String KEY_STYLE_ID = "op_custom_unlock_animation_style";

}
