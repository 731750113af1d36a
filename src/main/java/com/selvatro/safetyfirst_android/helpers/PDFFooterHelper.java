/*
 * Stamps an iText page footer with a logo, a footer line and the page number. iText calls
 * onOpenDocument once when the document opens: it converts a drawable into an iText Image, scales
 * it to fit 30 by 30 points and places it 30 points below the bottom margin line. On every
 * finished page, onEndPage draws that image and writes the footer and page number. The context
 * must still be valid when the document is opened.
 */
package com.selvatro.safetyfirst_android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.selvatro.safetyfirst_android.R;

import java.io.ByteArrayOutputStream;

public class PDFFooterHelper extends PdfPageEventHelper {
    private String headerTitle, headerReporter, footer;
    private Context context;

    public PDFFooterHelper(Context ctx, String title, String reporter, String footer)
    {
        headerTitle = title;
        headerReporter = reporter;
        this.footer = footer;
        this.context = ctx;
    }

    /**
     * This is built in onOpenDocument and stays null until then, or for good if building it
     * failed.
     */
    private Image imageHeader;

    @Override
    public void onOpenDocument(PdfWriter writer, Document document)
    {
        super.onOpenDocument(writer, document);

        try {
            // The drawable must be a BitmapDrawable. Otherwise the cast throws, the catch below
            // prints the error, and imageHeader stays null.
            Drawable drawable = context.getResources().getDrawable(R.drawable.i95_gradient);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
            byte[] byteArray = stream.toByteArray();

            imageHeader = Image.getInstance(byteArray);
            imageHeader.scaleToFit(30, 30);
            imageHeader.setAlignment(Image.ALIGN_CENTER);
            // setAbsolutePosition sets the lower-left corner of the image. Here x is the middle of
            // the content area and y is 30 points below document.bottom().
            imageHeader.setAbsolutePosition((document.right() - document.left())/2 + document.leftMargin(), document.bottom() - 30);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the image built in onOpenDocument, or null if it was never built.
     */
    public Image getRclLogo(){
        return imageHeader;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte directContent = writer.getDirectContent();

        FontSelector fsTitle = new FontSelector();
        FontSelector  fsReporter = new FontSelector();
        FontSelector  fsFooter = new FontSelector();

        fsTitle.addFont(FontFactory.getFont(FontFactory.defaultEncoding, 20, BaseColor.DARK_GRAY));
        Phrase headerTitle = fsTitle.process(this.headerTitle);

        fsReporter.addFont(FontFactory.getFont(FontFactory.defaultEncoding, 14, BaseColor.DARK_GRAY));
        Phrase headerReporter = fsReporter.process(this.headerReporter);

        fsFooter.addFont(FontFactory.getFont(FontFactory.defaultEncoding, 12, BaseColor.DARK_GRAY));
        Phrase footer = fsFooter.process(this.footer);

        try {
            // The same Image is added on every page, so each page shows the logo at the same
            // absolute position.
            writer.getDirectContent().addImage(imageHeader);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // x is half the content width plus the left margin, the logo's x, e.g. 297.5 on A4 with
        // 36pt margins.
        ColumnText.showTextAligned(directContent, Element.ALIGN_CENTER, footer, (document.right() - document.left())/2 + document.leftMargin(), document.bottom() - 20, 0);
        // The page number is right-aligned so that it ends 20 points left of the right margin, on
        // the same line as the footer.
        ColumnText.showTextAligned(directContent, Element.ALIGN_RIGHT, new Phrase(String.valueOf(writer.getPageNumber())), document.right() - 20, document.bottom() - 20, 0);
    }

}
