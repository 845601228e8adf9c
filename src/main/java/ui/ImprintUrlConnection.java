/*
 * Fetches imprint HTML in the background and hands the text to a listener on the UI thread.
 * doInBackground takes the page URL as its first parameter and a language code as its second. On
 * HTTP 200, loadData chooses between downloading the page and reading the local copy; otherwise an
 * English page URL is tried, and if that also fails, localVersion reads a stored file or a bundled
 * asset. Any IOException turns the result into the noContent string resource. Util.impressumText
 * and MainActivity.setSaveImprint are set along the way as flags read elsewhere.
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

public class ImprintUrlConnection extends AsyncTask<String, Void, String> {

    MainActivity mainActivity;
    private Listener listener;
    /**
     * Supplies the stored imprint file path that localVersion checks before falling back to the
     * bundled assets.
     */
    SettingsPreferences prefs;

    ImprintUrlConnection(MainActivity mainActivity, SettingsPreferences prefs){
        this.mainActivity = mainActivity;
        this.prefs = prefs;
    }
    @Override
    protected String doInBackground(String... params) {
        // The flag is reset first and set again only once a response code arrives, so it stays
        // false when the server cannot be reached at all.
        Util.impressumText = false;
        String ergebnis = "";
        String localLang = params[1];
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL (params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            Util.impressumText = true;
            if (responseCode == 200){
                //Success: entweder lade aktuelle Daten oder verwende existierende Daten
                ergebnis = loadData (urlConnection, localLang); //Load data from impressum webpage
            }
            // Any code other than 200, redirects included, takes the English fallback, and the
            // first connection is closed before it is replaced.
            if (responseCode != 200){
                //Lade englische Version
                urlConnection.disconnect();
                // The English URL is built from the string resource plus "en.html" plus the URL
                // key, so the URL passed in params[0] plays no part here.
                urlConnection = (HttpURLConnection) new URL(mainActivity.getResources().getString(R.string.webImprintUrl) + "en.html" + MainActivity.getUrlKey()).openConnection();
                if (urlConnection.getResponseCode() == 200 ){
                    ergebnis = loadData (urlConnection, "en");
                }
                //falls englische Version ebenfalls nicht verfügbar: verwende lokale Dateien
                else {
                    ergebnis = localVersion(localLang);
                }
            }
        } catch (IOException e){
            // This catch also covers the English request, so a failure there yields noContent
            // rather than the local copy.
            ergebnis = mainActivity.getResources().getString(R.string.noContent);
            e.printStackTrace();
        } finally {
            if (urlConnection != null){
                urlConnection.disconnect();
            }
        }
        return ergebnis;
    }

    @Override
    protected void onPostExecute(String ergebnis) {
        super.onPostExecute(ergebnis);
        // The listener is read only when the result is delivered, so setListener must run before
        // the task ends or the result is dropped.
        if (listener != null) {
            listener.onSuccess(ergebnis);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private String loadData (HttpURLConnection urlConnection, String localLang){
        String ergebnis = "";
        SettingsPreferences prefFrag = new SettingsPreferences(mainActivity);
        StringBuilder data = new StringBuilder();

        //Format des gespeicherten Änderungsdatums
        String savedDatePattern = "dd.MM.yyyy";
        SimpleDateFormat savedDateFormat = new SimpleDateFormat(savedDatePattern, Locale.getDefault());
        // getLastModified returns 0 when the header is missing, which gives the 1970 epoch; that
        // is never after a saved date, so the local copy is used.
        Date webDate = new Date(urlConnection.getLastModified());
        try {
            String lastDate = prefFrag.getSavedImprintDate();
            // An empty saved date means nothing was downloaded before, so the page is always
            // fetched in that case.
            if (lastDate.isEmpty()){
                MainActivity.setSaveImprint(true);
                // The date is stored before the body is read, so it is already in place if the
                // read then throws.
                prefFrag.setLastModifiedDateImprint(savedDateFormat.format(webDate));
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = bReader.readLine()) != null){
                    // Lines are joined without separators, so line breaks in the HTML are lost;
                    // localVersion joins lines the same way.
                    data.append(line);
                }
                bReader.close();
                in.close();
            } else {
                // The saved value has day precision and parses to midnight of that day, so a
                // server time of 10:00 on the same day is after it and triggers a download.
                if (webDate.after(savedDateFormat.parse(lastDate))){
                    //Neue Daten verfügbar
                    MainActivity.setSaveImprint(true);
                    prefFrag.setLastModifiedDateImprint(savedDateFormat.format(webDate));
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = bReader.readLine()) != null){
                        data.append(line);
                    }
                    bReader.close();
                    in.close();
                } else {
                    //Keine neuen Daten verfügbar
                    data.append(localVersion(localLang));
                }
            }
        } catch (IOException | ParseException e) {
            // Text read before the failure stays in the builder, and noContent is appended after
            // it.
            data.append(mainActivity.getResources().getString(R.string.noContent));
            e.printStackTrace();
        }
        ergebnis = data.toString();
        return ergebnis;
    }

    private String localVersion (String localLang){
        StringBuilder data = new StringBuilder();
        try {
            String filePath = prefs.getImprintFilePath();
            File file = new File(filePath);
            //Try loading internal data files
            if (!file.exists()){
                // Assets are named per language, so "en" opens "imprint_en.html"; a missing asset
                // throws and yields noContent.
                InputStream in = mainActivity.getAssets().open("imprint_" + localLang + ".html");
                String line;
                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                while ((line = bReader.readLine()) != null){
                    data.append(line);
                }
                bReader.close();
                in.close();
            } else {
                FileInputStream fileInputStream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fileInputStream);
                String line;
                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                while ((line = bReader.readLine()) != null){
                    data.append(line);
                }
                in.close();
            }
        } catch (IOException ie) {
            data.append(mainActivity.getResources().getString(R.string.noContent));
            ie.printStackTrace();
        }
        return data.toString();
    }
    void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * onSuccess receives the text returned by doInBackground, and onCancel is called instead when
     * the task is cancelled.
     */
    interface Listener {
        void onSuccess(String ergebnis);
        void onCancel();
    }
}
