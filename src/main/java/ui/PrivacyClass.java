/*
 * Builds the privacy notice HTML for MainActivity: localVersion takes a stored file when one
 * exists at the saved path, and otherwise two bundled assets for the given language. It then fills
 * the placeholders and hands the text to MainActivity.setPrivacyWebView.
 */
package ui;

import com.rothenberger.rodatamobile.R;

import helper.SettingsPreferences;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyClass {

    private SettingsPreferences prefs;
    private MainActivity mainActivity;

    PrivacyClass(MainActivity mainActivity, SettingsPreferences prefs) {
        this.mainActivity = mainActivity;
        this.prefs = prefs;
    }

    public void localVersion(String language) {
        // Cleared on every call, before any reading starts.
        MainActivity.New_Privacy_Version = false;

        StringBuilder buf = new StringBuilder();
        StringBuilder content = new StringBuilder();

        try {
            InputStream is;
            BufferedReader in;
            String str;

            String path = prefs.getPrivacyFilePath();
            File file = new File(path);

            // A saved file is used as it stands, and content stays empty, so %items% is replaced
            // with nothing.
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                DataInputStream myInput = new DataInputStream(fis);

                BufferedReader in2 = new BufferedReader(
                        new InputStreamReader(myInput));

                String strLine;

                // readLine drops line ends, so the lines are joined with no separator.
                while ((strLine = in2.readLine()) != null) {
                    buf.append(strLine);
                }
                myInput.close();

            } else {

                // Marks that no saved copy exists yet.
                MainActivity.setSavePrivacy(true);

                is = mainActivity.getAssets().open("privacy_global_" + language + ".html");

                in = new BufferedReader(
                        new InputStreamReader(is));

                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }

                in.close();
                is.close();

                is = mainActivity.getAssets().open("privacy_" + language + ".html");

                in = new BufferedReader(
                        new InputStreamReader(is));

                while ((str = in.readLine()) != null) {
                    content.append(str);
                }

                in.close();
                is.close();

            }


        } catch (IOException e) {
            // A missing asset or read error appends the noContent text after whatever was already
            // read.
            buf.append(mainActivity.getResources().getString(R.string.noContent));
            e.printStackTrace();
        }

        // %appname% takes the app name and %items% the second asset's text.
        String privacy = buf.toString()
                .replace("%appname%", mainActivity.getResources().getString(R.string.app_name))
                .replace("%items%", content.toString());

        mainActivity.setPrivacyWebView(privacy);
    }
}
