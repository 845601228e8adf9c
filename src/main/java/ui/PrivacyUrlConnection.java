/*
 * Loads the privacy text as two HTML pieces, a global page and an items page, on a background
 * thread and hands the merged text to a Listener on the UI thread. doInBackground tries the URLs
 * it is given, then English URLs built from string resources, then a local copy. loadData compares
 * the server's Last-Modified times with dates saved in SettingsPreferences and downloads only when
 * the server copy is newer or no date was saved; otherwise it uses the local copy. Along the way
 * it sets shared static state read elsewhere: Util.dataPrivacyText,
 * MainActivity.New_Privacy_Version and MainActivity.setSavePrivacy.
 */
package ui;

import android.os.AsyncTask;

import com.rothenberger.rodatamobile.R;

import helper.SettingsPreferences;
import helper.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Results reach the caller only through the Listener, so setListener must be called before
 * execute; with no listener the text is dropped.
 */
public class PrivacyUrlConnection extends AsyncTask<String, Void, String> {
    private Listener listener;
    private MainActivity mainActivity;
    /**
     * Used only by localVersion to find the saved privacy file; loadData builds its own
     * SettingsPreferences instance.
     */
    private SettingsPreferences prefs;

    PrivacyUrlConnection(MainActivity mainActivity, SettingsPreferences prefs) {
        this.mainActivity = mainActivity;
        this.prefs = prefs;
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts false and becomes true only inside loadData, so it ends true when a pair of
        // server responses was accepted and false when only the local fallback ran.
        Util.dataPrivacyText = false;
        StringBuilder mData = new StringBuilder();
        StringBuilder mDataItems = new StringBuilder();

        // Expected params are the global URL, the items URL and a language code, in that order;
        // the code also picks the bundled asset names in localVersion.
        String lang = params[2];

        // Declared outside the try so the finally block can disconnect whichever pair is open,
        // including the English pair after reassignment.
        HttpURLConnection conGlobal = null, conItems = null;
        try {
            final URL privacyGlobalUrl = new URL(params[0]);
            final URL privacyItemsUrl = new URL(params[1]);

            conGlobal = (HttpURLConnection) privacyGlobalUrl.openConnection();
            conItems = (HttpURLConnection) privacyItemsUrl.openConnection();

            // getResponseCode sends the request; both pages must answer 200 before loadData reads
            // either stream.
            int responseCodeGlobal = conGlobal.getResponseCode();
            int responseCodeItems = conItems.getResponseCode();
            if (responseCodeGlobal == HttpURLConnection.HTTP_OK && responseCodeItems == HttpURLConnection.HTTP_OK) {
                String[] webData = loadData(conGlobal, conItems, lang);
                mData.append(webData[0]);
                mDataItems.append(webData[1]);
            } else {
                // Fall back to the English version, then to the local copy
                final URL privacyGlobalUrlEn = new URL(mainActivity.getResources().getString(R.string.webPrivacyUrlGlobal) + "en.html" + MainActivity.getUrlKey());
                final URL privacyItemsUrlEn = new URL(mainActivity.getResources().getString(R.string.webPrivacyUrl) + "en.html" + MainActivity.getUrlKey());

                // The first pair is closed here because the variables are reused, so the finally
                // block only sees the English connections.
                conGlobal.disconnect();
                conItems.disconnect();
                conGlobal = (HttpURLConnection) privacyGlobalUrlEn.openConnection();
                conItems = (HttpURLConnection) privacyItemsUrlEn.openConnection();

                responseCodeGlobal = conGlobal.getResponseCode();
                responseCodeItems = conItems.getResponseCode();
                if (responseCodeGlobal == HttpURLConnection.HTTP_OK && responseCodeItems == HttpURLConnection.HTTP_OK) {
                    // Passing "en" means that a local fallback inside loadData also uses the
                    // English assets.
                    String[] webData = loadData(conGlobal, conItems, "en");
                    mData.append(webData[0]);
                    mDataItems.append(webData[1]);
                } else {
                    // The local copy uses the originally requested language, not English.
                    String[] localData = localVersion(lang);
                    mData.append(localData[0]);
                    mDataItems.append(localData[1]);
                }
            }
        } catch (IOException e) {
            // Reached on network failure or a malformed URL; the no-content text is returned at
            // once without placeholder substitution.
            mData.append(mainActivity.getResources().getString(R.string.noContent));
            e.printStackTrace();
            return mData.toString();
        } finally {
            if (conGlobal != null) {
                conGlobal.disconnect();
            }
            if (conItems != null) {
                conItems.disconnect();
            }
        }

        // For example, a global text "Data used by %appname%: %items%" gets the app name and the
        // whole items page inserted in place of the two markers.
        return mData.toString().replace("%appname%", mainActivity.getResources().getString(R.string.app_name)).replace("%items%", mDataItems.toString());
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            // The listener receives the device language, for example "de", rather than any text.
            listener.onCancel(Locale.getDefault().getLanguage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Runs on the UI thread with the string returned by doInBackground.
            listener.onSuccess(result);
        }
    }

