/*
 * Shows the WiFi state and joins a network whose SSID contains strSSID, which defaults to "GWV3"
 * and can be replaced by a saved value. onStart prompts for GPS and WiFi, registers two broadcast
 * receivers and starts a scan. The scan receiver looks for a matching SSID and connects to it. The
 * connection receiver reacts to network-state broadcasts: on a connection to a matching SSID it
 * starts WifiReceiver's socket thread after 5 seconds, and on a disconnect it stops the thread and
 * scans again. The two flags GWV3WiFiConnected and ConnectingToGWV3 decide whether scan results
 * are acted on, and the handler holds the delayed tasks that onStop clears.
 */
package ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rothenberger.rodatamobile.R;

import helper.SettingsPreferences;
import helper.WifiReceiver;

import java.util.List;

public class ReceivingActivity extends AppCompatActivity   {

    private static final String TAG = "ReceivingActivity";
    /**
     * Static so that setReceivingWidgets can be static; they stay null until init has run.
     */
    private static ProgressBar progress_spinner;
    private static TextView tvWaitingForData, tvWiFiStatusValue;
    private TextView tvConnectedWithValue;
    private WifiManager wifi;
    private WifiScanReceiver wifiScanReceiver;
    private WifiConnectionChangesReceiver wifiConnectionChangesReceiver;
    /**
     * Matched with contains, so any SSID that includes this text counts, for example "GWV3_02".
     */
    private String strSSID = "GWV3";
    /**
     * Set once the device is on a matching network and cleared on a disconnect from it; while
     * true, scan results are ignored.
     */
    private boolean GWV3WiFiConnected = false;
    /**
     * True while a connect attempt is pending, which also makes scan results be ignored until the
     * state receiver clears it.
     */
    private boolean ConnectingToGWV3 = false;
    private WifiReceiver receiverClass;
    /**
     * Seeded from the first broadcast through initState, then kept so a DISCONNECTED that follows
     * CONNECTING can be told apart from a real drop.
     */
    private NetworkInfo.State lastState = NetworkInfo.State.UNKNOWN;
    private boolean initState = false;
    /**
     * Created with the activity, so delayed tasks run on its thread; onStop and a disconnect clear
     * all pending tasks with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving);

        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart registers and scans again, and the connection then starts the socket thread
        handler.removeCallbacksAndMessages(null);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as happens when WiFi was off in onStart and the receivers were never
            // registered.
            registerReceivers(false);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        enableGPS();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // A null manager means the device has no WiFi service, so only the closing dialog is
        // shown.
        if (wifi != null) {
            if (!wifi.isWifiEnabled()) {
                // The UI shows not connected until the user agrees to switch WiFi on.
                setConnectionTvTexts(false, "");
                showDialogActivateWiFi(alertDialogBuilder);
            } else {
                registerReceivers(true);
                wifi.startScan();
            }
        } else {
            alertDialogBuilder.setMessage(R.string.noWifiModuleString)
                    .setCancelable(false)
                    .setNegativeButton(R.string.closeString, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the socket thread that the connection receiver may have started.
        receiverClass.endSocketThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void enableGPS() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // The dialog only opens the location settings screen; nothing here checks whether GPS was
        // switched on afterwards.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.gpsNotActiv)).setMessage(getResources().getString(R.string.gpsAlert))
                    .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gpsOptionsIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress_spinner = findViewById(R.id.progress_spinner);
        tvWaitingForData = findViewById(R.id.tvWaitingForData);
        tvWiFiStatusValue = findViewById(R.id.tvWiFiStatusValue);
        tvConnectedWithValue = findViewById(R.id.tvConnectedWithValue);
        Button btnAddToDB = findViewById(R.id.btnAddToDB);
        Button btnReadFromDB = findViewById(R.id.btnReadFromDB);
        Button btnDelete = findViewById(R.id.btnDelete);

        // Starts in the waiting-for-connection state until a matching network connects.
        setReceivingWidgets(false);

        MyOCL myocl = new MyOCL();
        btnAddToDB.setOnClickListener(myocl);
        btnReadFromDB.setOnClickListener(myocl);
        btnDelete.setOnClickListener(myocl);

        wifiScanReceiver = new WifiScanReceiver();
        wifiConnectionChangesReceiver = new WifiConnectionChangesReceiver();

        SettingsPreferences prefs = new SettingsPreferences(this);
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Holds the socket thread that the connection receiver starts and stops.
        receiverClass = new WifiReceiver(getApplicationContext(), this);

        // The saved SSID replaces the default only when the preference returns non-null.
        if (prefs.getWiFiSSID() != null) {
            strSSID = prefs.getWiFiSSID();
        }
    }

    private void showDialogActivateWiFi(AlertDialog.Builder alertDialogBuilder) {
        alertDialogBuilder.setMessage(R.string.activateWiFiDialogString).setCancelable(false)
                .setNegativeButton(R.string.noString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.yesString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        wifi.setWifiEnabled(true);
                        // Receivers are registered only after a 5000 ms delay, which gives WiFi
                        // time to come up before the scan. onStop removes this task if the
                        // activity stops first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                registerReceivers(true);
                                wifi.startScan();
                            }
                        }, 5000);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void registerReceivers(boolean register) {
        if (register) {
            registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiConnectionChangesReceiver, filter);
        } else {
            unregisterReceiver(wifiScanReceiver);
            unregisterReceiver(wifiConnectionChangesReceiver);
        }
    }

    /**
     * Both branches show the spinner; true switches the status to ready to receive in green, and
     * false shows the waiting-for-connection text. It needs init to have set the static views.
     */
    public static void setReceivingWidgets(boolean flag) {
        Log.d(TAG, "setReceivingWidgets(" + flag + ")");
        if (flag) {
            progress_spinner.setVisibility(View.VISIBLE);
            tvWaitingForData.setVisibility(View.VISIBLE);
            tvWaitingForData.setText(R.string.waitForDataString);
            tvWiFiStatusValue.setTextColor(Color.GREEN);
            tvWiFiStatusValue.setText(R.string.readyToReceiveString);

        } else {
            progress_spinner.setVisibility(View.VISIBLE);
            tvWaitingForData.setVisibility(View.VISIBLE);
            tvWaitingForData.setText(R.string.waitForConnectionString);
        }
    }

