package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rothenberger.rodatamobile.R;

import java.net.ServerSocket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher activity, as the host does. Run it alone to start the
 * app: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Points the internet check at a port on this machine that nothing listens on.
     */
    static void offline() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("internetCheckPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /**
     * Launches the manifest's launcher activity and lets its background tasks report back.
     */
    static MainActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idleUntil(() -> shadowOf((View) activity.findViewById(R.id.btnWiFi)).getOnClickListener() != null);
        return activity;
    }

    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void firstStartOfflineBindsButtonsAndOffersBundledPrivacyText() throws Exception {
        offline();
        MainActivity activity = launch();

        for (int id : new int[]{R.id.btnWiFi, R.id.btnMeasurements, R.id.imgBtnSettings, R.id.imgBtnInfos}) {
            View button = activity.findViewById(id);
            assertNotNull(shadowOf(button).getOnClickListener());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) shadowOf(dialog).getView();
        String shown = shadowOf(webView).getLastLoadData().data;
        assertTrue(shown, shown.contains("<h1>Privacy policy</h1>"));
        assertTrue(shown, shown.contains("RoData Mobile stores"));
        assertTrue(shown, shown.contains("<li>Measurements and company data stay in the app.</li>"));
    }
}
