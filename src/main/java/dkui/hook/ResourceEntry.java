/*
 * Pairs a resource id with its Resources object; the constructor sets neither field, so they start
 * as 0 and null.
 */
package dkui.hook;

import android.content.res.Resources;

public class ResourceEntry {
    public int resId;
    public Resources resources;

    public ResourceEntry(ModuleStub stub) {
    }
}
