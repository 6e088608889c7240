/*
 * Sends one stored parameter set to the server and hands the result to one stored listener.
 * putParam stores both on the shared singleton, and sendRequest takes a snapshot of them.
 * sendRequest serializes the parameters with Gson on the caller's thread, POSTs them from a new
 * thread and passes the outcome back through a main-looper Handler. A putParam call made after a
 * send affects only later sends.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to the server: the parameters as JSON, POSTed to the base URL
 * (ConfigServer) + the action path. The reply comes back on the main thread.
 */
public class VSCommunityRequest {
    private static final String TAG = "VSCommunityRequest";
    private static VSCommunityRequest instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseRequestParam param;
    private VSApiInterFace listener;

    public static synchronized VSCommunityRequest getInstance() {
        if (instance == null) {
            instance = new VSCommunityRequest();
        }
        return instance;
    }

    public void putParam(BaseRequestParam param, Context context, VSApiInterFace listener) {
        this.param = param;
        this.listener = listener;
    }

    public void sendRequest(final String actionPath) {
        // Snapshot, so a putParam that arrives while the thread runs cannot change this request or
        // the listener it answers.
        final BaseRequestParam requestParam = param;
        final VSApiInterFace callback = listener;
        final String body = new Gson().toJson(requestParam);
        new Thread() {
            @Override
            public void run() {
                int actionId = 0;
                String reply;
                try {
                    // actionId becomes 1 only when post returns. Any exception, including an HTTP
                    // status of 400 or more, leaves it at 0.
                    reply = post(ConfigServer.getZoneUrl(false) + actionPath, body);
                    actionId = 1;
                } catch (Exception e) {
                    LogUtil.error(TAG, "request " + actionPath + " failed: " + e);
                    // String.valueOf turns an exception with no message into the text "null"
                    // rather than a null reply.
                    reply = String.valueOf(e.getMessage());
                }
                final int id = actionId;
                final String msg = reply;
                // Without a listener the request is still sent, but its result is dropped.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.VideoShowActionApiCallBake(actionPath, id, msg);
                        }
                    });
                }
            }
        }.start();
    }

    public static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each phase gives up after 10 seconds: 10000 ms to connect, and 10000 ms for each
            // read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Statuses of 400 or more become an exception, so the caller reports failure; lower
            // codes fall through and their content is returned.
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs on failure as well, so the connection is released on every path.
            connection.disconnect();
        }
    }
}
