// Stand-in for xUtils' HttpUtils: sends requests and downloads files over HttpURLConnection on a
// small pool of worker threads; callbacks come on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** Sends the request; the callback gets the response body as text. */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        HttpHandler<String> handler = new HttpHandler<>(method.name(), url, null, false, false, callBack);
        WORKERS.execute(handler);
        return handler;
    }

    /**
     * Downloads url into the file at target. autoResume: a partly downloaded file is continued
     * where the server allows it; autoRename: the file takes the name the server gives.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>("GET", url, new File(target), autoResume, autoRename, callBack);
        WORKERS.execute(handler);
        return handler;
    }
}
