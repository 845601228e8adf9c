/*
 * Starts the app offline through the manifest's launcher and checks the first start: all four main
 * buttons have click listeners, write access to external storage is requested, the RoDATA_App
 * folder exists, and the privacy dialog shows the policy HTML.
 */
package ui;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rothenberger.rodatamobile.R;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher activity, as the host does. Run it alone to start the
 * app: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOfflineBindsButtonsAndOffersBundledPrivacyText() throws Exception {
        // Cut off from the network before launch, the app must still show the policy text, as the
        // checks below require.
        AppRun.offline();
        MainActivity activity = AppRun.launch();

        for (int id : new int[]{R.id.btnWiFi, R.id.btnMeasurements, R.id.imgBtnSettings, R.id.imgBtnInfos}) {
            View button = activity.findViewById(id);
            assertNotNull(shadowOf(button).getOnClickListener());
        }
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "RoDATA_App").isDirectory());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view is a WebView, so the policy arrives as HTML data and not as a
        // loaded URL.
        WebView webView = (WebView) shadowOf(dialog).getView();
        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // Passing shown as the message prints the whole HTML when a check fails.
        assertTrue(shown, shown.contains("<h1>Privacy policy</h1>"));
        assertTrue(shown, shown.contains("RoData Mobile stores"));
        assertTrue(shown, shown.contains("<li>Measurements and company data stay in the app.</li>"));
    }
}
