package dkui.hook;

/**
 * Posted with a delay by StrongAuthHook to rebuild the AOD background.
 */
public  class AodRefreshTask implements Runnable
{
        public final AodBackgroundController aodWindow;
        public AodRefreshTask( AodBackgroundController aodWindow)
        {
            this.aodWindow = aodWindow;
        }
        @Override
        public void run()
        {
            aodWindow.updateBackground();
        }
}
