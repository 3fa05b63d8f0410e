/*
 * Stand-in for the outside HTTP framework (can't be had): a multipart POST over HttpURLConnection
 * on a worker thread, with the callbacks on the main looper. See README.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final String BOUNDARY = "----elvano-h5sdk-boundary";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final String response = post(method, url, params, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(response);
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private String post(HttpRequest.HttpMethod method, String url, RequestParams params,
                        final RequestCallBack<String> callBack) throws HttpException {
        HttpURLConnection connection = null;
        try {
            byte[] body = multipart(params);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            final long total = body.length;
            int chunk = 8192;
            for (int offset = 0; offset < body.length; offset += chunk) {
                int len = Math.min(chunk, body.length - offset);
                out.write(body, offset, len);
                final long current = offset + len;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, current, true);
                    }
                });
            }
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new HttpException(status, "HTTP " + status, null);
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            throw new HttpException(0, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] multipart(RequestParams params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (RequestParams.Part part : params.getParts()) {
            StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.file != null) {
                head.append("; filename=\"").append(part.file.getName()).append("\"\r\n");
                head.append("Content-Type: ").append(part.mimeType).append("\r\n\r\n");
                body.write(head.toString().getBytes("UTF-8"));
                body.write(readAll(new FileInputStream(part.file)));
            } else {
                head.append("\r\n\r\n").append(part.value);
                body.write(head.toString().getBytes("UTF-8"));
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
