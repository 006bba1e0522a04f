/*
 * Sends a form POST and returns the reply body as text. params must already be in
 * key=value&key=value form, and they are written as UTF-8 bytes with no further encoding.
 * Failures, including HTTP error statuses that make getInputStream throw, are logged and not
 * rethrown. The call blocks, so callers run it on a worker thread.
 */
package com.dorroto.quanminyuebu.view;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 表单POST请求，返回服务器回复（UTF-8），失败时返回""
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    public String post(String params, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // The connect limit and the read limit are each 10 s and apply separately.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "post: " + url + " " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
