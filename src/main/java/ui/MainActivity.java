/*
 * Main screen that first checks for internet access and, only once that check reports back, wires
 * its four buttons and starts the privacy policy flow. The privacy policy and imprint are fetched
 * from web URLs that share one query suffix, or read from a saved copy or a bundled asset when
 * offline. Each is shown in a WebView dialog; confirming it writes the page to the app folder on
 * external storage, records the file path in SettingsPreferences and, for the privacy policy,
 * stores the acceptance in the database. Static flags carry internet access, save requests and
 * start state between instances for as long as the process lives.
 */
package ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rothenberger.rodatamobile.R;

import priretor.PrivacyDate;

import db.MsrmntDBDataSource;

import helper.InternetCountDownTimer;
import helper.SetLanguage;
import helper.SettingsPreferences;
import helper.Util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The buttons lead to receiving, measurements and settings only after the privacy policy has been
 * accepted at least once; otherwise they reopen the privacy dialog.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Filled from the localVersion string resource in init, and recorded as the document date when
     * the privacy policy is accepted without a server date being known.
     */
    private String lokalFileDate = "";
    /**
     * These flags are static, so they are shared by every instance and reset only when the process
     * starts again, where they begin as false.
     */
    private static boolean Internet_Access;
    private static boolean MainActivity_Startet_Before;
    /**
     * Checked by the accept and OK buttons of the document dialogs; a dialog writes its page to
     * storage only while its flag is true, and clears the flag after writing.
     */
    private static boolean Save_Privacy;
    private static boolean Save_Imprint;
    /**
     * Query suffix appended after ".html" to every privacy and imprint URL built here, and handed
     * to other classes through getUrlKey.
     */
    private static final String URL_KEY ="?sv=2017-11-09&ss=f&srt=sco&sp=r&se=3000-10-26T17:05:41Z&st=2018-10-26T08:05:41Z&spr=https&sig=YOUR_SAS_SIGNATURE";

    private SettingsPreferences prefs;
    public InternetCheck internetCheck;
    private ImprintUrlConnection imprintUrlConnection;
    private PrivacyUrlConnection privacyUrlConnection;
    private PrivacyClass privacyClass;
    private InternetCountDownTimer countDownTimer;
    private AlertDialog commonAlertDialog;
    private Button btnWiFi;
    private Button btnMeasurements;
    private ImageButton imgBtnSettings;
    private ImageButton imgBtnInfos;

    /**
     * Passed to PrivacyUrlConnection as its last argument when the privacy request comes from
     * init; requests made from a button pass an empty string instead.
     */
    public static final String ACTIVITY_START = "ActivityStart";
    /**
     * Starts as true, so privacyWebView treats its first call in a process differently from every
     * later one.
     */
    public static boolean MainActivityNeuGestartet = true;
    /**
     * Read by privacyWebView on the first call in a process: the fetched policy is shown then only
     * while this flag is set.
     */
    public static boolean New_Privacy_Version;

    /**
     * prefs, privacyClass and countDownTimer are created here, and setPrivacy replaces them with
     * new instances later.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new SettingsPreferences(this);
        privacyClass = new PrivacyClass(this, prefs);
        countDownTimer = new InternetCountDownTimer(this);
        internetCheck = new InternetCheck();
        // The listener must be set before execute, because its onSuccess is what runs init; until
        // then the buttons have no click handlers.
        internetCheck.setListener(createInetCheckListener());
        internetCheck.execute(true, true);

    }

    /**
     * The result of the check is stored in the static flag before init runs, because setPrivacy
     * and privacyAlert branch on that flag.
     */
    private InternetCheck.Listener createInetCheckListener() {
        return new InternetCheck.Listener() {
            @Override
            public void onSuccess(boolean isInet) {
                MainActivity.setInternet_Access(isInet);
                init();
            }
        };
    }

    /**
     * Runs only from the internet check's onSuccess, so every button field exists before MyOCL
     * compares clicked views against them.
     */
    public void init() {
        btnWiFi = findViewById(R.id.btnWiFi);
        btnMeasurements = findViewById(R.id.btnMeasurements);
        imgBtnSettings = findViewById(R.id.imgBtnSettings);
        imgBtnInfos = findViewById(R.id.imgBtnInfos);
        // One shared listener serves all four buttons and tells them apart by identity.
        MyOCL myOCL = new MyOCL();
        btnMeasurements.setOnClickListener(myOCL);
        btnWiFi.setOnClickListener(myOCL);
        imgBtnSettings.setOnClickListener(myOCL);
        imgBtnInfos.setOnClickListener(myOCL);

        lokalFileDate = getResources().getString(R.string.localVersion);
        prefs = new SettingsPreferences(this);
        // The permission request does not wait for the user's answer, so the folder is created
        // right after it, possibly before write access has been granted.
        isPermissionsGranted();
        // Must match the folder name that saveImprintPrivacyPolicy writes into.
        createDirIfNotExists("RoDATA_App");
        SetLanguage setLanguage = new SetLanguage(this, prefs);
        setLanguage.setDisplayLanguage();
        // true makes privacyAlert tag its request with ACTIVITY_START.
        setPrivacy(true);
    }

    /**
     * Decides whether the privacy policy is offered at start. The first branch runs once per
     * installation, as long as the stored first-start flag stays set. The second runs on later
     * installs' first call in each process, guarded by the static started-before flag, so
     * recreating the activity does not show the policy again.
     */
    public void setPrivacy(boolean startFromInit) {
        // New instances each call, so any later countDownTimer.cancel acts on the timer started
        // here, not on the one made in onCreate.
        prefs = new SettingsPreferences(this);
        privacyClass = new PrivacyClass(this, prefs);
        countDownTimer = new InternetCountDownTimer(this);
        String language = Locale.getDefault().getLanguage();
        // The flag is false only before it is first set here, so this branch marks the very first
        // start and shows the policy whether or not it was accepted before.
        if (!prefs.isActivityFirstStart()) {
            prefs.setActivityFirstStart(true);
            countDownTimer.start();
            if (isInternet_Access()) {
                privacyAlert(startFromInit);
            } else {
                privacyClass.localVersion(language);
            }
        } else {
            // On later starts the policy is shown once per process; a second call in the same
            // process does nothing.
            if (!isMainactivityStartetBefore()) {
                setMainactivityStartetBefore(true);
                countDownTimer.start();
                if (isInternet_Access()) {
                    privacyAlert(startFromInit);
                } else {
                    // Offline on a later start: the timer is stopped, and the bundled version is
                    // shown only to users who have never accepted the policy.
                    countDownTimer.cancel();
                    if (!prefs.isPrivacyOnceAccepted()) {
                        privacyClass.localVersion(language);
                    }
                }
            }
        }
    }

    /**
     * Exposes the connection from the latest privacyAlert, which stays null until a privacy
     * request has been sent online.
     */
    public PrivacyUrlConnection privacyUrlConnection() {
        return privacyUrlConnection;
    }

    /**
     * Runtime permission checks exist only from API 23 on; below that nothing is requested here.
     * Only the missing permissions are requested: if just fine location is missing, the array
     * holds that one entry.
     */
    private void isPermissionsGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionNeeded = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    permissionNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    permissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

                String permission[] = new String[permissionNeeded.size()];
                permission = permissionNeeded.toArray(permission);
                // Request code 2 is the one onRequestPermissionsResult handles by looping over all
                // results.
                ActivityCompat.requestPermissions(this, permission, 2);
            }
        }
    }

    /**
     * The stored directory-created flag tells a first failure apart from a folder that existed
     * before and could not be made again.
     */
    private void createDirIfNotExists(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        // An existing folder leaves the flag and the user untouched.
        if (!folder.exists()) {
            boolean success = folder.mkdirs();
            // If mkdirs fails and the folder was never made, the user sees unableToCreateDir. If
            // it was made before, they see dirDeletedUnableToCreateNewDir and the flag is cleared,
            // so the next failure shows the first message.
            if (!success) {
                if (!prefs.getDirectoryCreated()) {
                    Toast.makeText(getBaseContext(), R.string.unableToCreateDir, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.dirDeletedUnableToCreateNewDir, Toast.LENGTH_LONG).show();
                    prefs.setDirectoryCreated(false);
                }
            } else {
                // Success records the folder, which lets a later failed recreation choose the
                // second message above.
                if (!prefs.getDirectoryCreated())
                    prefs.setDirectoryCreated(true);
            }
        }
    }

    /**
     * Opens ReceivingActivity if the policy is accepted now or was accepted once before, so
     * declining a later version does not block it. NO_HISTORY keeps that screen off the back
     * stack. Without either acceptance, the privacy dialog opens without the start tag.
     */
    private void receiveData() {
        if (prefs.isPrivacyAccepted()) {
            Intent intent = new Intent(this, ReceivingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else if (prefs.isPrivacyOnceAccepted()) {
            Intent intent = new Intent(this, ReceivingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else
            privacyAlert(false);
    }

    /**
     * Same gate as receiveData: either acceptance flag opens the measurement list, otherwise the
     * privacy dialog is shown.
     */
    private void openMeasurements() {
        if (prefs.isPrivacyAccepted()) {
            startActivity(new Intent(this, MeasurementListActivity.class));
        } else if (prefs.isPrivacyOnceAccepted()) {
            startActivity(new Intent(this, MeasurementListActivity.class));
        } else
            privacyAlert(false);
    }

    /**
     * Same gate as receiveData, for the settings screen.
     */
    private void openSettingsActivity() {
        if (prefs.isPrivacyAccepted()) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (prefs.isPrivacyOnceAccepted()) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else
            privacyAlert(false);
    }

    /**
     * Set from the internet check's result and read by every online or offline branch in this
     * class.
     */
    public static void setInternet_Access(boolean internet) {
        Internet_Access = internet;
    }

    public static boolean isInternet_Access(){
        return Internet_Access;
    }

    /**
     * Getter and setter for the static privacy save flag; setPrivacyWebView clears it after
     * writing the file.
     */
    public static void setSavePrivacy(boolean savePrivacy) {
        Save_Privacy = savePrivacy;
    }

    public static boolean isSavePrivacy() {
        return Save_Privacy;
    }

    public static void setSaveImprint(boolean saveImprint) {
        Save_Imprint = saveImprint;
    }

    public static boolean isSaveImprint() {
        return Save_Imprint;
    }

    /**
     * Guards setPrivacy so the later-start branch runs once per process.
     */
    public static boolean isMainactivityStartetBefore() {
        return MainActivity_Startet_Before;
    }

    public static void setMainactivityStartetBefore(boolean load) {
        MainActivity_Startet_Before = load;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Only granted permissions are logged; a denial leads to no action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is not the one requested in this class; it logs only the first entry.
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.v(TAG, "Permission: " + permissions[0] + " was " + grantResults[0]);
                break;
            }
            // Matches the request made by isPermissionsGranted and walks results in parallel with
            // the permissions array.
            case 2: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.v(TAG, "Permission: " + permissions[i] + " was " + grantResults[i]);
                    }
                }
                break;
            }
        }
    }

    /**
     * Info menu whose four entries each close it and open another dialog: privacy, imprint,
     * information or the acceptance history. commonAlertDialog is assigned before show, so the
     * click handlers always find it set.
     */
    public void showCommonAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View bottomSheetDialog = layoutInflater.inflate(R.layout.bottom_sheet, null);

        // Stays empty if the package lookup fails, leaving the title without a version.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        alertDialogBuilder.setTitle("RoData Mobile Version " + versionName);

        final TextView tvPrivacy = bottomSheetDialog.findViewById(R.id.tvPrivacy);
        final TextView tvImprint = bottomSheetDialog.findViewById(R.id.tvImprint);
        final TextView tvInformation = bottomSheetDialog.findViewById(R.id.tvInformation);
        final TextView tvDocu = bottomSheetDialog.findViewById(R.id.tvDocu);

        // The privacy entry uses privacyAlert(false), so it sends no ACTIVITY_START tag.
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonAlertDialog.dismiss();
                privacyAlert(false);
            }
        });

        // setImprint starts its fetch before the menu closes; both happen on the same click.
        tvImprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImprint();
                commonAlertDialog.dismiss();
            }
        });

        tvInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonAlertDialog.dismiss();
                informationAlert();
            }
        });

        tvDocu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonAlertDialog.dismiss();
                alertDialogList();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setView(bottomSheetDialog);
        commonAlertDialog = alertDialogBuilder.create();
        commonAlertDialog.show();
    }

    /**
     * Shows the privacy policy for the device locale's language. Online, it starts a
     * PrivacyUrlConnection with a global and a language-specific URL; offline, it falls back to
     * PrivacyClass.localVersion.
     */
    private void privacyAlert(boolean startFromInit) {
        String language = Locale.getDefault().getLanguage();
        // The tag is kept only for calls from init; button calls send an empty string.
        String urlKey = ACTIVITY_START;
        if (!startFromInit) {
            urlKey = "";
        }
        if (isInternet_Access()) {
            // Both URLs are resource prefix + language + ".html" + URL_KEY; url_s uses the global
            // prefix.
            String url_s = getResources().getString(R.string.webPrivacyUrlGlobal) + language + ".html" + URL_KEY;
            String url = getResources().getString(R.string.webPrivacyUrl) + language + ".html" + URL_KEY;
            privacyUrlConnection = new PrivacyUrlConnection(this, prefs);
            privacyUrlConnection.setListener(createPrivacyListener());
            privacyUrlConnection.execute(url_s, url, language, urlKey);
        } else {
            // This toast uses fixed text rather than a string resource, so it is not translated.
            Toast.makeText(this, "Kein Internet-Zugriff", Toast.LENGTH_SHORT).show();
            privacyClass.localVersion(language);
        }
    }

    /**
     * A successful fetch goes through privacyWebView; a cancelled one shows the local version for
     * the language the connection reports.
     */
    private PrivacyUrlConnection.Listener createPrivacyListener() {
        return new PrivacyUrlConnection.Listener() {
            @Override
            public void onSuccess(String privacyContent) {
                privacyWebView(privacyContent);
            }

            @Override
            public void onCancel(String language) {
                privacyClass.localVersion(language);
            }
        };
    }

    /**
     * On the first call in a process the fetched policy is shown only when New_Privacy_Version is
     * set; every later call shows it unconditionally. The timer is stopped either way, since a
     * response has arrived.
     */
    public void privacyWebView(String content){
        countDownTimer.cancel();
        // The flag is cleared before the version check, so even a skipped first call makes the
        // next call show the page.
        if (MainActivityNeuGestartet) {
            MainActivityNeuGestartet = false;
            if(New_Privacy_Version) {
                setPrivacyWebView(content);
            }
        }else{
            setPrivacyWebView(content);
        }
    }

    /**
     * Dialog showing the privacy HTML. Accept records the acceptance and saves the page only when
     * Save_Privacy is set. Decline clears only the current-acceptance flag, so a user who accepted
     * once before still passes the button gates.
     */
    public void setPrivacyWebView(final String content) {
        countDownTimer.cancel();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        WebView webView = new WebView(this);
        webView.setHorizontalScrollBarEnabled(true);
        // loadData would end the page at the first '#' or '%' of the unencoded text
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        alertDialogBuilder.setView(webView);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With Save_Privacy false, accept only closes the dialog and sets no acceptance
                // flags.
                if (isSavePrivacy()) {
                    // The noContent placeholder is never saved or recorded as accepted.
                    if (!content.equals(getResources().getString(R.string.noContent))) {
                        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                        String lastedDate_s = prefs.getLastModifiedDateGlobalPrivacy();
                        String lastedDate = prefs.getLastModifiedDatePrivacy();
                        String fileName;
                        String fileDateName = "";
                        // Both flags are set before date parsing, so they hold even if the stored
                        // date fails to parse.
                        prefs.setPrivacyAccepted(true);
                        prefs.setPrivacyOnceAccepted(true);
                        try {
                            String currentDate =  df.format(Calendar.getInstance().getTime());
                            // With a server date known, the accepted file dates are stored and the
                            // date is parsed and reformatted as dd.MM.yyyy; a stored one-digit day
                            // comes back with two digits.
                            if (!lastedDate_s.isEmpty()) {
                                prefs.setAccPrivacyGlobalFileDate(lastedDate_s);
                                prefs.setAccPrivacyFileDate(lastedDate);
                                // A ParseException here skips the database write and leaves the
                                // file name without a date suffix.
                                Date date = df.parse(lastedDate_s);
                                String dateString = df.format(date);
                                writePrivacyDateToDB(currentDate, dateString);
                                fileDateName = df.format(date);
                                fileDateName = "_" + fileDateName;
                            }else{
                                writePrivacyDateToDB(currentDate,lokalFileDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // For example, the privacyPolicy string + "_" + the formatted date +
                        // ".html", or just the string + ".html" with no date.
                        fileName = getResources().getString(R.string.privacyPolicy) + fileDateName + ".html";
                        String filePath = prefs.getPrivacyFilePath();
                        // Cleared before writing, so accepting the same dialog again does not
                        // rewrite the file.
                        setSavePrivacy(false);

                        // true routes the new path into the privacy file path preference.
                        saveImprintPrivacyPolicy(fileName, filePath, content, true);
                    }
                }
                dialog.dismiss();
            }
        });
        // The once-accepted flag is left as it was.
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dislike), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.setPrivacyAccepted(false);
                dialog.dismiss();
            }
        });
        AlertDialog dlg = alertDialogBuilder.create();
        dlg.show();
    }

    /**
     * Fetches the imprint in the language stored in prefs, not the device locale used for privacy.
     * A three-second ImprintCountDown runs next to the request and cancels it if no imprint text
     * has arrived by then.
     */
    public void setImprint() {
        String language = prefs.getLanguage();

        if (isInternet_Access()) {
            String urlKeyImprint = URL_KEY;
            String url_i = getResources().getString(R.string.webImprintUrl) + language + ".html" + urlKeyImprint;
            // Started before the connection, so the timeout also covers the time it takes to
            // start.
            ImprintCountDown countDown = new ImprintCountDown();
            countDown.start();

            imprintUrlConnection = new ImprintUrlConnection(this, prefs);
            imprintUrlConnection.setListener(createImprintListener());
            imprintUrlConnection.execute(url_i, language);

        } else {
            Toast.makeText(this, "Kein Internet-Zugriff", Toast.LENGTH_SHORT).show();
            // Offline, the saved or bundled imprint is shown instead.
            offlineImprint();
        }
    }

    /**
     * A cancelled fetch, such as one stopped by ImprintCountDown, falls back to offlineImprint.
     */
    private ImprintUrlConnection.Listener createImprintListener() {
        return new ImprintUrlConnection.Listener() {
            @Override
            public void onSuccess(String imprintContent) {
                setImprintWebView(imprintContent);
            }

            @Override
            public void onCancel() {
                offlineImprint();
            }
        };
    }

    /**
     * Reads the last saved imprint file if its stored path exists. Otherwise it reads the bundled
     * asset imprint_<language>.html and sets Save_Imprint, so pressing OK stores that copy. Lines
     * are joined without separators.
     */
    public void offlineImprint() {
        String language = prefs.getLanguage();
        InputStream inputStream;
        StringBuilder text = new StringBuilder();
        try {
            String path = prefs.getImprintFilePath();
            File pathFile = new File(path);
            // An empty or outdated stored path fails this check and leads to the asset.
            if (pathFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(pathFile);
                DataInputStream dataInputStream = new DataInputStream(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
                String strLine;
                // Read File Line By Line
                while ((strLine = bufferedReader.readLine()) != null) {
                    text.append(strLine);
                }
                //Close the input stream
                dataInputStream.close();
            } else {
                // Set before opening the asset, so the flag stays set even if the asset is
                // missing.
                setSaveImprint(true);
                inputStream = getAssets().open("imprint_" + language + ".html");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String strLine;
                while ((strLine = bufferedReader.readLine()) != null) {
                    text.append(strLine);
                }
                bufferedReader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            text.append(getResources().getString(R.string.noContent));
            e.printStackTrace();
        }
        // Shown in every case, including the noContent fallback.
        setImprintWebView(text.toString());
    }

    /**
     * Imprint dialog whose OK button saves the shown page when Save_Imprint is set and the content
     * is not the noContent placeholder.
     */
    public void setImprintWebView(final String content) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View licenseView = layoutInflater.inflate(R.layout.imprint, null);
        WebView webView = licenseView.findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(true);
        // loadData would end the page at the first '#' or '%' of the unencoded text
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        alertDialogBuilder.setView(licenseView);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSaveImprint()) {
                    if (!content.equals(getResources().getString(R.string.noContent))) {
                        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                        String lastedDate = prefs.getLastModifiedDateImprint();
                        String fileName;
                        String fileDateName = "";
                        try {
                            // An empty stored date leaves the file name unsuffixed; otherwise it
                            // is saved as the imprint date and reformatted as dd.MM.yyyy for the
                            // name.
                            if (!lastedDate.isEmpty()) {
                                prefs.setSavedImprintDate(lastedDate);
                                Date date = df.parse(lastedDate);
                                fileDateName = df.format(date);
                                fileDateName = "_" + fileDateName;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // For example, the imprint string + "_" + the formatted date + ".html".
                        fileName = getResources().getString(R.string.imprint) + fileDateName + ".html";
                        String filePath = prefs.getImprintFilePath();
                        // Cleared before writing, so a later OK in the same process does not save
                        // again until something sets it.
                        setSaveImprint(false);

                        saveImprintPrivacyPolicy(fileName, filePath, content, false);
                    }
                }
                dialog.dismiss();
            }
        });
        AlertDialog dlg = alertDialogBuilder.create();
        dlg.show();
    }

    /**
     * Shows the app name, version and license texts; LinkMovementMethod makes links inside those
     * TextViews respond to taps.
     */
    private void informationAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View informationView = layoutInflater.inflate(R.layout.activity_information, null);
        TextView tvLicense1 = informationView.findViewById(R.id.tvLicense1);
        tvLicense1.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvLicense2 = informationView.findViewById(R.id.tvLicense2);
        tvLicense2.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvTitle = informationView.findViewById(R.id.tvTitle);
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String title = getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.version) + " " + versionName;
        tvTitle.setText(title);

        alertDialogBuilder.setView(informationView);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = alertDialogBuilder.create();
        dlg.show();
    }

    /**
     * Writes content into the app folder under fileName, then points the matching preference at
     * the new file. isPrivacy selects the privacy path preference, otherwise the imprint one.
     */
    private void saveImprintPrivacyPolicy(String fileName, String filePath, String content, boolean isPrivacy) {
        File oldFile = new File(filePath);
        // Uses the same folder name that init creates.
        File file = new File(Environment.getExternalStorageDirectory() + "/RoDATA_App", fileName);
        FileOutputStream fileOutputStream;
        try {
            // An existing file with this name is overwritten. getBytes uses the platform default
            // charset, which is UTF-8 on Android.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
            // the old copy goes only once the new one is written
            if (!oldFile.getPath().equals(file.getPath()) && oldFile.exists())
                oldFile.delete();
            // The preference changes only after a successful write, so the next offline read finds
            // the new copy.
            if (isPrivacy)
                prefs.setPrivacyFilePath(file.toString());
            else
                prefs.setImprintFilePath(file.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored acceptance and formats each as the documentFrom text, a space, the file
     * date, the acceptedAt text, a space and the accept date. An empty table yields an empty list.
     */
    public ArrayList<String> getPrivacyDateFromDB() {
        ArrayList<String> privacyDates = new ArrayList<>();
        MsrmntDBDataSource msrmntDBDataSource = new MsrmntDBDataSource(this);
        msrmntDBDataSource.open();
        ArrayList<PrivacyDate> acceptedDates = msrmntDBDataSource.readPrivacyDatesFromDB();
        msrmntDBDataSource.close();
        for (int i = 0; i < acceptedDates.size(); i++) {
            // The file date is followed directly by the acceptedAt text with no space in between.
            privacyDates.add(getResources().getString(R.string.documentFrom) + " " + acceptedDates.get(i).fileDate + getResources().getString(R.string.acceptedAt) + " " + acceptedDates.get(i).acceptDate);
        }
        return privacyDates;
    }

    /**
     * Opens, writes and closes the data source on each call; the accept date comes first and the
     * document date second.
     */
    private void writePrivacyDateToDB(String acceptDate, String fileDate) {
        MsrmntDBDataSource dbDataSource = new MsrmntDBDataSource(this);
        dbDataSource.open();
        // The id this call returns is not used.
        dbDataSource.addPrivacyGetId(acceptDate,fileDate);
        dbDataSource.close();
    }

    /**
     * Lists the formatted acceptance history in a dialog built from the shared builder.
     */
    private void alertDialogList() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.privacyDocu));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        final AlertDialog alrtDialog = alertDialog.create();

        ArrayList<String> privacyDates = getPrivacyDateFromDB();
        for (int i = 0; i < privacyDates.size(); i++) {
            arrayAdapter.add(privacyDates.get(i));
        }
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alrtDialog.dismiss();
            }
        });

        alertDialog.setAdapter(arrayAdapter, null);
        alertDialog.show();
    }

    /**
     * Timeout for the imprint fetch: three seconds in total, with one-second ticks that do
     * nothing.
     */
    private class ImprintCountDown extends CountDownTimer {

        ImprintCountDown() {
            super(3000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Util.impressumText being false at the deadline means no imprint has arrived, so the
            // request is cancelled with interruption allowed.
            if (!Util.impressumText) {
                imprintUrlConnection.cancel(true);
            }
        }
    }

    /**
     * Lets other classes build their URLs with the same query suffix.
     */
    public static String getUrlKey(){
        return URL_KEY;
    }

    /**
     * Separate if statements, not else-if; a view matches at most one field, so each click
     * triggers one action.
     */
    private class MyOCL implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == btnWiFi)
                receiveData();
            if (v == btnMeasurements)
                openMeasurements();
            if (v == imgBtnSettings)
                openSettingsActivity();
            if (v == imgBtnInfos)
                showCommonAlertDialog();
        }
    }
}
