/*
 * Calls the Baidu translate HTTP API with one text. translate builds a signed form body, posts it,
 * reads the whole answer as UTF-8 and returns it only when it is JSON without error_code. The two
 * credentials are fixed per instance. Each call opens and disconnects its own connection, so calls
 * share no state.
 */
package com.example.yx.graphicscanking.translate;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class BaiduTranslator {
    private final String appId;
    private final String secretKey;

    public BaiduTranslator(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    // Returns the API's JSON answer, or null when the request fails or the API answers an error.
    public String translate(String query, String from, String to) {
        String url = System.getProperty("baidu.translate.url", "https://fanyi-api.baidu.com/api/trans/vip/translate");
        HttpURLConnection conn = null;
        try {
            // One salt value goes into both the sign and the body, so the two always agree.
            String salt = String.valueOf(System.currentTimeMillis());
            // The sign is computed on the raw query, while the body below carries the URL-encoded
            // form of the same text.
            String sign = md5(appId + query + salt + secretKey);
            String body = "q=" + URLEncoder.encode(query, "UTF-8")
                    + "&from=" + URLEncoder.encode(from, "UTF-8")
                    + "&to=" + URLEncoder.encode(to, "UTF-8")
                    + "&appid=" + URLEncoder.encode(appId, "UTF-8")
                    + "&salt=" + salt
                    + "&sign=" + sign;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and ten per read; running past either throws and ends in the
            // catch with null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 returns null before the body is read; the finally block
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                System.err.println("BaiduTranslator: HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            // A body that is not JSON makes the JSONObject constructor throw, which also ends in
            // null through the catch.
            String answer = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            // An error answer (error_code, e.g. 54001 for a wrong sign) is a failed request.
            return new JSONObject(answer).has("error_code") ? null : answer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Hex-encodes the MD5 digest as 32 lowercase characters. b & 0xff turns a byte of -1 into 255,
     * printed as ff, and %02x pads 10 to 0a.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
