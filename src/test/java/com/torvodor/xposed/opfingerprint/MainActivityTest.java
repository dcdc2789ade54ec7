/*
 * These Robolectric tests drive MainActivity as a user would. open() builds a fresh activity, and
 * each test clicks views or dialog buttons. It then reads back Settings.System through the
 * application's resolver, the activity's preferences and the toasts shown. Dialog buttons deliver
 * their clicks through the main looper, so the looper must idle before anything is asserted. The
 * last test registers document providers and a MediaProvider, then checks how
 * UriPathResolver.getPath handles document, content, file and http Uris.
 */
package com.torvodor.xposed.opfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dkui.hook.UriPathResolver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Seeds settings before open() so onCreate reads them, and reads back what the activity
     * stored.
     */
    private ContentResolver resolver;
    /**
     * The same array showTipToast indexes, so a toast is matched by its tip index.
     */
    private String[] tips;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        tips = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tips);
    }

    private MainActivity open() {
        // setup() takes the activity through create, start, resume and visible, so onCreate's
        // toasts and switch bindings are done before the test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog latestDialog() {
        // Returns the most recent dialog of any kind, so it must be read right after the click
        // that opened it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the main looper. */
    private void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOpensWithTipsShowTimeAndStoredSwitches() {
        // Written before open() so that onCreate picks them up: 12 should read "12 s", and a
        // stored 1 should check the background switch.
        Settings.System.putInt(resolver, "dkui_aod_show_time", 12);
        Settings.System.putInt(resolver, "dkui_aod_bg_custom", 1);
        MainActivity activity = open();

        // Both tips appear here: sHookStateBool answers false without the framework, and no
        // OnePlus system feature is declared.
        assertTrue(ShadowToast.showedToast(tips[1]));
        assertTrue(ShadowToast.showedToast(tips[2]));
        assertEquals("12 s", activity.aodShowTimeText.getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.aod_bg_custom)).isChecked());
        // The icon key was never written, so it reads as 0 and the switch is off.
        assertFalse(((Switch) activity.findViewById(R.id.fingerprint_icon_custom)).isChecked());
    }

    @Test
    public void onOnePlusPhoneOnlyTheInactiveTipShows() {
        // Declaring this system feature should make DkuiUtils.isOnePlus answer true, so tip 2 must
        // not appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.oneplus.software.oos", true);
        open();

        assertTrue(ShadowToast.showedToast(tips[1]));
        assertFalse(ShadowToast.showedToast(tips[2]));
    }

    @Test
    public void switchesStoreOneThenZero() {
        MainActivity activity = open();
        // Each switch starts off, so the first click must store 1 and the second 0; the default -1
        // would show that nothing was written.
        for (int id : new int[]{R.id.fingerprint_icon_custom, R.id.aod_bg_custom}) {
            String key = id == R.id.aod_bg_custom ? "dkui_aod_bg_custom" : "dkui_fingerprint_icon_custom";
            activity.findViewById(id).performClick();
            assertEquals(1, Settings.System.getInt(resolver, key, -1));
            activity.findViewById(id).performClick();
            assertEquals(0, Settings.System.getInt(resolver, key, -1));
        }
    }

    @Test
    public void pickedIconIsStoredMarkedAndRestored() {
        MainActivity activity = open();
        activity.findViewById(R.id.fingerprint_icon_pick).performClick();
        // The grid is the dialog's custom view from showIconPicker, reached through the stored
        // iconPickerDialog.
        GridView grid = (GridView) shadowOf(activity.iconPickerDialog).getView();
        // Position 1 is the second icon, fingerprint_icon_2.
        grid.performItemClick(null, 1, 1);

        // The picked icon is stored as an android.resource Uri naming the module package, so the
        // hooks can load it from another process.
        assertEquals("android.resource://com.torvodor.xposed.opfingerprint/drawable/fingerprint_icon_2",
                Settings.System.getString(resolver, "dkui_fingerprint_icon_path"));
        assertEquals(1, activity.prefs.getInt("fingerprint_icon_use_default", -1));
        assertTrue(ShadowToast.showedToast(tips[0]));
        assertFalse(activity.iconPickerDialog.isShowing());
        assertEquals(-1, activity.iconAdapter.previousSelectedIndex);
        // A null convertView makes getView build a fresh ImageView, so its background reflects
        // selectedIndex as it is now.
        assertEquals(Color.DKGRAY, ((ColorDrawable) activity.iconAdapter.getView(1, null, grid).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.iconAdapter.getView(0, null, grid).getBackground()).getColor());
        // A second activity of the same class reads the same preferences, so onCreate restores
        // index 1.
        assertEquals(1, open().iconAdapter.selectedIndex);
    }

    @Test
    public void showTimeDialogStoresAndShowsIt() {
        MainActivity activity = open();
        activity.aodShowTimeText.performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText("7");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(7, Settings.System.getInt(resolver, "dkui_aod_show_time", -1));
        assertEquals("7 s", activity.aodShowTimeText.getText().toString());
    }

    @Test
    public void showTimeIsClampedBadInputRefusedAndResetStoresZero() {
        MainActivity activity = open();
        // The pairs are the typed text and the string expected after OK. Because they run in order
        // on one activity, each expectation also depends on what the case before it left stored.
        String[][] cases = {{"90", "60"}, {"-5", "0"}, {"abc", "0"}};
        for (String[] input : cases) {
            activity.aodShowTimeText.performClick();
            ((EditText) shadowOf(latestDialog()).getView()).setText(input[0]);
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            // getString returns the stored int as its decimal text, such as "60".
            assertEquals(input[1], Settings.System.getString(resolver, "dkui_aod_show_time"));
        }
        // Only the last toast is checked: the non-numeric input must end with tip 3.
        assertEquals(tips[3], ShadowToast.getTextOfLatestToast());

        // A nonzero value first, so the reset's 0 shows as a real change.
        Settings.System.putInt(resolver, "dkui_aod_show_time", 30);
        activity.aodShowTimeText.performClick();
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, Settings.System.getInt(resolver, "dkui_aod_show_time", -1));
        // "System default" is the expected text of aod_show_time_default.
        assertEquals("System default", activity.aodShowTimeText.getText().toString());
    }

    @Test
    public void pickedGalleryImageStoresItsPath() {
        MainActivity activity = open();
        activity.findViewById(R.id.aod_bg_pick).performClick();
        // Robolectric records the started intent instead of opening a picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A real file in the source tree, resolved against the working directory the tests run in;
        // a file Uri should map back to this exact path.
        File image = new File("src/main/res/drawable/fingerprint_icon_2.png").getAbsoluteFile();
        // Delivers the result under the request code recorded for this intent, so it reaches
        // onActivityResult as REQUEST_AOD_BG.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getPath(), Settings.System.getString(resolver, "dkui_aod_bg_path"));
    }

    /**
     * Under "media", answers a _data column of "/sdcard/" and the row id, taken from the selection or
     * the Uri; under any other authority, as a file provider, only a _display_name column.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // For "media" the cursor's columns are whatever the caller projected, so a _data query
            // finds its column; other authorities offer only _display_name, so a _data lookup has
            // nothing to read.
            MatrixCursor cursor = new MatrixCursor("media".equals(uri.getAuthority()) ? projection : new String[]{"_display_name"});
            cursor.addRow(new Object[]{"/sdcard/" + (args != null ? args[0] : uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void uriPathResolverMapsDocumentContentAndFileUris() {
        Activity context = open();
        // Registers the three authorities as answering DocumentsContract.PROVIDER_INTERFACE;
        // DocumentsContract.isDocumentUri checks this before it accepts a document Uri.
        for (String authority : new String[]{"com.android.externalstorage.documents",
                "com.android.providers.downloads.documents", "com.android.providers.media.documents"}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        }
        // "media" backs both the media-document and the plain media content cases;
        // "com.example.files" answers like a file provider with no _data column.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(MediaProvider.class, "com.example.files");

        // The "primary" volume maps under the external storage directory; the next case, with any
        // other volume id, must give null.
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/a.png", UriPathResolver.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/a.png")));
        assertNull(UriPathResolver.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-5678:Pictures/a.png")));
        // Document id image:42 leads to a media query with 42 as its argument, so the answer is
        // "/sdcard/42".
        assertEquals("/sdcard/42", UriPathResolver.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")));
        // A downloads document with an msf: id yields no path.
        assertNull(UriPathResolver.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
        assertEquals("/sdcard/43", UriPathResolver.getPath(context, Uri.parse("content://media/external/images/media/43")));
        // This provider lacks a _data column, so no path is found.
        assertNull(UriPathResolver.getPath(context, Uri.parse("content://com.example.files/a.png")));
        // For this photos authority the expected answer is the Uri's last path segment, not a full
        // path.
        assertEquals("photo.jpg", UriPathResolver.getPath(context,
                Uri.parse("content://com.google.android.apps.photos.content/0/photo.jpg")));
        // A file Uri gives its own path, while an http Uri gives null.
        assertEquals("/tmp/a.png", UriPathResolver.getPath(context, Uri.parse("file:///tmp/a.png")));
        assertNull(UriPathResolver.getPath(context, Uri.parse("http://example.org/a.png")));
    }
}
