/*
 * Fetches a URL with a GET and returns the whole body as one UTF-8 string, or null on any failure.
 */
package com.games.apps.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHandler {

    public static String getAppDataFrmUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may wait up to 15 seconds before timing out.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", AppStatic._USER_AGENT);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Utility.logEC("getAppDataFrmUrl " + url + ": " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
