/*
 * Blocking form POST over HttpURLConnection with a UTF-8 body and response and 10 s connect and
 * read timeouts; it waits on the network, so it has to run off the Android main thread.
 */
package com.ralvitra.yxhz.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    /**
     * 表单方式 POST，返回响应内容；出错时返回空串
     */
    public static String sendPost(String url, String params) {
        // Declared outside the try so finally can disconnect even when a later step fails.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // The whole body is collected before decoding, so a multibyte character split across
            // two buffer reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure, including an HTTP error status raised by getInputStream, returns an
            // empty string, so callers cannot tell it from an empty reply.
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
