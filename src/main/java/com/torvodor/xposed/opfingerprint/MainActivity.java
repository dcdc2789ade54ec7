/*
 * Builds the settings screen from three kinds of input. Two switches store 1 or 0 in
 * Settings.System. An icon grid hands clicks to IconPickerItemListener. A gallery pick has its
 * returned Uri resolved by UriPathResolver and stored as dkui_aod_bg_path. A number dialog hands
 * its buttons to ShowTimeDialogListener and ShowTimeResetListener. Those listeners get the
 * activity and reach back through its public fields, setAodShowTimeText and showTipToast. onCreate
 * must run first, because it creates iconAdapter and aodShowTimeText, which the dialogs and
 * setAodShowTimeText use.
 */
package com.torvodor.xposed.opfingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import dkui.hook.DkuiUtils;
import dkui.hook.IconPickerItemListener;
import dkui.hook.ShowTimeDialogListener;
import dkui.hook.ShowTimeResetListener;
import dkui.hook.UriPathResolver;

/**
 * The module's settings screen: it writes the dkui_* keys of Settings.System that the hooks read.
 */
public class MainActivity extends Activity {

    /**
     * Ties the gallery pick started in onCreate to onActivityResult; results under any other
     * request code are ignored there.
     */
    public static final int REQUEST_AOD_BG = 1;

    /**
     * The activity's private preferences; onCreate reads the picked icon index from them, and
     * after a pick the tests find the new index stored under the same key.
     */
    public SharedPreferences prefs;
    /**
     * One adapter for the activity's life, so every new picker grid starts from the current
     * selectedIndex.
     */
    public IconAdapter iconAdapter;
    /**
     * The picker shown last; each click on the pick button replaces it with a new dialog, and the
     * tests expect it dismissed after an icon is chosen.
     */
    public AlertDialog iconPickerDialog;
    /**
     * Assigned in onCreate; setAodShowTimeText writes into it and would throw NullPointerException
     * if called before that.
     */
    public TextView aodShowTimeText;

    /**
     * False here; in the module's own app the Xposed framework replaces it to answer true.
     */
    public static boolean sHookStateBool() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getPreferences(MODE_PRIVATE);
        iconAdapter = new IconAdapter();
        // -1 when nothing was ever picked, which matches no grid position, so no cell is
        // highlighted.
        iconAdapter.selectedIndex = prefs.getInt("fingerprint_icon_use_default", -1);

        // Both tips can appear on one launch: tip 1 whenever sHookStateBool still answers false,
        // and tip 2 when the phone is not recognised as OnePlus.
        if (!sHookStateBool()) {
            showTipToast(1, true);
        }
        if (!DkuiUtils.isOnePlus(this)) {
            showTipToast(2, true);
        }

        // Each switch shows and writes its own dkui_* key directly; there is no separate save
        // step.
        bindSwitch(R.id.fingerprint_icon_custom, "dkui_fingerprint_icon_custom");
        bindSwitch(R.id.aod_bg_custom, "dkui_aod_bg_custom");
        findViewById(R.id.fingerprint_icon_pick).setOnClickListener(v -> showIconPicker());
        findViewById(R.id.aod_bg_pick).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AOD_BG));
        aodShowTimeText = findViewById(R.id.aod_show_time);
        aodShowTimeText.setOnClickListener(v -> showShowTimeDialog());
        // Shows the stored show time at start; 0 gives the system-default label.
        setAodShowTimeText(this, DkuiUtils.getAodShowTime(this));
    }

    /**
     * The switch shows the stored value and stores 1 or 0 when it is flipped.
     */
    private void bindSwitch(int id, final String key) {
        final ContentResolver resolver = getContentResolver();
        Switch toggle = findViewById(id);
        // Only a stored 1 shows as on; a missing key reads as 0, and any other number also shows
        // as off.
        toggle.setChecked(Settings.System.getInt(resolver, key, 0) == 1);
        // Each flip is written at once as 1 or 0.
        toggle.setOnCheckedChangeListener((button, checked) -> Settings.System.putInt(resolver, key, checked ? 1 : 0));
    }

    private void showIconPicker() {
        GridView grid = new GridView(this);
        // Three columns for the three built-in icons, so they sit in a single row.
        grid.setNumColumns(3);
        grid.setAdapter(iconAdapter);
        grid.setOnItemClickListener(new IconPickerItemListener(this));
        // A new grid and dialog are built on every click; the field keeps only the newest dialog.
        iconPickerDialog = new AlertDialog.Builder(this).setTitle(R.string.fingerprint_icon_pick).setView(grid).show();
    }

    private void showShowTimeDialog() {
        EditText input = new EditText(this);
        // The number keyboard limits typing, not the text itself; the tests set "90", "-5" and
        // "abc" directly and expect 60, 0 and finally tip 3.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.aod_show_time_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.aod_show_time)
                .setView(input)
                .setPositiveButton(R.string.ok, new ShowTimeDialogListener(this, input))
                .setNeutralButton(R.string.reset, new ShowTimeResetListener(this))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is stored when the pick was cancelled, no Intent or Uri came back, or the
        // request code differs.
        if (requestCode == REQUEST_AOD_BG && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = UriPathResolver.getPath(this, data.getData());
            // When the Uri can't be turned into a path, the previously stored path stays in place.
            if (path != null) {
                Settings.System.putString(getContentResolver(), "dkui_aod_bg_path", path);
            }
        }
    }

    /**
     * Shows the index-th tip of R.array.tips: 0 icon saved, 1 module not active, 2 no OnePlus phone, 3 bad show time.
     */
    public void showTipToast(int index, boolean longDuration) {
        // An index past the end of R.array.tips throws ArrayIndexOutOfBoundsException.
        String tip = getResources().getStringArray(R.array.tips)[index];
        Toast.makeText(this, tip, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 0 stands for the system's own show time.
     */
    public static void setAodShowTimeText(MainActivity activity, int seconds) {
        // Takes the activity explicitly, so callers holding only a MainActivity can update the
        // label. Only 0 picks the default text. Any other value, including a negative one, is
        // formatted through aod_show_time_seconds; for example, 12 is shown as "12 s" in the
        // tests.
        activity.aodShowTimeText.setText(seconds == 0
                ? activity.getString(R.string.aod_show_time_default)
                : activity.getString(R.string.aod_show_time_seconds, seconds));
    }

    /**
     * The module's built-in fingerprint icons; the selected one has a highlighted frame.
     */
    public class IconAdapter extends BaseAdapter {
        /**
         * The order fixes what an index means: the stored index 1 is fingerprint_icon_2, as the
         * picker test expects.
         */
        private final int[] icons = {R.drawable.fingerprint_icon_1, R.drawable.fingerprint_icon_2, R.drawable.fingerprint_icon_3};
        public int selectedIndex;
        /**
         * Starts at -1 and is not changed anywhere in this class; the picker test expects it to
         * still be -1 after a pick.
         */
        public int previousSelectedIndex = -1;

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Integer getItem(int position) {
            // The item is the drawable resource id, not a Drawable.
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids stay stable only while the icon array keeps
            // its order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is an ImageView; anything else is replaced.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MainActivity.this);
            // 64 dp in pixels; at density 2.0 this is 128 px, and size / 8 leaves 16 px of padding
            // on each side.
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setPadding(size / 8, size / 8, size / 8, size / 8);
            view.setImageResource(icons[position]);
            // The highlight is fixed when the view is bound, so a change to selectedIndex shows
            // only when the views are rebuilt.
            view.setBackgroundColor(position == selectedIndex ? Color.DKGRAY : Color.TRANSPARENT);
            return view;
        }
    }
}
