// Stand-in for the Baidu OCR SDK entry point: recognizes text with the local tesseract
// (system property "ocr.tesseract" names the binary, default "tesseract") instead of the cloud service.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.BankCardResult.BankCardType;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {
    private static final String CJK = "[\\p{IsHan}\\u3000-\\u303F\\uFF00-\\uFFEF]";
    private static final Pattern CJK_SPACE = Pattern.compile("(?<=" + CJK + ") +(?=" + CJK + ")");
    private static final Pattern DIGIT_RUN = Pattern.compile("\\d(?:[ -]?\\d)*");

    private static OCR instance;

    private OCR() {
    }

    /**
     * Context is ignored and no access token is set up first in this stub, unlike the Baidu SDK,
     * which needs initAccessToken before it recognises anything.
     */
    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            GeneralResult result;
            try {
                result = new GeneralResult(wordsJson(lines(runTesseract(params.getImageFile()))));
            } catch (OCRError e) {
                listener.onError(e);
                return;
            }
            listener.onResult(result);
        }).start();
    }

    public void recognizeBankCard(final BankCardParams params, final OnResultListener<BankCardResult> listener) {
        new Thread(() -> {
            BankCardResult result;
            try {
                result = parseBankCard(runTesseract(params.getImageFile()));
            } catch (OCRError e) {
                listener.onError(e);
                return;
            }
            listener.onResult(result);
        }).start();
    }

    static String runTesseract(File file) throws OCRError {
        if (file == null || !file.isFile()) {
            throw new OCRError("图片文件不存在 / image file not found: " + file);
        }
        String binary = System.getProperty("ocr.tesseract", "tesseract");
        try {
            Process process = new ProcessBuilder(binary, file.getPath(), "stdout", "-l", "chi_sim+eng").start();
            String out = read(process.getInputStream());
            String err = read(process.getErrorStream());
            int code = process.waitFor();
            if (code != 0) {
                throw new OCRError("无法识别图片 / tesseract could not read the image (exit " + code + "): " + err.trim());
            }
            return out;
        } catch (IOException e) {
            throw new OCRError("无法运行 tesseract，请确认已安装 / cannot run tesseract, is it installed? " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OCRError("识别被中断 / recognition interrupted");
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Non-blank lines, trimmed, with the spaces tesseract puts between CJK characters removed. */
    static List<String> lines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\\R")) {
            line = CJK_SPACE.matcher(line.trim()).replaceAll("");
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    static String wordsJson(List<String> lines) throws OCRError {
        JSONArray words = new JSONArray();
        try {
            for (String line : lines) {
                words.put(new JSONObject().put("words", line));
            }
            return new JSONObject().put("words_result", words).put("words_result_num", lines.size()).toString();
        } catch (JSONException e) {
            throw new OCRError("结果生成失败 / cannot build the result: " + e.getMessage());
        }
    }

    /**
     * Fields come from text matching here rather than from the Baidu service's card recognition:
     * the longest run of 16 to 19 digits (spaces and hyphens dropped), the first line containing
     * 银行 as bank name, and Credit or Debit only from keywords, else Unknown; with no such number,
     * OCRError is raised.
     */
    static BankCardResult parseBankCard(String text) throws OCRError {
        List<String> lines = lines(text);
        String clean = String.join("\n", lines);
        String number = "";
        Matcher matcher = DIGIT_RUN.matcher(clean);
        while (matcher.find()) {
            String digits = matcher.group().replaceAll("[ -]", "");
            if (digits.length() >= 16 && digits.length() <= 19 && digits.length() > number.length()) {
                number = digits;
            }
        }
        if (number.isEmpty()) {
            throw new OCRError("未识别到银行卡号（16–19 位数字）/ no 16-19 digit card number found");
        }
        String bankName = "";
        for (String line : lines) {
            if (line.contains("银行")) {
                bankName = line;
                break;
            }
        }
        String upper = clean.toUpperCase(Locale.ROOT);
        BankCardType type = BankCardType.Unknown;
        if (clean.contains("信用卡") || clean.contains("贷记卡") || upper.contains("CREDIT")) {
            type = BankCardType.Credit;
        } else if (clean.contains("借记卡") || clean.contains("储蓄卡") || upper.contains("DEBIT")) {
            type = BankCardType.Debit;
        }
        return new BankCardResult(number, type, bankName);
    }
}
