/*
 * On the dialog's confirm button, parses the typed number, clamps it to 0–60, stores it as
 * dkui_aod_show_time in system settings and refreshes the activity's label.
 */
package dkui.hook;

import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import com.torvodor.xposed.opfingerprint.MainActivity;

/**
 * 输入息屏显示时间后的确定按钮监听器。
 */
public class ShowTimeDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final EditText timeInput;

    public ShowTimeDialogListener(MainActivity activity, EditText timeInput) {
        this.activity = activity;
        this.timeInput = timeInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String inputValue = this.timeInput.getText().toString();
        try {
            int value = Integer.parseInt(inputValue);
            // Out-of-range values are clamped, not rejected: -5 becomes 0 and 90 becomes 60.
            if (value < 0) {
                value = 0;
            }
            if (value > 60) {
                value = 60;
            }
            Settings.System.putInt(this.activity.getContentResolver(), "dkui_aod_show_time", value);
            MainActivity.setAodShowTimeText(this.activity, value);
        } catch (Exception exception) {
            this.activity.showTipToast(3, false);
        }
    }
}
