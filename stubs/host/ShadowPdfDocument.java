/*
 * Stand-in for the host's android.graphics.pdf.PdfDocument, whose native part Robolectric lacks: a
 * Robolectric shadow, loaded through robolectric.properties, that gives each page a canvas on a
 * bitmap of the page's size and writes the finished pages into a real PDF (with PDFBox): each page
 * is its drawing as an image, with the text drawn on it as an invisible text layer.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Matrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two parallel lists, one bitmap and one list of drawn text per started page, which writeTo
 * walks by the same index.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> pages = new ArrayList<>();
    private final List<List<Object[]>> texts = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        final List<Object[]> pageTexts = new ArrayList<>();
        Canvas canvas = new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                super.drawText(text, x, y, paint);
                pageTexts.add(new Object[]{text, x, y, paint.getTextSize()});
            }
        };
        pages.add(bitmap);
        texts.add(pageTexts);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Unlike Android, which throws IllegalStateException for a page that is not the current one,
     * this stub ignores the call; the page was already recorded in startPage.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 0; i < pages.size(); i++) {
                Bitmap bitmap = pages.get(i);
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
                    content.beginText();
                    content.setRenderingMode(RenderingMode.NEITHER);
                    for (Object[] text : texts.get(i)) {
                        content.setFont(font, Math.max(1f, (Float) text[3]));
                        content.setTextMatrix(Matrix.getTranslateInstance((Float) text[1], height - (Float) text[2]));
                        content.showText(((String) text[0]).replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
                    }
                    content.endText();
                }
            }
            document.save(out);
        }
    }

    /**
     * Does nothing in this stub, unlike Android, where later calls on a closed document throw
     * IllegalStateException.
     */
    @Implementation
    protected void close() {
    }
}
