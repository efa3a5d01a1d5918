/*
 * Uploads a file over HTTP on a background thread and passes the server's JSON answer to Cocos as
 * an updateAvatar message. The endpoint comes from a system property that is read on every call,
 * the name travels as a URL-encoded query parameter, and the file's bytes form the raw POST body.
 * Every failure leads to the same retCode -2 message before the single updateAvatar call.
 */
package com.tencent.codingpri;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * Talks to the upload server. Its address is the system property codingpri.upload.url.
 */
public class CodingServer {

    private static final String TAG = "CodingServer";
    public static final String DEFAULT_UPLOAD_URL = "http://127.0.0.1:8765/upload";

    // The signed-in user's id, "" before login.
    public static String uin = "";

    /**
     * Posts the file in the background; the server's answer goes to Cocos through updateAvatar,
     * or {"retCode":-2} on any failure.
     */
    public static void uploadFile(final String name, final File file) {
        // Android forbids network calls on the main thread, so each call starts its own thread;
        // concurrent uploads are neither limited nor ordered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject message;
                try {
                    String address = System.getProperty("codingpri.upload.url", DEFAULT_UPLOAD_URL);
                    // URLEncoder uses form encoding, so a name such as my pic.png is sent as
                    // my+pic.png.
                    HttpURLConnection connection = (HttpURLConnection) new URL(address + "?name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    // Both streams are closed here, which ends the request body before the answer
                    // is read below.
                    try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                        copy(in, out);
                    }
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    // For an HTTP error status getInputStream throws IOException, which ends in
                    // the -2 path.
                    try (InputStream in = connection.getInputStream()) {
                        copy(in, answer);
                    }
                    message = new JSONObject(answer.toString("UTF-8"));
                    // A nonzero retCode, a missing retCode or a body that is not JSON all throw,
                    // so the server's answer is never forwarded in those cases.
                    if (message.getInt("retCode") != 0) {
                        throw new IllegalStateException("upload refused: " + message);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "uploadFile failed", ex);
                    message = new JSONObject(Collections.singletonMap("retCode", -2));
                }
                CodingInterface.getInstance().updateAvatar(message);
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read may return fewer bytes than the buffer holds, so only n bytes are written: a
        // 10000-byte file goes out as 8192 then 1808. The caller owns both streams and closes
        // them.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
