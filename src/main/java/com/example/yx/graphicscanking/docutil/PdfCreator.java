/*
 * Writes PDF files with iText. createImagePdf lays out a list of image files one per page on the
 * default A4 pages, and PdfBorderPageEvent paints each page's background and frame. createTextPdf
 * writes a single paragraph in the font built by createChineseFont. borderWidth is read both by
 * the image layout and by the page event, so changing it moves the image margin and the frame
 * together.
 */
package com.example.yx.graphicscanking.docutil;

import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PdfCreator {
    /**
     * Path of a MyPdf folder under external storage, computed once when the class loads; nothing
     * here creates the folder.
     */
    public final static String pdfDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "MyPdf";
    public static int borderWidth = 15;


    /**
     * Puts one image per page, centred. Any image that fails to load throws out of the method,
     * after the document and its file are closed.
     */
    public static void createImagePdf(String pdfPath, List<String> imagesFileList) throws DocumentException, IOException {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
        writer.setPageEvent(new PdfBorderPageEvent());

        document.open();
        try {
            for (int i = 0; i < imagesFileList.size(); i++) {
                document.newPage();
                String imagePath = imagesFileList.get(i);
                Image image = Image.getInstance(imagePath);
                // The fit box is A4 minus the border on each side, so 595 by 842 points becomes
                // 565 by 812. A 1000 by 1000 image therefore scales to 565 by 565 and is placed at
                // x = 15, y = 138.5, which centres it.
                image.scaleToFit(PageSize.A4.getWidth() - 2 * borderWidth, PageSize.A4.getHeight() - 2 * borderWidth);
                float imageX = (PageSize.A4.getWidth() - image.getScaledWidth()) / 2;
                float imageY = (PageSize.A4.getHeight() - image.getScaledHeight()) / 2;
                image.setAbsolutePosition(imageX, imageY);
                document.add(image);
            }
        } finally {
            document.close();
        }
    }


    /**
     * 创建带文字的pdf
     */
    public static void createTextPdf(String text, String outputPath) {
        Document document = new Document();
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(outputPath);
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            document.setPageCount(1);

            document.add(new Paragraph(text, createChineseFont()));

            document.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化中文字体
     */
    public static Font createChineseFont() {
        //STSong-Light：字体名称
        //UniGB-UCS2-H:编码
        BaseFont baseFont = null;
        try {
            // Uses the named CJK font with the given encoding at size 19, regular style.
            baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);

            return new Font(baseFont, 19, Font.NORMAL);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
