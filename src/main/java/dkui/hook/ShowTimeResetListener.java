/*
 * Dialog click handler that resets the AOD show-time setting, whichever button was pressed. It
 * writes 0 to dkui_aod_show_time, then refreshes the activity's displayed text with the same
 * value.
 */
package dkui.hook;

import android.content.DialogInterface;
import android.provider.Settings;

import com.torvodor.xposed.opfingerprint.MainActivity;

// description : aod show time reset dialog listener
public class ShowTimeResetListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public ShowTimeResetListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Settings.System.putInt(activity.getContentResolver(), "dkui_aod_show_time", 0);
        MainActivity.setAodShowTimeText(activity, 0);
    }
}
