/*
 * Holds the API and H5 base addresses and the helpers every request uses. createHttpURLConnection
 * prepares a POST connection for a JSON body. createJSONObject builds the request envelope from
 * the session state kept as statics on FristActivity. closeConn releases the stream, the reader
 * and the connection, in that order, once a call is done.
 */
package com.galsatra.licai.json;

import com.galsatra.licai.FristActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one API endpoint, the H5 site, and the plumbing every request method shares.
 */
public class JsonUtil {
    /**
     * Both addresses are public and not final, so any code can repoint them at run time.
     */
    public static String strurl = "http://localhost:8765/api";
    public static String h5url = "http://localhost:8765";

    /**
     * A POST connection for a JSON body, configured but not yet connected.
     */
    public static HttpURLConnection createHttpURLConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        // The connection must open within 15 s and each read must complete within 30 s; otherwise
        // a SocketTimeoutException is thrown.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /**
     * The request envelope for one code, carrying the session and device. Callers add "data".
     */
    public static JSONObject createJSONObject(String code) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("reqCode", code);
        // A null token or device id is sent as an empty string, so those keys are always present.
        // mobile and channel are put as they are; put with a null value leaves the key out.
        js.put("token", FristActivity.token == null ? "" : FristActivity.token);
        js.put("devId", FristActivity.devId == null ? "" : FristActivity.devId);
        js.put("mobile", FristActivity.mobile);
        js.put("channel", FristActivity.channel);
        js.put("platform", "android");
        // Milliseconds since the epoch, sent as a string.
        js.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return js;
    }

    /**
     * Closes whatever was opened; any of the three may be null.
     */
    public static void closeConn(DataOutputStream out, BufferedReader reader, HttpURLConnection conn) {
        // The output stream is closed before the reader, and both before disconnect; each step is
        // skipped on null.
        close(out);
        close(reader);
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // A failed close is only logged, so the remaining resources still get closed.
                e.printStackTrace();
            }
        }
    }
}
