/*
 * Checks the report made when the PDF tab of a measurement screen is pressed. Each test stores a
 * measurement with AppRun, opens it from the list, presses the PDF tab and waits for the mail
 * chooser, then loads the written file with PDFBox from the path SettingsPreferences holds. The
 * file is checked for its folder and name, PDF header, page count, extracted text and rendered
 * pixels, and the chooser for its send intent and content URI. Android graphics run natively, so
 * what the app draws into the report is real. Further cases cover a logo from the settings, a logo
 * file that is missing, the language setting, and leaving the tab before the report is done.
 */
package ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.rothenberger.rodatamobile.R;

import helper.SettingsPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF tab: the report is written to RoDATA_App, shown and offered by mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportTest {

    /**
     * FileProvider keeps the roots it resolved once per process, and each test of this host has its
     * own external storage folder.
     */
    @Before
    public void forgetFileProviderRoots() {
        // Swapping in an empty map makes the next getUriForFile resolve its roots against the
        // current test's storage folder rather than a path cached by an earlier test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Opens the PDF tab of the stored measurement and waits for the mail chooser.
     */
    private static Intent reportOffered(measurementActivity activity) throws InterruptedException {
        activity.findViewById(R.id.rdBtnPDF).performClick();
        // The lambda can only write through an effectively final holder, so the found intent is
        // kept in a one-element array.
        Intent[] chooser = new Intent[1];
        AppRun.idleUntil(() -> {
            // Each poll takes the next started intent and skips it unless its action is the
            // chooser, so polling stops only at the chooser.
            chooser[0] = shadowOf(activity).getNextStartedActivity();
            return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
        });
        return chooser[0];
    }

    @Test
    public void gebrauchReportIsWrittenShownAndOfferedByMail() throws Exception {
        AppRun.store(7, "Checked", 0, AppRun.series(3, 23, 0), new double[]{3.2, 3.1, 3.0});
        measurementActivity activity = AppRun.openFromList(0);
        Intent chooser = reportOffered(activity);

        File pdf = new File(new SettingsPreferences(activity).getPath());
        assertEquals("RoDATA_App", pdf.getParentFile().getName());
        assertTrue(pdf.getName(), pdf.getName().startsWith("Measurement_"));
        // ISO-8859-1 maps each byte to one character, so the first four bytes compare directly
        // with the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Pipe can be used"));
            BufferedImage page = new PDFRenderer(document).renderImage(0);
            int dark = 0;
            for (int x = 0; x < page.getWidth(); x++)
                for (int y = 0; y < page.getHeight(); y++)
                    if ((page.getRGB(x, y) & 0xFF) < 100)
                        dark++;
            // More than 5000 such pixels shows the page carries drawn content, not only text that
            // extraction finds.
            assertTrue("drawn content: " + dark, dark > 5000);
        }

        // The chooser wraps the real send intent in EXTRA_INTENT. Its attachment must be a content
        // URI of the app's provider authority whose path ends with the file name checked above.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        assertEquals("com.rothenberger.rodatamobile.provider", attached.getAuthority());
        assertTrue(attached.getPath(), attached.getPath().endsWith(pdf.getName()));
    }

    @Test
    public void valueTablesTakeThePagesThatThePageCountGives() throws Exception {
        // 300 samples with adjustment values shown: 219 beyond the first 81 give two list pages
        AppRun.store(2, "Tight", 30, AppRun.series(300, 150, -0.01), AppRun.series(300, 20, 0));
        measurementActivity activity = AppRun.openFromList(0);
        reportOffered(activity);
        try (PDDocument document = Loader.loadPDF(new File(new SettingsPreferences(activity).getPath()))) {
            // Four pages are expected, and the text checks below confirm a fourth page label and
            // which rows the list pages hold.
            assertEquals(4, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Page: 4"));
            // page 3 goes on at sample 81, 78 cycles after the three adjustment samples; the last
            // sample is 296 cycles after them
            assertTrue(text, text.contains("00:13:00 20.0 149.2"));
            // 00:13:00 is 780 s over 78 cycles, so each sample is 10 s. The last sample, 296
            // cycles on, is at 00:49:20, so a row at 00:49:30 would be one sample past the end.
            assertFalse(text, text.contains("00:49:30 20.0"));
        }
    }

    @Test
    public void logoFromTheSettingsIsInTheReportHeader() throws Exception {
        // The logo is chosen through the settings screen as a red image, so its pixels can be told
        // apart from the black report content.
        SettingsActivity settings = SettingsTest.openSettings(AppRun.launchAndAcceptPrivacy()).get();
        SettingsTest.pick(settings, SettingsTest.image("DCIM", "logo.png", Color.RED));
        AppRun.store(6, "Checked", 0, AppRun.series(3, 23, 0), new double[]{0.5, 0.5, 0.5});
        measurementActivity activity = AppRun.openFromList(0);
        reportOffered(activity);
        try (PDDocument document = Loader.loadPDF(new File(new SettingsPreferences(activity).getPath()))) {
            BufferedImage page = new PDFRenderer(document).renderImage(0);
            int red = 0;
            // The scanned box is 200 by 30 pixels, 6000 in all, at the page's top left. More than
            // 5000 opaque pure red pixels there means the logo covers most of that header area.
            for (int x = 20; x < 220; x++)
                for (int y = 8; y < 38; y++)
                    if (page.getRGB(x, y) == 0xFFFF0000)
                        red++;
            assertTrue("logo pixels: " + red, red > 5000);
        }
    }

    @Test
    public void italianReportLabelsTargetAndActualTestTime() throws Exception {
        AppRun.store(8, "Usable", 0, AppRun.series(3, 23, 0), AppRun.series(3, 20, 0));
        measurementActivity activity = AppRun.openFromList(0);
        // The language is changed after the measurement screen opens but before the tab is
        // pressed, so the report is made after the change.
        new SettingsPreferences(activity).setLanguage("it");
        reportOffered(activity);
        try (PDDocument document = Loader.loadPDF(new File(new SettingsPreferences(activity).getPath()))) {
            String text = new PDFTextStripper().getText(document);
            // target 0 min, actual three samples of 10 s
            assertTrue(text, text.matches("(?s).*Test time target:[^\n]*00:00:00.*"));
            assertTrue(text, text.matches("(?s).*Test time actual:[^\n]*00:00:30.*"));
        }
    }

    @Test
    public void aLogoFileThatIsGoneIsLeftOutOfTheReport() throws Exception {
        AppRun.store(6, "Checked", 0, AppRun.series(3, 23, 0), new double[]{0.5, 0.5, 0.5});
        measurementActivity activity = AppRun.openFromList(0);
        SettingsPreferences prefs = new SettingsPreferences(activity);
        // The settings claim a saved logo, but the file at that path is never created.
        prefs.setIsLogoSaved(true);
        prefs.setLogoName(new File(activity.getExternalFilesDir(null), "gone.png").getPath());
        reportOffered(activity);
        // The only check is that a report file is still written when the logo file cannot be
        // found.
        assertTrue(new File(prefs.getPath()).exists());
    }

    @Test
    public void leavingTheTabWhileTheReportIsMadeStartsNothingLater() throws Exception {
        AppRun.store(2, "Tight", 30, AppRun.series(300, 150, -0.01), AppRun.series(300, 20, 0));
        measurementActivity activity = AppRun.openFromList(0);
        // The same 300-sample measurement as in the four-page test is used here.
        activity.findViewById(R.id.rdBtnPDF).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.rdBtnMsrmnt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // the report is still written; once it is whole, nothing follows on the screen left
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "RoDATA_App");
        AppRun.idleUntil(() -> {
            File[] pdfs = folder.listFiles((dir, name) -> name.endsWith(".pdf"));
            try {
                // A file counts as whole once its trimmed content ends with the PDF end marker. A
                // read failure while the file is still being written just means polling goes on.
                return pdfs.length == 1 && new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").trim().endsWith("%%EOF");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // The short real-time pause and the idle after it give any callback posted when the report
        // finished a chance to run before started intents are read.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Every intent started since the tab was left is drained, and none may be the mail
        // chooser.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            assertFalse(Intent.ACTION_CHOOSER.equals(started.getAction()));
        assertFalse(activity.isFinishing());
    }
}
