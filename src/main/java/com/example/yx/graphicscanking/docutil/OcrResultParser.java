/*
 * Turns JSON replies into plain text, one line per entry: parseWords joins the "words" of each
 * "words_result" item, and parseTranslations joins the "dst" of each "trans_result" item. Each
 * entry is followed by a newline, so {"words_result":[{"words":"a"},{"words":"b"}]} gives
 * "a\nb\n", and an empty array gives an empty builder.
 */
package com.example.yx.graphicscanking.docutil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrResultParser {

    public static StringBuilder parseWords(String ocrResult) {
        try {
            JSONObject ocrJsonObject = new JSONObject(ocrResult);
            JSONArray wordsJsonArray = ocrJsonObject.getJSONArray("words_result");
            int length = wordsJsonArray.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JSONObject wordObj = wordsJsonArray.getJSONObject(i);
                String wordStr = wordObj.getString("words");
                sb.append(wordStr).append("\n");
            }
            return sb;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static StringBuilder parseTranslations(String translationResult) {
        try {
            JSONObject translationJsonObject = new JSONObject(translationResult);
            JSONArray translationsJsonArray = translationJsonObject.getJSONArray("trans_result");
            int length = translationsJsonArray.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                JSONObject translationObj = translationsJsonArray.getJSONObject(i);
                String dst = translationObj.getString("dst");

                sb.append(dst).append("\n");
            }
            return sb;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
