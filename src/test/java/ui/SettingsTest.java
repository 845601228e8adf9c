/*
 * Robolectric tests of the settings screen, opened from the main activity once the privacy prompt
 * is accepted. image writes a one-colour PNG under external storage. pick clicks the logo button
 * and answers the gallery request with a fake MediaStore provider whose single column holds that
 * file's path, or null, then returns RESULT_OK to the activity. openSettings and toggleEditing
 * drive the screen and idle the main looper, so posted work has run before any view is read. The
 * tests check that edits survive destroying and reopening the screen, that the IP field stays
 * locked until the confirm dialog is accepted, and when a picked logo is copied, skipped or
 * ignored.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.rothenberger.rodatamobile.R;

import helper.SettingsPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * An image file of one colour in the phone's picture folder.
     */
    static File image(String folder, String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // Without this, the stream below throws FileNotFoundException for a folder that does not
        // exist yet; a false result for an existing folder does no harm.
        file.getParentFile().mkdirs();
        // eraseColor fills every pixel, so images of different colours give different PNG bytes;
        // anImageNamedLikeTheSavedLogoIsNotCopied relies on that to detect an overwrite.
        Bitmap bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream, so the PNG is complete before any later pick reads
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Taps "search logo" and answers the gallery's pick with the image, as the host's gallery does:
     * a content URI whose DATA column names the file, or holds null for a null image.
     */
    static void pick(Activity settings, File image) {
        settings.findViewById(R.id.btnSearchLogo).performClick();
        // The same intent object goes back through receiveResult below, which is how Robolectric
        // matches the result to the activity's request code.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        ContentProvider gallery = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // MatrixCursor rejects a row whose length differs from its column count, so this
                // fake only answers a query for exactly one column, which gets the path or null.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{image == null ? null : image.getPath()});
                return cursor;
            }

            @Override
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
                // Lets the activity read the image through the content URI as well as through the
                // path in the cursor.
                return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            // The fake gallery is read-only: insert returns no URI, and delete and update report
            // zero changed rows.
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        // attachInfo gives the provider the MediaStore authority and calls onCreate before the
        // provider is used.
        gallery.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registered under the MediaStore authority, so resolver calls on the media URI sent below
        // reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        main.findViewById(R.id.imgBtnSettings).performClick();
        ActivityController<SettingsActivity> settings = AppRun.follow(main, SettingsActivity.class);
        // Runs the work the new activity posted to the main thread, so the caller sees fields that
        // are already filled.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void toggleEditing(Activity settings, int button) {
        ((Switch) settings.findViewById(R.id.swtchAllowEdit)).setChecked(true);
        // The latest dialog is the one that checking the switch opened; button picks the answer,
        // either BUTTON_POSITIVE or BUTTON_NEGATIVE.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsAreSavedWifiFieldsAreLockedAndThePickedLogoIsCopiedAndShown() throws Exception {
        MainActivity main = AppRun.launchAndAcceptPrivacy();
        ActivityController<SettingsActivity> controller = openSettings(main);
        SettingsActivity settings = controller.get();
        // First-run values, read before anything is edited.
        assertEquals("Examplecorp", text(settings, R.id.etCompanyNameValue));
        assertEquals("192.168.1.1", text(settings, R.id.etIPValue));

        // Nothing is saved explicitly; these edits must survive the pause, stop and destroy
        // further down.
        setText(settings, R.id.etCompanyNameValue, "Pipe Works");
        setText(settings, R.id.etCityValue, "Rivertown");

        assertFalse(settings.findViewById(R.id.etIPValue).isEnabled());
        // Declining the dialog must uncheck the switch again and leave the IP field disabled.
        toggleEditing(settings, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((Switch) settings.findViewById(R.id.swtchAllowEdit)).isChecked());
        assertFalse(settings.findViewById(R.id.etIPValue).isEnabled());
        // Only the positive answer unlocks the IP field, so the port and IP edits below happen
        // while it is enabled.
        toggleEditing(settings, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.findViewById(R.id.etIPValue).isEnabled());
        setText(settings, R.id.etIPValue, "127.0.0.1");
        setText(settings, R.id.etPortValue, "9596");
        ((CheckBox) settings.findViewById(R.id.cBxAnpassValuesDisplay)).setChecked(false);

        File folder = new File(Environment.getExternalStorageDirectory(), "RoDATA_App");
        pick(settings, image("DCIM", "first.png", Color.RED));
        pick(settings, image("DCIM", "second.png", Color.BLUE));
        // Two picks with different names leave only the second PNG in RoDATA_App, so the first
        // copy was replaced and not kept alongside.
        assertArrayEquals(new String[]{"second.png"}, folder.list((dir, name) -> name.endsWith(".png")));
        SettingsPreferences prefs = new SettingsPreferences(settings);
        // The preference holds the full path of the copy in RoDATA_App, not the path of the picked
        // source file.
        assertEquals(new File(folder, "second.png").getPath(), prefs.getLogoName());

        // Driving the activity to destroy runs its pause and stop handling; a new instance is then
        // opened from the same main activity.
        controller.pause().stop().destroy();
        settings = openSettings(main).get();
        assertEquals("Pipe Works", text(settings, R.id.etCompanyNameValue));
        assertEquals("Rivertown", text(settings, R.id.etCityValue));
        assertEquals("127.0.0.1", text(settings, R.id.etIPValue));
        assertEquals("9596", text(settings, R.id.etPortValue));
        assertFalse(((CheckBox) settings.findViewById(R.id.cBxAnpassValuesDisplay)).isChecked());
        // The logo is shown again from the saved copy after the restart.
        assertNotNull(((ImageView) settings.findViewById(R.id.imageView)).getDrawable());
        // Up navigation from settings leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }

    @Test
    public void anImageNamedLikeTheSavedLogoIsNotCopied() throws Exception {
        SettingsActivity settings = openSettings(AppRun.launchAndAcceptPrivacy()).get();
        // The first pick saves a red logo.png, whose bytes are recorded below.
        pick(settings, image("DCIM", "logo.png", Color.RED));
        File saved = new File(new SettingsPreferences(settings).getLogoName());
        byte[] before = java.nio.file.Files.readAllBytes(saved.toPath());

        // This pick has the same name but another folder and colour, so any copy would change the
        // saved bytes.
        pick(settings, image("Download", "logo.png", Color.GREEN));
        assertEquals(settings.getString(R.string.imgExist), ShadowToast.getTextOfLatestToast());
        // Equal bytes prove the saved red logo was not overwritten.
        assertTrue(Arrays.equals(before, java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aPickWithoutALocalFileChangesNothing() throws Exception {
        SettingsActivity settings = openSettings(AppRun.launchAndAcceptPrivacy()).get();
        // A null DATA column names no file, so no logo is recorded as saved.
        pick(settings, null);
        assertFalse(new SettingsPreferences(settings).getIsLogoSaved());
    }
}
