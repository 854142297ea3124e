/*
 * Sends one form-encoded POST off the main thread and reports back on it. doInBackground writes
 * m_content as the UTF-8 body, reads the reply only on HTTP 200 and returns it as a string.
 * onPostExecute then routes a null result to onNetInterrupt and any other to getResult. A timeout,
 * a non-200 status and an exception all end as null, so the listener cannot tell them apart.
 */
package com.dorrolin.fantasy.game;

import android.os.AsyncTask;
import android.util.Log;

import com.dorrolin.fantasy.update.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the content as a form body; an answer goes to getResult, a failure to onNetInterrupt.
 */
public class AsyncHttpPostTask extends AsyncTask<Void, Void, String> {
    private final String m_url;
    private final String m_content;
    private final INetTaskListener m_listener;

    public AsyncHttpPostTask(String url, String content, INetTaskListener listener) {
        m_url = url;
        m_content = content;
        m_listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(m_url).openConnection();
            // Both limits are 10 seconds, so an unreachable server fails within about 10 s to
            // connect and 10 s per read instead of holding the task open.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // A null content posts an empty body instead of throwing.
            out.write((m_content == null ? "" : m_content).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Utils.copyStream(in, body);
            in.close();
            conn.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("AsyncHttpPostTask", "post failed: " + m_url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty reply body is "" and not null, so it still goes to getResult.
        if (result == null) {
            m_listener.onNetInterrupt();
        } else {
            m_listener.getResult(result);
        }
    }
}