    /**
     * Returns a two-element array, global text first and items text second, read from the
     * connections or from localVersion depending on the saved dates.
     */
    private String[] loadData(HttpURLConnection conGlobal, HttpURLConnection conItems, String lang) {
        Util.dataPrivacyText = true;
        StringBuilder mData = new StringBuilder();
        StringBuilder mDataItems = new StringBuilder();

        // The same pattern is used to store the dates and to parse them back, so stored values are
        // second-precision strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        // getLastModified returns 0 when the header is missing, which yields the epoch date.
        Date dateGlobal = new Date(conGlobal.getLastModified());
        Date dateItems = new Date(conItems.getLastModified());

        SettingsPreferences prefs = new SettingsPreferences(mainActivity);
        try {
            String localFileDateGlobal = prefs.getAccPrivacyGlobalFileDate();
            String localFileDateItems = prefs.getAccPrivacyFileDate();
            // Entered when at least one saved date is present; both saved strings are then parsed
            // and compared.
            if (!localFileDateGlobal.isEmpty() || !localFileDateItems.isEmpty()) {
                Date localDateGlobal = simpleDateFormat.parse(localFileDateGlobal);
                Date localDateItems = simpleDateFormat.parse(localFileDateItems);

                // A newer date on either page downloads both pages, saves both server dates and
                // clears the accepted flag, so the user has to accept the new version again.
                if (dateGlobal.after(localDateGlobal) || dateItems.after(localDateItems)) {
                    MainActivity.New_Privacy_Version = true;
                    MainActivity.setSavePrivacy(true);
                    String saveDateGlobal = simpleDateFormat.format(dateGlobal);
                    String saveDateItems = simpleDateFormat.format(dateItems);
                    prefs.setLastModifiedDateGlobalPrivacy(saveDateGlobal);
                    prefs.setLastModifiedDatePrivacy(saveDateItems);
                    prefs.setPrivacyOnceAccepted(false);

                    // Lines are appended without separators, which leaves the HTML markup intact
                    // but drops line breaks.
                    InputStream inputGlobal = new BufferedInputStream(conGlobal.getInputStream());
                    BufferedReader readerGlobal = new BufferedReader(new InputStreamReader(inputGlobal));
                    String lineGlobal;
                    while ((lineGlobal = readerGlobal.readLine()) != null) {
                        mData.append(lineGlobal);
                    }
                    readerGlobal.close();
                    inputGlobal.close();

                    InputStream inputItems = new BufferedInputStream(conItems.getInputStream());
                    BufferedReader readerItems = new BufferedReader(new InputStreamReader(inputItems));
                    String lineItems;
                    while ((lineItems = readerItems.readLine()) != null) {
                        mDataItems.append(lineItems);
                    }
                    readerItems.close();
                    inputItems.close();
                } else {
                    // Server copy is not newer, so the stored local version is shown instead of
                    // the downloaded one.
                    MainActivity.New_Privacy_Version = false;
                    String[] localData = localVersion(lang);
                    mData.append(localData[0]);
                    mDataItems.append(localData[1]);
                }
            } else {
                // No dates were saved yet, so this first download is treated as a new version in
                // the same way as a newer one.
                MainActivity.New_Privacy_Version = true;
                MainActivity.setSavePrivacy(true);
                String saveDateGlobal = simpleDateFormat.format(dateGlobal);
                String saveDateItems = simpleDateFormat.format(dateItems);
                prefs.setLastModifiedDateGlobalPrivacy(saveDateGlobal);
                prefs.setLastModifiedDatePrivacy(saveDateItems);
                prefs.setPrivacyOnceAccepted(false);

                InputStream inputGlobal = new BufferedInputStream(conGlobal.getInputStream());
                BufferedReader readerGlobal = new BufferedReader(new InputStreamReader(inputGlobal));
                String lineGlobal;
                while ((lineGlobal = readerGlobal.readLine()) != null) {
                    mData.append(lineGlobal);
                }
                readerGlobal.close();
                inputGlobal.close();

                InputStream inputItems = new BufferedInputStream(conItems.getInputStream());
                BufferedReader readerItems = new BufferedReader(new InputStreamReader(inputItems));
                String lineItems;
                while ((lineItems = readerItems.readLine()) != null) {
                    mDataItems.append(lineItems);
                }
                readerItems.close();
                inputItems.close();
            }
        } catch (IOException | ParseException e) {
            // On a parse or read error the no-content text goes into the global slot, and any
            // items text read so far is still returned.
            mData.append(mainActivity.getResources().getString(R.string.noContent));
            e.printStackTrace();
        }
        return new String[]{mData.toString(), mDataItems.toString()};
    }

