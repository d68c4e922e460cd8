// Stand-in for the Baidu OCR SDK error: a failure of the local tesseract recognition.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
