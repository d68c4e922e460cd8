// Stand-in for the Baidu OCR SDK listener: the local tesseract stand-in reports each result or error here.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