    private void setConnectionTvTexts(boolean connected, String value) {
        if (connected) {
            tvWiFiStatusValue.setText(R.string.connectedString);
            // Yellow marks a connection to a matching network and red any other; for example,
            // "\"GWV3\"" contains GWV3 and turns yellow.
            tvWiFiStatusValue.setTextColor(value.contains(strSSID) ? Color.YELLOW : Color.RED);
            tvConnectedWithValue.setText(value);
        } else {
            tvWiFiStatusValue.setText(R.string.notConnectedString);
            tvWiFiStatusValue.setTextColor(Color.RED);
            tvConnectedWithValue.setText(value);
        }
    }

    /**
     * True only when the WiFi network is connected and the current SSID contains the argument;
     * contains is used because getSSID returns the name wrapped in quotes.
     */
    private boolean isConnectedToWiFi(String strSsid) {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (!(netInfo.isConnected() && ssid.contains(strSsid))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a configuration for an open network, since bit 0 of allowedKeyManagement is
     * KeyMgmt.NONE. It reuses a saved network with the same SSID, or adds a new one, and then
     * switches to it.
     */
    private void connectToWiFi(String ssid) {
        ConnectingToGWV3 = true;

        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Saved configurations keep the SSID in quotes, so the quotes are needed for the equals
        // check against them below.
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.allowedKeyManagement.set(0);
        wifiConfig.allowedProtocols.set(0);

        int netId = -1;
        for (WifiConfiguration configured : wifi.getConfiguredNetworks())
            if (wifiConfig.SSID.equals(configured.SSID))
                netId = configured.networkId;
        if (netId == -1)
            netId = wifi.addNetwork(wifiConfig);
        // Disconnecting first and then enabling with true makes the chosen network the only
        // enabled one before the reconnect.
        wifi.disconnect();
        wifi.enableNetwork(netId, true);
        // Holds the result of reconnect, so a failed reconnect lets the next scan result try
        // again.
        ConnectingToGWV3 = wifi.reconnect();
    }

    private class MyOCL implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    private class WifiScanReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
            // Acts only while the device is neither on nor joining a matching network; once either
            // flag is set, scans stop because the next startScan is never issued.
            if (!GWV3WiFiConnected && !ConnectingToGWV3) {
                // Each result starts the next scan, which keeps scanning in a loop while no match
                // is connected.
                wifi.startScan();
                List<ScanResult> wifiScanList = wifi.getScanResults();
                String[] wifiNameList = new String[wifiScanList.size()];
                boolean state = false;
                String connectedWith = "";

                for (int i = 0; i < wifiScanList.size(); i++) {
                    wifiNameList[i] = wifiScanList.get(i).SSID;
                }

                // Only the first matching SSID is used: it is joined, or marked connected if the
                // device is already on it.
                for (int i = 0; i < wifiNameList.length; i++) {
                    if (wifiNameList[i].contains(strSSID)) {
                        if (!isConnectedToWiFi(strSSID)) {
                            connectToWiFi(wifiNameList[i]);
                        } else {
                            GWV3WiFiConnected = true;
                        }
                        break;
                    }
                }

                // Without a match, the status shows which scanned network the device is on, if
                // any, so it can be shown in red.
                if (!GWV3WiFiConnected) {
                    for (int i = 0; i < wifiNameList.length; i++) {
                        if (isConnectedToWiFi(wifiNameList[i])) {
                            connectedWith = wifiNameList[i];
                            state = true;
                            break;
                        }
                    }

                    setConnectionTvTexts(state, connectedWith);
                }
            }
        }
    }

