// Stand-in for SystemUI's keyguard update monitor: the strong-auth notification that the module hooks.
package com.android.keyguard;

public class KeyguardUpdateMonitor {

    public void notifyStrongAuthStateChanged(int userId) {
    }
}
