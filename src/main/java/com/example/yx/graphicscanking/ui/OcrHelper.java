package com.example.yx.graphicscanking.ui;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

public class OcrHelper {

    /**
     * Results come through the listener, not a return value. Success and failure both reach
     * onOcrResult, carrying either the JSON result or the error message, so callers must tell them
     * apart by content. path is passed back so each reply can be matched to its image.
     */
    protected static void recognizeText(Context context, final String path, final ResultCallback callback) {
        GeneralBasicParams param = new GeneralBasicParams();
        // Asks the service to detect the image's orientation before recognizing text.
        param.setDetectDirection(true);
        param.setImageFile(new File(path));
        OCR.getInstance(context).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                this.handleResult(result);
            }

            private void handleResult(GeneralResult result) {
                callback.onOcrResult(result.getJsonRes(), path);
            }

            @Override
            public void onError(OCRError error) {
                callback.onOcrResult(error.getMessage(), path);
            }
        });
    }

    protected interface ResultCallback {
        void onOcrResult(String result, String path);
    }
}
