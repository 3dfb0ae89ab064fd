// Stand-in for xUtils' HttpHandler: runs one request on a worker thread and reports to its
// callback on the main thread; cancel stops it, tells the callback so and silences the rest.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one request over HttpURLConnection as a plain Runnable, posts its callbacks to the main
 * thread and drops any still queued once cancel has run; xUtils' own HttpHandler is an async task
 * over Apache HttpClient rather than a Runnable, so its threading and state handling are not
 * imitated here.
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MILLIS = 100;
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final String method;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** A request whose body comes back as text (target null), or a download into target. */
    public HttpHandler(String method, String url, File target, boolean autoResume, boolean autoRename,
                       RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        callBack.onCancelled();
    }

    private void post(Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    @Override
    public void run() {
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
            @SuppressWarnings("unchecked")
            final T result = (T) (target == null ? fetchText() : download());
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (final HttpException e) {
            fail(e);
        } catch (final IOException e) {
            fail(new HttpException(e));
        } finally {
            connection = null;
        }
    }

    private void fail(final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    /** Characters that a URI can't hold as they are (spaces, braces, quotes...) go percent-encoded. */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append('%').append(String.format("%02X", c));
            }
        }
        return out.toString();
    }

    private HttpURLConnection open(long resumeFrom) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(escape(url)).openConnection();
        connection = c;
        c.setRequestMethod(method);
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        if (resumeFrom > 0) {
            c.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
        }
        if (cancelled) {
            throw new IOException("cancelled");
        }
        return c;
    }

    private void checkStatus(HttpURLConnection c) throws IOException, HttpException {
        int code = c.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpException(code + " " + c.getResponseMessage());
        }
    }

    private String fetchText() throws IOException, HttpException {
        HttpURLConnection c = open(0);
        try {
            checkStatus(c);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                copy(in, body, c.getContentLengthLong(), 0);
            }
            String charset = "UTF-8";
            String type = c.getContentType();
            if (type != null) {
                Matcher m = CHARSET.matcher(type);
                if (m.find()) {
                    charset = m.group(1);
                }
            }
            return body.toString(charset);
        } finally {
            c.disconnect();
        }
    }

    private File download() throws IOException, HttpException {
        File file = target;
        long have = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection c = open(have);
        try {
            checkStatus(c);
            // 206: the server sends the rest; anything else is the whole file again
            boolean append = have > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            if (autoRename) {
                String disposition = c.getHeaderField("Content-Disposition");
                Matcher m = disposition == null ? null : FILE_NAME.matcher(disposition);
                if (m != null && m.find() && !TextUtils.isEmpty(m.group(1))) {
                    file = new File(file.getParentFile(), new File(m.group(1)).getName());
                }
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long length = c.getContentLengthLong();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                copy(in, out, length < 0 ? -1 : have + length, have);
            }
            return file;
        } finally {
            c.disconnect();
        }
    }

    private void copy(InputStream in, OutputStream out, final long total, long done) throws IOException {
        byte[] buffer = new byte[8192];
        long lastReport = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buffer, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            if (now - lastReport >= PROGRESS_INTERVAL_MILLIS || done == total) {
                lastReport = now;
                final long current = done;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, current, false);
                    }
                });
            }
        }
    }
}
