/*
 * Runnable bound to one controller; each run reapplies the fingerprint icon settings through
 * updateIcon.
 */
package dkui.hook;

public class IconUpdateTask implements Runnable{
    public final FingerprintIconController controller;

    public IconUpdateTask(FingerprintIconController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.updateIcon();
    }
}
