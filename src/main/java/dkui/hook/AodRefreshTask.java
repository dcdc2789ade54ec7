/*
 * Wraps a controller so its updateBackground call can run as a Runnable, which StrongAuthHook
 * posts after one second.
 */
package dkui.hook;

public  class AodRefreshTask implements Runnable
{
        public final AodBackgroundController aodBackground;
        public AodRefreshTask(AodBackgroundController aodBackground)
        {
            this.aodBackground = aodBackground;
        }
        @Override
        public void run()
        {
            aodBackground.updateBackground();
        }
}
