package com.rentadex.android.sync.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to the sync server and decodes the reply into the Response given. Called on
 * worker threads; it throws nothing, a failure is recorded on the Response instead.
 */
public class JsonClient {

    public static <T> Response<T> SendHttpPost(String url, Response<T> response, String json, int timeoutSeconds) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();

            // The body is read for every status; statuses from 400 up come on the error stream.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                body = bytes.toString("UTF-8");
            }
            return response.decode(status, body);
        } catch (Exception e) {
            // No connection, a timeout or a body that does not parse: all are network errors.
            response.networkError();
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
