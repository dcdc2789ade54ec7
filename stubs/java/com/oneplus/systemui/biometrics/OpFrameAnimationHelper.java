// Stand-in for OnePlus SystemUI's frame animation helper: the stock frame sequence that the module replaces.
package com.oneplus.systemui.biometrics;

public class OpFrameAnimationHelper {
    public int[] mFrames;
    public int mStartFrameIndex;
    public int mPlayFrameNum;

    public OpFrameAnimationHelper(int[] frames, int startFrameIndex) {
        mFrames = frames;
        mStartFrameIndex = startFrameIndex;
        mPlayFrameNum = frames.length - startFrameIndex;
    }
}
