/*
 * Covers the privacy policy, imprint and information dialogs against a local DocumentServer whose
 * pages and modification times each test sets. Helpers read the HTML last loaded into a dialog's
 * WebView, wait for a showing dialog whose HTML holds given text, press dialog buttons and open
 * entries of the info menu. The tests check what is shown online and offline and which copy is
 * preferred. They also check when a changed policy is offered again, which acceptance records and
 * saved files result, and the fallback from the display language to English and then to the
 * bundled copy.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rothenberger.rodatamobile.R;

import helper.SettingsPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy policy, imprint, information and privacy documentation, with the document server on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndImprintTest {
    /**
     * Modification times in milliseconds, with T2 exactly one day (86400000 ms) after T1, so a
     * page served with T2 is newer than one served with T1.
     */
    private static final long T1 = 1700000000000L, T2 = T1 + 86400000L;

    private static String shownText(AlertDialog dialog) {
        // The dialog's content view is a WebView. Its shadow returns the data of the last
        // loadDataWithBaseURL call, which is the HTML as shown.
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Waits for a dialog whose page holds the text.
     */
    private static AlertDialog dialogShowing(String text) throws InterruptedException {
        // Polls until the latest dialog is showing, holds a WebView and contains the text, which
        // allows for the page arriving after the dialog opens.
        AppRun.idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shadowOf(dialog).getView() instanceof WebView
                    && shownText(dialog).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the button handler, and whatever it posts, run before the
        // caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void info(MainActivity main, int entry) {
        main.findViewById(R.id.imgBtnInfos).performClick();
        // The info button opens a menu dialog, and the entry is looked up by ID inside that
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DocumentServer policy(DocumentServer docs, String version, long lastModified) {
        // The global page is a template. As the first test's expected text shows, %appname%
        // becomes the app name and %items% becomes the item from the second page. Both pages are
        // served with the same modification time.
        return docs.page("privacy_global_en.html", "<h1>Policy " + version + "</h1>%appname%%items%", lastModified)
                .page("privacy_en.html", "<li>Item " + version + "</li>", lastModified);
    }

    @Test
    public void firstStartOnlineShowsTheServerTextAndAcceptRecordsIt() throws Exception {
        try (DocumentServer docs = policy(new DocumentServer(), "v1", T1)) {
            MainActivity main = AppRun.launch();
            AlertDialog dialog = dialogShowing("Policy v1");
            assertEquals("<h1>Policy v1</h1>RoData Mobile<li>Item v1</li>", shownText(dialog));
            press(dialog, DialogInterface.BUTTON_POSITIVE);

            SettingsPreferences prefs = new SettingsPreferences(main);
            File saved = new File(prefs.getPrivacyFilePath());
            assertEquals("RoDATA_App", saved.getParentFile().getName());
            // Accepting saves the shown HTML byte for byte in the app folder and records one
            // acceptance in the database. After that the measurement button opens the list.
            assertEquals(shownText(dialog), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            assertEquals(1, main.getPrivacyDateFromDB().size());
            main.findViewById(R.id.btnMeasurements).performClick();
            AppRun.follow(main, MeasurementListActivity.class);
        }
    }

    @Test
    public void declineKeepsTheButtonsLockedAndOffersThePolicyAgain() throws Exception {
        AppRun.offline();
        MainActivity main = AppRun.launch();
        AlertDialog first = dialogShowing("Privacy policy");
        press(first, DialogInterface.BUTTON_NEGATIVE);
        main.findViewById(R.id.btnWiFi).performClick();
        main.findViewById(R.id.imgBtnSettings).performClick();
        assertEquals(0, main.getPrivacyDateFromDB().size());
        // With the policy declined, the Wi-Fi and settings buttons must start no activity with a
        // component.
        for (android.content.Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
            assertEquals(null, started.getComponent());
        // The policy is offered again in a new dialog rather than the one that was declined.
        assertNotSame(first, dialogShowing("Privacy policy"));
    }

    @Test
    public void newerTextIsOfferedAndClearsTheAcceptanceOlderShowsTheStoredCopy() throws Exception {
        try (DocumentServer docs = policy(new DocumentServer(), "v1", T1)) {
            AppRun.launch();
            press(dialogShowing("Policy v1"), DialogInterface.BUTTON_POSITIVE);

            // offline, the stored copy is preferred to the bundled one
            AppRun.offline();
            MainActivity main = AppRun.launch();
            info(main, R.id.tvPrivacy);
            // The privacy entry shows the stored copy with the template already filled in.
            assertEquals("<h1>Policy v1</h1>RoData Mobile<li>Item v1</li>", shownText(dialogShowing("Policy")));

            // a changed text that is not newer: nothing at the start, the stored copy on request
            docs.online();
            // Same modification time as before: the text differs but does not count as newer.
            policy(docs, "v2", T1);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            main = AppRun.launch();
            // The latest dialog is unchanged after the launch, so no policy was offered at start.
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
            info(main, R.id.tvPrivacy);
            assertTrue(shownText(dialogShowing("Policy")).contains("Policy v1"));

            // a newer text is offered at the start and the earlier acceptance no longer counts
            policy(docs, "v2", T2);
            // T2 is one day later, so this launch offers the new text. The earlier acceptance is
            // cleared before the text is accepted again.
            main = AppRun.launch();
            AlertDialog offered = dialogShowing("Policy v2");
            assertFalse(new SettingsPreferences(main).isPrivacyOnceAccepted());
            press(offered, DialogInterface.BUTTON_POSITIVE);

            // the privacy documentation lists both acceptances, the newest first
            info(main, R.id.tvDocu);
            // The documentation dialog lists one row per acceptance, two here.
            ListView acceptances = ShadowAlertDialog.getLatestAlertDialog().getListView();
            assertEquals(2, acceptances.getAdapter().getCount());
            // Rows name the document date in dd.MM.yyyy in the default locale, so the first row
            // must belong to the T2 text.
            String dateOfT2 = new java.text.SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new java.util.Date(T2));
            assertTrue(String.valueOf(acceptances.getAdapter().getItem(0)), String.valueOf(acceptances.getAdapter().getItem(0)).startsWith("Document from " + dateOfT2 + " accepted at "));
        }
    }

    @Test
    public void missingPageFallsBackToEnglishThenToTheBundledCopy() throws Exception {
        Locale system = Locale.getDefault();
        // The server only holds English pages, so under an Italian default the first launch must
        // fall back to the English server text.
        Locale.setDefault(Locale.ITALIAN);
        try (DocumentServer docs = policy(new DocumentServer(), "v1", T1)) {
            AppRun.launch();
            assertEquals("<h1>Policy v1</h1>RoData Mobile<li>Item v1</li>", shownText(dialogShowing("Policy v1")));

            // the second start shows the display language, English here
            docs.clear();
            // With the server pages removed and the first policy left unanswered, the measurement
            // button brings up the bundled copy.
            MainActivity main = AppRun.launch();
            main.findViewById(R.id.btnMeasurements).performClick();
            assertTrue(shownText(dialogShowing("RoData Mobile stores")).contains("<li>Measurements and company data stay in the app.</li>"));
        } finally {
            // Restoring the default locale keeps the Italian setting out of later tests in the
            // same process.
            Locale.setDefault(system);
        }
    }

    @Test
    public void imprintOnlineIsSavedOnOkAndReadOffline() throws Exception {
        try (DocumentServer docs = new DocumentServer().page("imprint_en.html", "<h1>Server imprint</h1>", T1)) {
            MainActivity main = AppRun.launch();
            info(main, R.id.tvImprint);
            // The neutral button saves the imprint, and the file lands in the app folder.
            press(dialogShowing("Server imprint"), DialogInterface.BUTTON_NEUTRAL);
            File saved = new File(new SettingsPreferences(main).getImprintFilePath());
            assertEquals("RoDATA_App", saved.getParentFile().getName());

            AppRun.offline();
            main = AppRun.launch();
            info(main, R.id.tvImprint);
            // Offline, the saved server copy is shown rather than a bundled one.
            assertEquals("<h1>Server imprint</h1>", shownText(dialogShowing("Server imprint")));
        }
    }

    @Test
    public void noContentIsNeverSaved() throws Exception {
        AppRun.offline();
        MainActivity main = AppRun.launch();
        SettingsPreferences prefs = new SettingsPreferences(main);
        // a language without a bundled imprint
        prefs.setLanguage("fr");
        info(main, R.id.tvImprint);
        // Saving the placeholder page must leave the imprint path empty, so no file is recorded.
        press(dialogShowing("No content available"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", prefs.getImprintFilePath());
    }

    @Test
    public void informationShowsNameVersionAndLicenceLinks() throws Exception {
        AppRun.offline();
        MainActivity main = AppRun.launch();
        info(main, R.id.tvInformation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title joins the app name and version. The licence text uses LinkMovementMethod so
        // the links in it can be tapped.
        assertEquals("RoData Mobile Version 1.0", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        TextView licence = dialog.findViewById(R.id.tvLicense1);
        assertTrue(licence.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(licence.getText().toString().contains("Apache License 2.0"));
    }
}
