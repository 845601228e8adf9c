package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rothenberger.rodatamobile.R;

import db.MsrmntDBDataSource;
import priretor.Measurement;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: from the launcher activity, through the screens it opens.
 */
final class AppRun {
    private static int stored;

    private AppRun() {
    }

    /**
     * Points the internet check at a port on this machine that nothing listens on.
     */
    static void offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("internetCheckPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /**
     * Launches the manifest's launcher activity and lets its internet check report back.
     */
    static MainActivity launch() throws Exception {
        // each launch is a new process: the static flags of the start screen begin anew
        MainActivity.setMainactivityStartetBefore(false);
        MainActivity.MainActivityNeuGestartet = true;
        MainActivity.New_Privacy_Version = false;
        MainActivity.setSavePrivacy(false);
        MainActivity.setSaveImprint(false);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idleUntil(() -> shadowOf((View) activity.findViewById(R.id.btnWiFi)).getOnClickListener() != null);
        return activity;
    }

    /**
     * Starts the app offline and accepts the privacy policy that the first start offers.
     */
    static MainActivity launchAndAcceptPrivacy() throws Exception {
        offline();
        MainActivity main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean())
                return;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("timed out");
    }

    /**
     * Starts the app's activity that the given one asked for next, past requests to the system
     * such as the permission dialog.
     */
    static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> expected) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup();
    }

    /**
     * Stores a measurement as the receiver would: pressures in mbar, temperatures in °C, one sample
     * every 10 s, the first adjustSeconds of them adjustment time.
     */
    static int store(int modeId, String comment, int adjustSeconds, double[] pressures, double[] temperatures) {
        Measurement m = new Measurement();
        m.measurementModeID = (byte) modeId;
        m.comment = comment;
        m.timeCycle = 10;
        m.anpasszeitIST = adjustSeconds;
        m.testTimeIST = 10 * pressures.length - adjustSeconds;
        m.pressureUnit = "mbar";
        m.temperatureUnit = "\u00baC";
        m.customerName = "Customer " + modeId;
        m.customerCity = "Town " + modeId;
        m.testerName = "Tester";
        m.serialNumber = "SN000001";
        m.startTimeMeasuremnt = String.format("2020-01-%02d 10:00:00", ++stored);
        m.pressureValues = new byte[pressures.length * 2];
        for (int i = 0; i < pressures.length; i++) {
            int tenths = (int) Math.round(pressures[i] * 10);
            m.pressureValues[2 * i] = (byte) (tenths >> 8);
            m.pressureValues[2 * i + 1] = (byte) tenths;
        }
        m.temperatureValues = new byte[temperatures.length * 2];
        for (int i = 0; i < temperatures.length; i++) {
            int tenths = (int) Math.round(Math.abs(temperatures[i]) * 10);
            m.temperatureValues[2 * i] = (byte) ((tenths >> 8) | (temperatures[i] < 0 ? 0x80 : 0));
            m.temperatureValues[2 * i + 1] = (byte) tenths;
        }
        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        int id = dataSource.addMeasurementGetID(m);
        dataSource.close();
        return id;
    }

    /**
     * Opens the measurement list from the start screen.
     */
    static MeasurementListActivity openList() throws Exception {
        MainActivity main = launchAndAcceptPrivacy();
        main.findViewById(R.id.btnMeasurements).performClick();
        MeasurementListActivity list = follow(main, MeasurementListActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * From the start screen, opens the measurement list and taps the row at the given position.
     */
    static measurementActivity openFromList(int position) throws Exception {
        MeasurementListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.measurementList);
        idleUntil(() -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        measurementActivity activity = follow(list, measurementActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static double[] series(int count, double start, double step) {
        double[] values = new double[count];
        for (int i = 0; i < count; i++)
            values[i] = start + i * step;
        return values;
    }
}
