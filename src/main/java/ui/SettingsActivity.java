/*
 * Settings screen that copies stored values from SettingsPreferences into text fields, a switch
 * and a checkbox, and writes every edit straight back through text and check listeners, so there
 * is no separate save step. Choosing a logo opens the image picker; onActivityResult turns the
 * picked image into a file path, Savefile copies it into the RoDATA_App folder on external storage
 * and records that path, and showImage decodes the recorded path into the preview. The switch
 * locks or unlocks the four network fields, asking for confirmation before unlocking. init looks
 * up views, so it must run after setContentView.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rothenberger.rodatamobile.R;

import helper.SetLanguage;
import helper.SettingsPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * Request code passed to startActivityForResult by MyOCL and matched again in
     * onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private ImageView imageView;

    private EditText etCompanyNameValue;
    private EditText etCompanyName2Value;
    private EditText etStreetValue;
    private EditText etPostalCodeValue;
    private EditText etCityValue;
    private EditText etWiFiNameValue;
    private EditText etPassword;
    private EditText etIPValue;
    private EditText etPortValue;
    private CheckBox cBxAnpassValuesDisplay;
    private TextView tvCity;
    private Switch swtchAllowEdit;
    /**
     * Shared by all listeners below; created first in init because every later step reads or
     * writes it.
     */
    private SettingsPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();
    }

    private void init() {

        prefs = new SettingsPreferences(this);
        SetLanguage sL = new SetLanguage(this, prefs);
        sL.setDisplayLanguage();

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etCompanyNameValue = (EditText) findViewById(R.id.etCompanyNameValue);
        etCompanyName2Value = (EditText) findViewById(R.id.etCompanyName2Value);
        etStreetValue = (EditText) findViewById(R.id.etStreetValue);
        etPostalCodeValue = (EditText) findViewById(R.id.etPostalCodeValue);
        etCityValue = (EditText) findViewById(R.id.etCityValue);
        tvCity = (TextView) findViewById(R.id.tvCity);
        // The label is built at runtime from the string resource plus a colon rather than taken
        // from the layout.
        tvCity.setText(getResources().getString(R.string.cityString) + ":");
        swtchAllowEdit = (Switch) findViewById(R.id.swtchAllowEdit);
        etWiFiNameValue = (EditText) findViewById(R.id.etWiFiNameValue);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etIPValue = (EditText) findViewById(R.id.etIPValue);
        etPortValue = (EditText) findViewById(R.id.etPortValue);
        Button btnSearchLogo = (Button) findViewById(R.id.btnSearchLogo);
        imageView = (ImageView) findViewById(R.id.imageView);
        cBxAnpassValuesDisplay = (CheckBox) findViewById(R.id.cBxAnpassValuesDisplay);

        MyOCCL myOCCL = new MyOCCL();

        swtchAllowEdit.setOnCheckedChangeListener(myOCCL);
        cBxAnpassValuesDisplay.setOnCheckedChangeListener(myOCCL);

        btnSearchLogo.setOnClickListener(new MyOCL());

        // Fields are filled before the MyTW watchers are attached, so these initial setText calls
        // do not write the same values back to preferences.
        setEditTexts();

        MyTW SSID = new MyTW(etWiFiNameValue);
        MyTW password = new MyTW(etPassword);
        MyTW ip = new MyTW(etIPValue);
        MyTW port = new MyTW(etPortValue);

        etWiFiNameValue.addTextChangedListener(SSID);
        etPassword.addTextChangedListener(password);
        etIPValue.addTextChangedListener(ip);
        etPortValue.addTextChangedListener(port);

        // Keeps the soft keyboard closed when the screen opens, even though several text fields
        // are present.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only decode a preview when a logo path has been recorded, since showImage reads whatever
        // getLogoName returns.
        if (prefs.getIsLogoSaved())
            showImage();
    }

    /**
     * Each field gets its stored value before its watcher is added, for the same reason as in
     * init; the checkbox listener is already attached, so restoring a true value fires it and
     * stores true again.
     */
    private void setEditTexts() {
        etWiFiNameValue.setText(prefs.getWiFiSSID());
        etPassword.setText(prefs.getWiFiPassword());
        etIPValue.setText(prefs.getIP());
        etPortValue.setText(prefs.getPort());
        cBxAnpassValuesDisplay.setChecked(prefs.getDisplayAnpassValues());
        etCityValue.setText(prefs.getCity());

        etCityValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debug logging only; the stored value is whatever the whole field holds after
                // each change.
                Log.d(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                Log.d(TAG, "afterTextChanged");
                Log.d(TAG, "s: " +s);
                prefs.setCity(s.toString());
            }
        });

        etCompanyNameValue.setText(prefs.getCompanyName());
        etCompanyNameValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.setCompanyName(s.toString());
            }
        });

        etCompanyName2Value.setText(prefs.getCompanyName2());
        etCompanyName2Value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.setCompanyName2(s.toString());
            }
        });

        etPostalCodeValue.setText(prefs.getPostalCode());
        etPostalCodeValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.setPostalCode(s.toString());
            }
        });

        // The stored street is rendered through Html.fromHtml, but the watcher saves the plain
        // text, so markup is lost after the first edit; for example a stored "A &amp; B" shows as
        // "A & B" and is then saved as "A & B".
        etStreetValue.setText(Html.fromHtml(prefs.getStreet()));
        etStreetValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.setStreet(s.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a cancelled picker (any result other than RESULT_OK) and a
        // result without an intent.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column holds the image's file path, which is needed because the
            // copy below reads from a path rather than the content URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A provider without a local file gives no cursor or no path; nothing is copied then.
            if (cursor == null)
                return;
            cursor.moveToFirst();

            // Only the first row is read; a single picked image yields one row.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            if (imgDecodableString == null)
                return;
            File fileMyName = new File(imgDecodableString);
            // Only the bare file name is kept: it is both the name of the copy and the key for the
            // duplicate check.
            String myName = fileMyName.getName();

            // The file name of the saved logo is compared, so logo.png is refused while the saved
            // logo is .../logo.png. The preview below updates either way.
            if (new File(prefs.getLogoName()).getName().equals(myName)) {
                Toast.makeText(getBaseContext(), R.string.imgExist, Toast.LENGTH_LONG).show();
            } else
                Savefile(myName, imgDecodableString);

            // The preview is loaded from the content URI, so it shows the pick even when the copy
            // was refused or failed.
            imageView.setImageURI(selectedImage);
        }
    }

    /**
     * Copies the image at sourcePath to <external storage>/RoDATA_App/<sourceFileName>; for
     * example picking .../DCIM/logo.png targets .../RoDATA_App/logo.png. If that target already
     * exists it is adopted as the logo without copying.
     */
    private void Savefile(String sourceFileName, String sourcePath) {
        File sdf = new File(Environment.getExternalStorageDirectory()
                + "/RoDATA_App/"
                + sourceFileName);

        if (!sdf.exists()) {
            try {
                // Nothing here creates the RoDATA_App folder, so it must already exist; otherwise
                // creating or opening the target throws and control goes to the catch.
                sdf.createNewFile();
                try (FileChannel inChannel = new FileInputStream(sourcePath).getChannel();
                     FileChannel outChannel = new FileOutputStream(sdf).getChannel()) {
                    // One transfer from position 0 of the whole source size copies the file in a
                    // single call.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }

                // The previous logo is deleted only after the copy succeeded, so a failed copy
                // leaves the old logo and its recorded path in place.
                if (prefs.getIsLogoSaved()) {
                    String logoName = prefs.getLogoName();
                    final File file = new File(logoName);
                    boolean delete = file.delete();
                    Log.e(TAG, "File deleted: " + logoName + " " + delete);
                }
                prefs.setIsLogoSaved(true);
                // The full path is stored; showImage decodes it and onActivityResult compares its
                // file name.
                prefs.setLogoName(sdf.toString());
                showImage();
            } catch (IOException e) {
                e.printStackTrace();
                // an empty or partial copy is not adopted by a later pick of the same image
                sdf.delete();
            }
        } else {
            // A file with this name is already in the folder, so it becomes the logo as is; in
            // this branch the previously recorded logo file is not deleted.
            prefs.setIsLogoSaved(true);
            prefs.setLogoName(sdf.toString());
            showImage();
        }
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded, and a null bitmap
     * clears the preview instead of throwing.
     */
    private void showImage() {
        File imgFile = new File(prefs.getLogoName());
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imageView.setImageBitmap(myBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this one and finishes this screen.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One watcher class serves the four network fields; the field it was built with is compared by
     * identity to pick the preference to write, so each instance matches exactly one branch.
     */
    private class MyTW implements TextWatcher {
        final View view_;

        MyTW(View view) {
            view_ = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (view_ == etWiFiNameValue) {
                prefs.setWiFiSSID(s.toString());
            }

            if (view_ == etPassword) {
                prefs.setWiFiPassword(s.toString());
            }

            if (view_ == etIPValue) {
                prefs.setIP(s.toString());
            }

            if (view_ == etPortValue) {
                prefs.setPort(s.toString());
            }
        }
    }

    /**
     * Opens the system image picker over external media; the choice comes back through
     * onActivityResult with RESULT_LOAD_IMAGE.
     */
    private class MyOCL implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    /**
     * Shared by the switch and the checkbox; the source view is compared by identity to decide
     * what to do.
     */
    private class MyOCCL implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == swtchAllowEdit) {
                // Turning the switch on does not unlock anything yet; the fields change only when
                // the positive button is pressed. The dialog cannot be dismissed by back or
                // outside touches, so one of its buttons must be pressed.
                if (swtchAllowEdit.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setMessage(getResources().getString(R.string.allowChanges))
                            .setCancelable(false)
                            .setNegativeButton(R.string.dontAllowChanges, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {
                                    // Unchecking the switch re-enters onCheckedChanged through the
                                    // else branch, which disables the fields again.
                                    swtchAllowEdit.setChecked(false);
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton(R.string.allowEditString, new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("UnusedParameters") final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int id) {
                                    // The switch is still checked here, so this always unlocks the
                                    // fields.
                                    boolean enableTexts = swtchAllowEdit.isChecked();
                                    changeEditabilityOfEditTexts(enableTexts);
                                }
                            });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                } else
                    changeEditabilityOfEditTexts(swtchAllowEdit.isChecked());
            }

            if (buttonView == cBxAnpassValuesDisplay) {
                // Stores the checkbox state; the same preference is read by the chart screen and
                // the measurement menu.
                if (cBxAnpassValuesDisplay.isChecked())
                    prefs.setDisplayAnpassValues(true);
                else
                    prefs.setDisplayAnpassValues(false);
            }
        }

        /**
         * Toggles both enabled and clickable on the four network fields; the company and address
         * fields are never affected.
         */
        private void changeEditabilityOfEditTexts(boolean enable) {
            etIPValue.setEnabled(enable);
            etPassword.setEnabled(enable);
            etPortValue.setEnabled(enable);
            etWiFiNameValue.setEnabled(enable);
            etIPValue.setClickable(enable);
            etPassword.setClickable(enable);
            etPortValue.setClickable(enable);
            etWiFiNameValue.setClickable(enable);
        }
    }
}
