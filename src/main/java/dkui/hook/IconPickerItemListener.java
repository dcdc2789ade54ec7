/*
 * Handles a tap in the fingerprint icon picker. The tapped item's resource id becomes an
 * android.resource URI string saved to system settings, and the position is saved to the
 * activity's preferences. The adapter's selection is then moved and the picker dialog dismissed.
 * It reads MainActivity's iconAdapter, prefs and iconPickerDialog directly, so these must exist
 * before a click arrives.
 */
package dkui.hook;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.torvodor.xposed.opfingerprint.MainActivity;

/**
 * 指纹图标选择列表中单个图标的点击监听器。
 */
public class IconPickerItemListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;

    public IconPickerItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int resourceId = this.activity.iconAdapter.getItem(position);

        Resources resources = this.activity.getResources();
        String packageName = resources.getResourcePackageName(resourceId);
        String typeName = resources.getResourceTypeName(resourceId);
        String entryName = resources.getResourceEntryName(resourceId);
        String resourcePath = Uri.parse(
                "android.resource://" + packageName + "/" + typeName + "/" + entryName
        ).toString();

        Settings.System.putString(this.activity.getContentResolver(), "dkui_fingerprint_icon_path", resourcePath);
        this.activity.prefs.edit().putInt("fingerprint_icon_use_default", position).apply();
        this.activity.showTipToast(0, false);

        MainActivity.IconAdapter iconAdapter = this.activity.iconAdapter;
        // The old index must be copied before selectedIndex is overwritten, or both fields would
        // hold position.
        iconAdapter.previousSelectedIndex = iconAdapter.selectedIndex;
        iconAdapter.selectedIndex = position;
        iconAdapter.notifyDataSetChanged();
        this.activity.iconPickerDialog.dismiss();
    }
}
