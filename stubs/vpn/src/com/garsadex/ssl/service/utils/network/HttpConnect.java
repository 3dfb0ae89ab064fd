// Stand-in for the VPN SDK's HTTP client (com.garsadex.ssl.service.utils.network.HttpConnect):
// form requests over HttpURLConnection, with the cookies set per host sent on every request to
// that host. The cipher suite argument is accepted; the platform picks the suites.
package com.garsadex.ssl.service.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpConnect {

    private static final int TIMEOUT = 8000;
    private static final Map<String, Map<String, String>> COOKIES = new HashMap<String, Map<String, String>>();

    public static void initializeCookies() {
        synchronized (COOKIES) {
            COOKIES.clear();
        }
    }

    public void setCookie(String host, String name, String value) {
        if (host == null) {
            return;
        }
        synchronized (COOKIES) {
            Map<String, String> cookies = COOKIES.get(host);
            if (cookies == null) {
                cookies = new HashMap<String, String>();
                COOKIES.put(host, cookies);
            }
            cookies.put(name, value);
        }
    }

    public String requestStringWithURL(String url, Map<String, String> params) {
        return requestStringWithURL(url, params, "POST", null);
    }

    /** Returns the body of a 200 reply, or null when the request fails or gets another status. */
    public String requestStringWithURL(String url, Map<String, String> params, String method, String cipherSuite) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            boolean post = !"GET".equalsIgnoreCase(method);
            String target = url;
            if (!post && form.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(post ? "POST" : "GET");
            String cookie = cookieHeader(url);
            if (cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (post) {
                byte[] body = form.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String cookieHeader(String url) {
        StringBuilder header = new StringBuilder();
        synchronized (COOKIES) {
            for (Map.Entry<String, Map<String, String>> host : COOKIES.entrySet()) {
                if (!url.startsWith(host.getKey())) {
                    continue;
                }
                for (Map.Entry<String, String> c : host.getValue().entrySet()) {
                    if (header.length() > 0) {
                        header.append("; ");
                    }
                    header.append(c.getKey()).append('=').append(c.getValue());
                }
            }
        }
        return header.toString();
    }
}
