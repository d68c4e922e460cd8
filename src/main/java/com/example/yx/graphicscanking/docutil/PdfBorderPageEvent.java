/*
 * An iText page hook that runs as each page ends. It first paints a white rectangle the full size
 * of the page beneath the page content, then draws a white box border PdfCreator.borderWidth wide
 * on the layer above that content. The background fills whatever the content leaves uncovered, and
 * the frame sits over the page edges.
 */
package com.example.yx.graphicscanking.docutil;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfBorderPageEvent extends PdfPageEventHelper {

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte underContent = writer.getDirectContentUnder();
        Rectangle page = document.getPageSize();
        underContent.setColorFill(BaseColor.WHITE);
        underContent.rectangle(page.getLeft(), page.getBottom(), page.getWidth(), page.getHeight());
        underContent.fill();

        PdfContentByte overContent = writer.getDirectContent();
        Rectangle frame = document.getPageSize();
        frame.setBorder(Rectangle.BOX);
        frame.setBorderWidth(PdfCreator.borderWidth);
        frame.setBorderColor(BaseColor.WHITE);
        frame.setUseVariableBorders(true);
        overContent.rectangle(frame);
    }
}
