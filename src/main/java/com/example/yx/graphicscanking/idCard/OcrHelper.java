/*
 * Sends an image file to the Baidu OCR SDK's general basic recognizer with direction detection on,
 * and reports back through OcrCallback together with the image path.
 */
package com.example.yx.graphicscanking.idCard;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

public class OcrHelper {


    protected static void recognizeImage(Context context, final String imagePath, final OcrCallback callback) {
        GeneralBasicParams param = new GeneralBasicParams();
        param.setDetectDirection(true);
        param.setImageFile(new File(imagePath));
        OCR.getInstance(context).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                handleResult(result);
            }

            public void handleResult(GeneralResult result) {
                callback.onOcrResult(result.getJsonRes(), imagePath);
            }

            @Override
            public void onError(OCRError error) {
                // Errors come through the same callback as the error message, so the receiver gets
                // either raw result JSON or message text in the same string parameter.
                callback.onOcrResult(error.getMessage(), imagePath);
            }
        });
    }

    protected interface OcrCallback {
        void onOcrResult(String result, String imagePath);
    }
}