    /**
     * If the file at the saved path exists, its whole content goes into the global slot and the
     * items slot stays empty. Otherwise it reads the bundled assets privacy_global_<lang>.html and
     * privacy_<lang>.html; for example, lang "de" opens privacy_global_de.html and
     * privacy_de.html.
     */
    private String[] localVersion(String lang) {
        StringBuilder mData = new StringBuilder();
        StringBuilder mDataItems = new StringBuilder();
        try {
            String localPrivacyPath = prefs.getPrivacyFilePath();
            File localPrivacyFile = new File(localPrivacyPath);

            if (localPrivacyFile.exists()) {
                FileInputStream fis = new FileInputStream(localPrivacyFile);
                DataInputStream in = new DataInputStream(fis);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    mData.append(strLine);
                }
                // Closing the DataInputStream also closes the FileInputStream it wraps.
                in.close();
            } else {
                String lineGlobal;
                InputStream privacy_global = mainActivity.getAssets().open("privacy_global_" + lang + ".html");
                BufferedReader reader_global = new BufferedReader(new InputStreamReader(privacy_global));
                while ((lineGlobal = reader_global.readLine()) != null) {
                    mData.append(lineGlobal);
                }
                reader_global.close();
                privacy_global.close();
                InputStream privacy_items = mainActivity.getAssets().open("privacy_" + lang + ".html");
                BufferedReader reader_items = new BufferedReader(new InputStreamReader(privacy_items));
                String strItems;
                while ((strItems = reader_items.readLine()) != null) {
                    mDataItems.append(strItems);
                }
                reader_items.close();
                privacy_items.close();
            }
        } catch (IOException e) {
            mData.append(mainActivity.getResources().getString(R.string.noContent));
            e.printStackTrace();
        }
        return new String[]{mData.toString(), mDataItems.toString()};
    }


    /**
     * onSuccess gets the finished text; onCancel gets only a language code.
     */
    interface Listener {
        void onSuccess(String result);
        void onCancel(String lang);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }
}
