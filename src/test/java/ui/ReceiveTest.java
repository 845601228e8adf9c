/*
 * Runs the receive path end to end. A TesterDevice thread serves an encoded packet on the loopback
 * address and the settings point at its port. The start screen's Wi-Fi button then opens the
 * receiving screen, while scan results, connection info and network state broadcasts are played
 * through Robolectric shadows. Once connected and the delay has been run off the looper clock, the
 * receiver reads the packet, stores the measurements and company data, and opens the measurement
 * list. Tests check the database, settings and list intent. Where the packet is bad, the device is
 * unreachable or the transfer is cut, they check the toast and that nothing was stored.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.rothenberger.rodatamobile.R;

import db.MsrmntDBDataSource;
import device.TesterDevice;
import helper.SettingsPreferences;
import priretor.Measurement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receive job: from the start screen's Wi-Fi button to the measurement list, with the device
 * stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    // fills the 50 bytes of its field, and the customer ID needs more than two bytes
    private static final String CUSTOMER = "Anna Builder of the Riverside Garden Estates, Nort";
    /**
     * Packet lines that TesterDevice.encode turns into bytes: serial, company, customer and tester
     * records, then two measurements, each followed by its samples as pressure then temperature.
     * The first measurement has four samples and the second has two.
     */
    private static final List<String> TWO_MEASUREMENTS = Arrays.asList(
            "serial;LW000042",
            "company;Examplecorp Pipes;Service Team;Sample Street 1;00000;Sampletown",
            "customer;70000;" + CUSTOMER + ";Main Street 5;12345;Rivertown;Back yard",
            "tester;7;Max Tester",
            "measurement;mode=2;date=2020-05-17 09:30;cycle=10;customer=70000;tester=7;adjustActual=30;testActual=30;comment=Tight",
            "sample;150.0;20.5", "sample;149.8;20.4", "sample;149.7;-0.3", "sample;149.6;-1.5",
            "measurement;mode=8;pb=7;date=2020-05-18 14:05;cycle=60;customer=70000;tester=7;testActual=120;comment=Usable",
            "sample;23.0;1.2", "sample;22.9;0.8");

    /**
     * The start screen, launched with the policy accepted before each test; every receive begins
     * at its Wi-Fi button.
     */
    private MainActivity main;
    /**
     * The current packet server. serve replaces it, and stopDevice closes whichever one is current
     * when the test ends.
     */
    private TesterDevice device;

    @Before
    public void startAndAcceptPrivacy() throws Exception {
        main = AppRun.launchAndAcceptPrivacy();
    }

    @After
    public void stopDevice() throws Exception {
        // A test that never reaches serve leaves this null.
        if (device != null)
            device.close();
    }

    /**
     * Serves the packet, taps the Wi-Fi button and plays the host's Wi-Fi: a scan that finds the
     * SSID from the settings, then the connection to it.
     */
    private ActivityController<ReceivingActivity> receive(byte[] packet) throws Exception {
        // Order matters: the server must listen and the settings must hold its port before the
        // connected broadcast leads the receiver to open the socket.
        serve(packet);
        ActivityController<ReceivingActivity> receiving = openReceiving();
        // the phone is on the device's network already, so the scan ends at once
        onNetwork(new SettingsPreferences(main).getWiFiSSID());
        scan();
        network(NetworkInfo.State.CONNECTED);
        return receiving;
    }

    /**
     * Starts the device stand-in with the packet and points the settings at it.
     */
    private void serve(byte[] packet) throws Exception {
        // Port 0 is passed, and the port the device reports is what goes into the settings.
        device = new TesterDevice(0, packet);
        // The device runs on its own thread so it can answer while the test thread drives the main
        // looper.
        new Thread(device).start();
        SettingsPreferences prefs = new SettingsPreferences(main);
        prefs.setIP("127.0.0.1");
        prefs.setPort(String.valueOf(device.getPort()));
    }

    private ActivityController<ReceivingActivity> openReceiving() {
        Context app = RuntimeEnvironment.getApplication();
        // GPS and Wi-Fi are switched on first, so the receiving screen finds both enabled when it
        // opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        main.findViewById(R.id.btnWiFi).performClick();
        return AppRun.follow(main, ReceivingActivity.class);
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The phone is connected to the Wi-Fi network of that name.
     */
    private static void onNetwork(String ssid) {
        // The SSID is set without quotes. After the app joins a network, the test expects the
        // quoted form.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        setWifiState(NetworkInfo.State.CONNECTED);
    }

    private static NetworkInfo setWifiState(NetworkInfo.State state) {
        // Any state other than CONNECTED gets the DISCONNECTED detailed state. The info is typed
        // as Wi-Fi and registered with the connectivity shadow, so queries and the broadcast
        // report the same state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        return info;
    }

    /**
     * A scan that finds the device's network. Each result starts the next scan, so only a bounded
     * number of them is run.
     */
    private void scan() {
        // One result carries the configured SSID, a fixed BSSID, empty capabilities, a signal of
        // -40 dBm and the 2412 MHz frequency.
        shadowOf(wifi()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(new SettingsPreferences(main).getWiFiSSID(), "00:11:22:33:44:55", "", -40, 2412)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // At most 20 queued tasks run, because each handled result starts another scan and idling
        // until empty would never end.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Clearing the results means any later scan the app starts finds no network.
        shadowOf(wifi()).setScanResults(Collections.emptyList());
    }

    /**
     * The host reports the Wi-Fi state; once connected, the receiver waits five seconds before it
     * opens the socket.
     */
    private static void network(NetworkInfo.State state) {
        // The same NetworkInfo that setWifiState registers travels in the broadcast extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, setWifiState(state)));
        shadowOf(Looper.getMainLooper()).idle();
        // idleFor advances the paused looper clock, so the delayed socket opening runs without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void toastShown(int before, int text) throws InterruptedException {
        // Waits for a toast beyond the count taken before the action, then compares the latest
        // toast's text with the string resource.
        AppRun.idleUntil(() -> ShadowToast.shownToastCount() > before);
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static ArrayList<Measurement> stored() {
        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        // A fresh data source reads every stored measurement and is closed again before the list
        // is returned.
        ArrayList<Measurement> measurements = dataSource.readFromDB();
        dataSource.close();
        return measurements;
    }

    /**
     * Waits for the list to be opened; the receiving screen, kept in no history, then goes.
     */
    private static Intent listStarted(ActivityController<ReceivingActivity> receiving) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppRun.idleUntil(() -> {
            // Intents without a component are skipped, and the first one that names a class must
            // be the list.
            next[0] = shadowOf(receiving.get()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        assertEquals(MeasurementListActivity.class.getName(), next[0].getComponent().getClassName());
        // Driving the controller to destroyed mirrors the no-history receiving screen going away
        // once the list starts.
        receiving.pause().stop().destroy();
        return next[0];
    }

    @Test
    public void receivedPacketIsStoredAndListed() throws Exception {
        Intent list = listStarted(receive(TesterDevice.encode(TWO_MEASUREMENTS)));
        // The list intent marks that new measurements came in.
        assertTrue(list.getBooleanExtra("NewMeasurement", false));

        ArrayList<Measurement> measurements = stored();
        assertEquals(2, measurements.size());
        // The later-dated measurement comes first: index 0 is the mode 8 record, which is stored
        // as mode 6, and index 1 is the mode 2 record.
        Measurement gebrauch = measurements.get(0), line = measurements.get(1);
        assertEquals(6, gebrauch.measurementModeID);
        assertEquals(2, line.measurementModeID);
        // The packet date has minutes only, so the stored seconds are zero.
        assertEquals("2020-05-17 09:30:00", line.startTimeMeasuremnt);
        assertEquals("LW000042", line.serialNumber);
        // The customer name fills its whole field and must arrive in full.
        assertEquals(CUSTOMER, line.customerName);
        assertEquals("Rivertown", gebrauch.customerCity);
        assertEquals("Max Tester", gebrauch.testerName);
        assertEquals("Tight", line.comment);
        assertEquals(30f, line.anpasszeitIST, 0f);
        // Samples keep packet order, negative temperatures included, with pressures and
        // temperatures in separate arrays.
        assertTrue(Arrays.equals(new double[]{20.5, 20.4, -0.3, -1.5}, line.dbTemperatureValues));
        assertTrue(Arrays.equals(new double[]{150.0, 149.8, 149.7, 149.6}, line.dbPressureValues));

        SettingsPreferences prefs = new SettingsPreferences(main);
        // The company record from the packet is written into the settings.
        assertEquals("Examplecorp Pipes", prefs.getCompanyName());
        assertEquals("Service Team", prefs.getCompanyName2());
        assertEquals("Sampletown", prefs.getCity());

        // Building the list from the received intent checks that it shows both stored rows.
        MeasurementListActivity listActivity = org.robolectric.Robolectric.buildActivity(MeasurementListActivity.class, list).setup().get();
        assertEquals(2, ((RecyclerView) listActivity.findViewById(R.id.measurementList)).getAdapter().getItemCount());
    }

    @Test
    public void samePacketAgainStoresNothingNew() throws Exception {
        byte[] packet = TesterDevice.encode(TWO_MEASUREMENTS);
        listStarted(receive(packet));
        // Each receive needs its own server, so the first one is closed before serve starts
        // another.
        device.close();
        listStarted(receive(packet));
        // Receiving the same packet again adds nothing, so the count stays at two.
        assertEquals(2, stored().size());
    }

    @Test
    public void packetWhoseCountsDoNotFitItsLengthIsRefused() throws Exception {
        byte[] packet = TesterDevice.encode(TWO_MEASUREMENTS);
        packet[11] = 3; // three customers announced, one sent
        // With the counts and the length out of step, the receiver shows the wrong-bytes toast,
        // starts no screen with a component and stores nothing.
        ActivityController<ReceivingActivity> receiving = receive(packet);
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.falseBytesReceivedString), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(receiving.get()).getNextStartedActivity()) != null; )
            assertNull(started.getComponent());
        assertEquals(0, stored().size());
    }

    @Test
    public void twoFFBytesInsideSamplesDoNotSplitAMeasurement() throws Exception {
        List<String> lines = new ArrayList<>(TWO_MEASUREMENTS);
        // Index 6 places this line right after the first sample of the first measurement. It
        // becomes sample index 1, and that measurement grows to five samples.
        lines.add(6, "sample;6553.5;20.0"); // pressure bytes FF FF
        listStarted(receive(TesterDevice.encode(lines)));
        ArrayList<Measurement> measurements = stored();
        // The two 0xFF bytes are read as a pressure rather than a measurement boundary, and the
        // other measurement keeps its two samples.
        assertEquals(2, measurements.size());
        assertEquals(5, measurements.get(1).dbPressureValues.length);
        assertEquals(6553.5, measurements.get(1).dbPressureValues[1], 0);
        assertEquals(2, measurements.get(0).dbPressureValues.length);
    }

    @Test
    public void phoneOnAnotherNetworkJoinsTheDevicesNetwork() throws Exception {
        serve(TesterDevice.encode(TWO_MEASUREMENTS));
        ActivityController<ReceivingActivity> receiving = openReceiving();
        // The phone starts on another network, so the scan result must lead the app to join the
        // configured one.
        onNetwork("HomeNet");
        scan();
        String ssid = new SettingsPreferences(main).getWiFiSSID();
        // The connection info now holds the configured SSID in quotes, and the last network was
        // enabled with disableOthers set.
        assertEquals("\"" + ssid + "\"", wifi().getConnectionInfo().getSSID());
        assertTrue(shadowOf(wifi()).getLastEnabledNetwork().second);
        network(NetworkInfo.State.CONNECTED);
        listStarted(receiving);
        assertEquals(2, stored().size());
    }

    @Test
    public void unreachableDeviceIsToldAndTheNextConnectionTriesAgain() throws Exception {
        byte[] packet = TesterDevice.encode(TWO_MEASUREMENTS);
        serve(packet);
        // Closing the server right after serve leaves the settings pointing at a port where
        // nothing answers.
        device.close();
        int toasts = ShadowToast.shownToastCount();
        ActivityController<ReceivingActivity> receiving = openReceiving();
        onNetwork(new SettingsPreferences(main).getWiFiSSID());
        scan();
        network(NetworkInfo.State.CONNECTED);
        // The attempt after the delay fails and the no-connectivity toast is shown.
        toastShown(toasts, R.string.noConnectivityToDeviceString);

        network(NetworkInfo.State.DISCONNECTED);
        // Losing Wi-Fi sets the status text back to not connected.
        assertEquals(main.getString(R.string.notConnectedString),
                ((TextView) receiving.get().findViewById(R.id.tvWiFiStatusValue)).getText().toString());
        // A new server plus a fresh connected broadcast make the same receiving screen try again,
        // and this time it succeeds.
        serve(packet);
        onNetwork(new SettingsPreferences(main).getWiFiSSID());
        network(NetworkInfo.State.CONNECTED);
        listStarted(receiving);
        assertEquals(2, stored().size());
    }

    @Test
    public void transferCutOffIsToldAndTheNextOneIsWhole() throws Exception {
        List<String> earlier = new ArrayList<>(TWO_MEASUREMENTS);
        // The first name is swapped for another of equal length, so the field stays full but the
        // cut transfer's customer can be told apart.
        earlier.set(2, earlier.get(2).replace("Anna", "Otto"));
        byte[] cut = TesterDevice.encode(earlier);
        int toasts = ShadowToast.shownToastCount();
        // the measurements and their end signs arrive, the company data does not
        ActivityController<ReceivingActivity> receiving = receive(Arrays.copyOf(cut, cut.length - 100));
        toastShown(toasts, R.string.noConnectivityToDeviceString);

        device.close();
        serve(TesterDevice.encode(TWO_MEASUREMENTS));
        // A disconnect followed by a connect makes the screen receive again from the new server.
        network(NetworkInfo.State.DISCONNECTED);
        onNetwork(new SettingsPreferences(main).getWiFiSSID());
        network(NetworkInfo.State.CONNECTED);
        listStarted(receiving);
        assertEquals(2, stored().size());
        // Two rows and the original customer name show that what is stored comes from the whole
        // transfer.
        assertEquals(CUSTOMER, stored().get(1).customerName);
    }
}
