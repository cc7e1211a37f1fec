/*
 * Runs one queued network request and reports the outcome through ApiCallback. The constructor
 * adds the NetRequest to a static pool shared by all tasks. isUnique scans that pool to reject a
 * request with the same type, retries and params, and run removes the request again when it
 * finishes. run builds the URL from the configured base, ApiUrls.actionNames and the version
 * query. It then sends a JSON POST, a multipart file upload or a GET, according to the request's
 * method, and retries once on a null result. It hands the body or the failure to the callback,
 * then clears the request's params.
 */
package com.garnebex.chepin.api;

import android.net.Proxy;
import android.os.Build;

import com.garnebex.chepin.AppManager;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 发送请求TASK
 */
public final class RequestTask implements Serializable, Runnable {
    //请求池
    private static Vector<NetRequest> pendingTasks = null;

    /**
     * Returns the shared pool itself, so callers see tasks as they are added and removed. It is
     * null until isUnique or the constructor first creates it.
     */
    public static Vector<NetRequest> getPendingTasks() {
        return pendingTasks;
    }

    /**
     * 检查请求池中是否已有相同的请求
     *
     * @param request
     * @return
     */
    public static boolean isUnique(NetRequest request) {
        if (pendingTasks == null) {
            pendingTasks = new Vector<NetRequest>(5);
        }
        // worker threads remove finished tasks: the scan holds the list so no index goes stale
        synchronized (pendingTasks) {
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                NetRequest pending = pendingTasks.get(i);
                // A match needs the same type, the same retries value, and params for which equals
                // returns true; extra1, extra2 and payload are not compared.
                if (pending.getType() == request.getType()) {
                    if (pending.getRetries() == request.getRetries() &&
                            pending.getParams().equals(request.getParams())) {
                        // false means an equal request is already in the pool, that is, queued or
                        // still running.
                        return false;
                    }
                }
            }
        }
        // An empty pool, or one with no match, gives true.
        return true;
    }

    /**
     * Adding the request to the pool here makes it visible to isUnique before run starts; run's
     * finally block removes it.
     */
    public RequestTask(ApiCallback callback, NetRequest request) {
        if (pendingTasks == null) {
            pendingTasks = new Vector<NetRequest>(5);
        }
        pendingTasks.add(request);
        this.listener = callback;
        this.request = request;
        running = true;
    }

    /**
     * Posts params as a UTF-8 JSON body and returns the response text, or null on a non-200
     * status or any Throwable.
     * Each call builds and shuts down its own client, so no connection is reused.
     */
    private static String postJson(String url, JSONObject body) {
        String sData = null;
        HttpPost postRequest = null;
        InputStream content = null;
        InputStream gzipStream = null;
        DefaultHttpClient client = null;
        try {
            postRequest = new HttpPost(url);
            StringEntity requestBody = new StringEntity(body.toString(), "UTF-8");
            requestBody.setContentType("application/json");
            requestBody.setContentEncoding("UTF-8");
            postRequest.setEntity(requestBody);
            // Gzip is only requested: the reply is unpacked below only when the server marks it
            // with a gzip Content-Encoding.
            postRequest.addHeader("Accept-Encoding", "gzip");
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            // A direct client is built when on Wi-Fi or when no system proxy is set (host null or
            // port -1); otherwise the system proxy is used. Both paths use 15-second connect and
            // read timeouts, and only the proxy path sets a user agent.
            if (StringUtils.isWifi(AppManager.appContext)
                    || proxyHost == null
                    || proxyPort == -1) {
                BasicHttpParams myParams = new BasicHttpParams();
                // 设置连接超时时间
                HttpConnectionParams.setConnectionTimeout(myParams, 15000);
                // 设置Socket超时时间
                HttpConnectionParams.setSoTimeout(myParams, 15000);
                // 设置Socket缓冲
                HttpConnectionParams.setSocketBufferSize(myParams, 15000);
                client = new DefaultHttpClient(myParams);
            } else {
                client = new DefaultHttpClient();
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(15000));
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(15000));
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "XgNine");
            }

            HttpResponse httpResponse = client.execute(postRequest);
            // Only status 200 reads a body; every other status returns null, which run treats as a
            // failed attempt.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                content = httpResponse.getEntity().getContent();
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    gzipStream = new GZIPInputStream(new BufferedInputStream(content));
                    sData = readStream(gzipStream);
                } else {
                    sData = readStream(content);
                }
            } else {
                // A non-200 reply is a failure: its body is not handed on.
                content = httpResponse.getEntity().getContent();
                sData = null;
            }
        } catch (IOException e) {
            // Any IOException, such as a timeout, or any other Throwable ends with null, so run
            // can retry or report the failure.
            sData = null;
        } catch (Exception e) {
            sData = null;
        } catch (Throwable e) {
            sData = null;
        } finally {
            // abort also runs after success; by then the body is already in sData, and the streams
            // are closed and the client shut down after it.
            if (postRequest != null) {
                postRequest.abort();
            }
            try {
                if (content != null) {
                    content.close();
                }
                if (gzipStream != null) {
                    gzipStream.close();
                }
            } catch (IOException e) {
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return sData;
    }

    /**
     * Works like postJson: a non-200 status yields null, and every error is swallowed with null
     * returned.
     */
    private static String getJson(String url) {
        String sData = null;
        InputStream content = null;
        InputStream gzipStream = null;
        DefaultHttpClient client = null;
        try {
            HttpGet getRequest = new HttpGet(url);
            // This also advertises deflate, but only a gzip Content-Encoding is unpacked; any
            // other encoding is read as plain text.
            getRequest.addHeader("Accept-Encoding", "gzip,deflate");
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (StringUtils.isWifi(AppManager.appContext)
                    || proxyHost == null
                    || proxyPort == -1) {
                BasicHttpParams myParams = new BasicHttpParams();
                // 设置连接超时时间
                HttpConnectionParams.setConnectionTimeout(myParams, 15000);
                // 设置Socket超时时间
                HttpConnectionParams.setSoTimeout(myParams, 15000);
                // 设置Socket缓冲
                HttpConnectionParams.setSocketBufferSize(myParams, 15000);
                client = new DefaultHttpClient(myParams);
            } else {
                client = new DefaultHttpClient();
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(15000));
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(15000));
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "XgNine");
            }

            HttpResponse httpResponse = client.execute(getRequest);
            // A non-200 status leaves sData null, the same failure signal that postJson gives.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                content = httpResponse.getEntity().getContent();
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    gzipStream = new GZIPInputStream(new BufferedInputStream(content));
                    sData = readStream(gzipStream);
                } else {
                    sData = readStream(content);
                }
            }
            // Reached only when execute and the read succeed; on an exception, the finally block
            // still closes the streams and shuts the client down.
            getRequest.abort();
        } catch (IOException e) {
        } catch (Throwable e) {
        } finally {
            try {
                if (content != null) {
                    content.close();
                }
                if (gzipStream != null) {
                    gzipStream.close();
                }
            } catch (IOException e) {
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return sData;
    }

    /**
     * 低版本系统上关闭http keep-alive
     */
    public static void enableKeepAlive() {
        // Build.VERSION.SDK holds the API level as a string; below level 8, the http.keepAlive
        // system property is set to false for the whole process.
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
            System.setProperty("http.keepAlive", "false");
    }

    /**
     * Gathers the whole stream in memory in 8 KB chunks and decodes it as UTF-8 only at the end,
     * so a multibyte character split across two reads stays intact. An IOException gives null, and
     * the caller closes the input stream.
     */
    private static String readStream(InputStream instr) {
        String result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024 * 8];
        int len = -1;
        try {
            while ((len = instr.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            result = baos.toString("UTF-8");
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将单张图片上传到服务器
     *
     * @param servlet   服务地址
     * @param localPath 图片的本地路径
     * @return 服务器响应的第一行
     */
    private static String uploadImage(String servlet, String localPath) {
        // Writes a single-part multipart/form-data body by hand: a boundary line, a
        // Content-Disposition header naming the field image and the file, a blank line, the raw
        // file bytes, then the closing boundary.
        String PREFIX = "--";
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";
        String BOUNDARY = "****************fD4fH3gL0hK7aI6";
        String strResult = null;
        try {
            URL url = new URL(servlet);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", CHARSET);
            con.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";" + "boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.writeBytes(PREFIX + BOUNDARY + LINEND);
            StringBuilder sb = new StringBuilder();
            // The file name is the text after the last '/'; a path with no '/' gives index -1, and
            // so the whole path.
            int index = localPath.lastIndexOf("/");
            sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"" + localPath.substring(index + 1) + "\"" + LINEND);
            dos.writeBytes(sb.toString());
            dos.writeBytes(LINEND);

            // The file is copied into the request stream 8 KB at a time.
            InputStream is = new FileInputStream(localPath);
            byte[] bytes = new byte[8192];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                dos.write(bytes, 0, len);
            }
            is.close();

            dos.writeBytes(LINEND);
            // The closing boundary carries a trailing "--", which marks the end of the multipart
            // body.
            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
            dos.flush();
            InputStream ins = con.getInputStream();
            InputStreamReader iReader = new InputStreamReader(ins, "utf-8");
            BufferedReader bReader = new BufferedReader(iReader);
            // Only the first line of the reply is returned. Any exception, including a missing
            // file or an HTTP error status raised by getInputStream, leaves strResult null, which
            // run counts as a failed attempt.
            strResult = bReader.readLine();
            try {
                dos.close();
                ins.close();
                con.disconnect();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
        return strResult;
    }

    /**
     * Set in the constructor and cleared in run's finally block, so run's loop body executes at
     * most once per task.
     */
    private boolean running = true;
    private ApiCallback listener = null;
    private NetRequest request = null;

    @Override
    public final void run() {
        String sJson = null;
        int retries = 0;  //重试次数
        final NetRequest req = this.request;
        // A request disabled before run starts is never sent and gets no callback; it leaves the
        // pool so identical requests are taken again.
        if (!req.enabled) {
            this.running = false;
            if (pendingTasks != null) {
                pendingTasks.remove(req);
            }
        }
        // The body runs once, because the finally block below always clears running.
        while (this.running) {
            try {
                String sPart;
                if (this.request != null) {
                    do {
                        int actionType = req.getType();
                        StringBuilder sBuilder = new StringBuilder(150);
                        String sBaseUrl = "http://server.example/app/";
                        AppConfig cfg = AppConfig.getInstance();
                        ApiUrls.isDebug();
                        // A non-empty AppConfig.serverUrl replaces the default base. The URL is
                        // base + action name + query, e.g. type 4 with query "?vc=12&ch=abc" gives
                        // base + "upTjClick?vc=12&ch=abc".
                        if (!StringUtils.isEmpty(cfg.serverUrl)) {
                            sBaseUrl = cfg.serverUrl;
                        }
                        sBuilder.append(sBaseUrl);
                        // The request type indexes actionNames directly; a type beyond the array's
                        // last index throws, and the catch below reports that as a failure.
                        sBuilder.append(ApiUrls.actionNames[actionType]);
                        sPart = ApiUrls.getQuery();
                        if (!StringUtils.isEmpty(sPart)) {
                            sBuilder.append(sPart);
                        }

                        // Method 0 posts JSON, 1 uploads the file at uploadPath, 2 fetches the
                        // request's own url and ignores the URL built above. Any other method
                        // leaves sJson null and counts as a failure.
                        if (req.getMethod() == 0) {
                            sJson = postJson(sBuilder.toString(), req.getParams());
                        } else if (1 == req.getMethod()) {
                            //图片上传
                            sJson = uploadImage(sBuilder.toString(), req.getUploadPath());
                        } else if (2 == req.getMethod()) {
                            sJson = getJson(req.getUrl());
                        }
                        //如果发生异常，则重新发送
                        retries++;
                        // At most two attempts are made. After a null first result, the network
                        // type is read and also stored in StringUtils.networkType; with no
                        // network, the loop breaks at once. Otherwise it waits 100 ms and sends
                        // again. For example, a first POST fails with Wi-Fi up: retries becomes 1,
                        // it sleeps, sends a second POST, retries becomes 2, and the loop ends
                        // whatever that result is.
                        if (sJson == null && retries <= 1 && req.enabled) {
                            // 无网络时不再重试
                            if ((StringUtils.networkType = StringUtils.getNetworkType(AppManager.appContext)) == 0) {
                                break;
                            }
                            Thread.sleep(100);
                        }
                    } while (retries <= 1 && sJson == null && !AppManager.shutdownFlag && req.enabled);
                    retries = 0;
                    // A request disabled while it was being sent gets no callback. A null result
                    // goes to onResponse and a body goes to onResponseAsync; both receive the
                    // request's type, listener, retries, extras and payload.
                    if (listener != null && req.enabled) {
                        if (sJson == null) {
                            this.listener.onResponse(req.getType(), req.getListener(),
                                    req.getRetries(), req.getExtra1(), req.getExtra2(), req.getPayload());
                        } else {
                            this.listener.onResponseAsync(sJson, req.getType(), req.getListener(),
                                    req.getRetries(), req.getExtra1(), req.getExtra2(), req.getPayload());
                            sJson = null;
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception anywhere above, such as an out-of-range action type, is reported
                // through onResponse as well, unless the app is shutting down or the request has
                // been disabled.
                if (listener != null && !AppManager.shutdownFlag && req.enabled) {
                    this.listener.onResponse(req.getType(), req.getListener(),
                            req.getRetries(), req.getExtra1(), req.getExtra2(), req.getPayload());
                }
            } finally {
                // Cleanup runs on every path. The request leaves the pool first, so an identical
                // request passes isUnique again; then its params and upload path are dropped.
                this.running = false;
                if (pendingTasks != null) {
                    if (pendingTasks.contains(req)) {
                        pendingTasks.remove(req);
                    }
                }
                req.clearParams();
                this.request = null;
            }
        }
    }
}
