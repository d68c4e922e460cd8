/*
 * Sends one image file to the Baidu OCR bank-card recognizer and reports the outcome through a
 * callback. On success the callback gets three lines: card number, card type and issuing bank. On
 * failure it gets the error's message. Both paths also pass back the original file path, so the
 * caller can match the text to its image.
 */
package com.example.yx.graphicscanking.bankcard;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

public class BankCardRecognizer {

    protected interface RecognizeCallback {
        void onRecognized(String result, String filePath);
    }

    protected static void recognizeBankCardImage(Context context, final String filePath, final RecognizeCallback callback) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));

        OCR.getInstance(context).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                // The card type is shown by its enum constant name.
                String message = String.format("卡号：%s\n类型：%s\n发卡行：%s",
                        result.getBankCardNumber(),
                        result.getBankCardType().name(),
                        result.getBankName());
                callback.onRecognized(message, filePath);
            }

            @Override
            public void onError(OCRError error) {
                callback.onRecognized(error.getMessage(), filePath);
            }
        });
    }
}