    private class WifiConnectionChangesReceiver extends BroadcastReceiver {
        /**
         * Initialised when init constructs the receiver, so the initial SSID value is only a
         * starting value that each broadcast refreshes.
         */
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        NetworkInfo.State currentState;

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // The first broadcast only seeds lastState, so the first DISCONNECTED check
                // compares against the current state.
                if (!initState) {
                    lastState = networkInfo.getState();
                    initState = true;
                }
                currentState = networkInfo.getState();
                ssid = wifiManager.getConnectionInfo().getSSID();

                // A CONNECTING state toward the matching network is ignored and does not even
                // update lastState.
                if (!(currentState == NetworkInfo.State.CONNECTING && ssid.contains(strSSID))) {
                    if (currentState == NetworkInfo.State.CONNECTED) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String ssid = wifiInfo.getSSID();
                        // A connection to a matching network clears the pending flag and starts
                        // the socket thread after 5000 ms, giving the link time to settle.
                        if (ssid != null && ssid.contains(strSSID)) {
                            GWV3WiFiConnected = true;
                            ConnectingToGWV3 = false;
                            setConnectionTvTexts(true, ssid);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    receiverClass.startSocketThread();
                                }
                            }, 5000);
                        } else if (ssid != null && !(ssid.contains(strSSID))) {
                            if (GWV3WiFiConnected) {
                                GWV3WiFiConnected = false;
                            }
                            ConnectingToGWV3 = false;
                            setConnectionTvTexts(true, ssid);
                            wifi.startScan();
                        }
                    } else if (currentState == NetworkInfo.State.DISCONNECTED && lastState != NetworkInfo.State.CONNECTING) {
                        if (GWV3WiFiConnected) {
                            GWV3WiFiConnected = false;
                            ConnectingToGWV3 = false;
                            // Cancels a socket start that is still pending before ending the
                            // running thread.
                            handler.removeCallbacksAndMessages(null);
                            receiverClass.endSocketThread();
                        }
                        setConnectionTvTexts(false, "");
                        setReceivingWidgets(false);
                        wifi.startScan();
                    }
                    // lastState is kept for the next broadcast, which lets it tell a connect
                    // attempt apart from a real drop.
                    if (currentState != lastState) {
                        lastState = currentState;
                    }
                }
            }
        }
    }

}
