/*
 * Fetches a URL with HttpURLConnection and returns the whole response body, decoded with the given
 * charset. Any IOException is logged and turned into null, including the one getInputStream throws
 * for an HTTP error status. The public overload decodes as UTF-8.
 */
package com.sylavik.ensenyamentmasies;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Crides HTTP al servidor de l'escola.
 */
public class ServiceHandler {

    static final int GET = 1;

    /**
     * Fa la crida i torna el cos de la resposta, o null si la crida falla.
     */
    public String makeServiceCall(String url, int method) {
        return makeServiceCall(url, method, "UTF-8");
    }

    String makeServiceCall(String url, int method, String charset) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any method value other than GET sends a POST, with no request body.
            conn.setRequestMethod(method == GET ? "GET" : "POST");
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are only collected here. Decoding happens once at the end, so a multi-byte
            // character split across two reads stays intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString(charset);
        } catch (IOException e) {
            Log.e("ServiceHandler", "Error a " + url, e);
            return null;
        } finally {
            // conn is still null if URL parsing or openConnection failed. Otherwise the connection
            // is released on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
