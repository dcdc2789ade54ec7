/*
 * After the hooked method runs, replaces the target's mFrames with the custom animation's IDs,
 * sets the start index to 0 and sets the play count to the number of collected IDs. It does
 * nothing when no custom animation is enabled or either frame array is null or empty.
 */
package dkui.hook;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

public final class FrameSequenceHook extends XC_MethodHook
{
    @Override
    public void afterHookedMethod(MethodHookParam param)
    {
        if (ModuleState.config == null || !ModuleState.config.hasCustomAnim) return;

        int[] frames = (int[]) XposedHelpers.getObjectField(param.thisObject, "mFrames");
        if  (frames == null || frames.length < 1) return;

        int[] animFrames = ModuleState.config.frames;
        if (animFrames == null || animFrames.length < 1) return;

        XposedHelpers.setObjectField(param.thisObject, "mFrames", animFrames);
        XposedHelpers.setIntField(param.thisObject, "mStartFrameIndex", 0);
        XposedHelpers.setIntField(param.thisObject, "mPlayFrameNum", ModuleState.config.frameIds != null ? ModuleState.config.frameIds.size() : 0);

    }

}
