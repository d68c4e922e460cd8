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
        PdfContentByte cb = writer.getDirectContentUnder();
        Rectangle rectangle = document.getPageSize();
        cb.setColorFill(BaseColor.WHITE);
        cb.rectangle(rectangle.getLeft(), rectangle.getBottom(), rectangle.getWidth(), rectangle.getHeight());
        cb.fill();

        // Draws a white frame PdfCreator.borderWidth wide over the content, framing the page edge.
        PdfContentByte cb1 = writer.getDirectContent();
        Rectangle rectangle1 = document.getPageSize();
        rectangle1.setBorder(Rectangle.BOX);
        rectangle1.setBorderWidth(PdfCreator.borderWidth);
        rectangle1.setBorderColor(BaseColor.WHITE);
        rectangle1.setUseVariableBorders(true);
        cb1.rectangle(rectangle1);
    }
}
