package com.garnebex.chepin.api;

import org.json.JSONObject;

/**
 * 请求数据结构
 */
public final class NetRequest {
    /**
     * 整型扩展存储
     */
    private int extra1;
    /**
     * 整型扩展存储
     */
    private int extra2;
    /**
     * 请求方式：0-POST JSON 1-上传文件 2-GET请求
     */
    private int method = 0;
    /**
     * 请求类型
     */
    private int type;
    /**
     * 重试次数
     */
    private int retries;
    /**
     * Json参数
     */
    private JSONObject params;
    /**
     * 回调接口
     */
    private NetListener listener;
    /**
     * GET请求的url
     */
    private String url;
    /**
     * 上传文件的本地路径
     */
    private String uploadPath = null;
    /**
     * 开关量
     */
    public boolean enabled;
    /**
     * payload
     */
    private Object payload;

    /**
     * 获取数据请求
     *
     * @param actionType
     * @param request
     * @param callback
     */
    public NetRequest(int actionType, JSONObject request, NetListener callback) {
        // Extras and retries start at 0, payload at null, and the request starts enabled.
        this.type = actionType;
        this.params = request;
        this.listener = callback;
        this.extra1 = 0;
        this.extra2 = 0;
        this.retries = 0;
        // enabled is public; clearing it later stops retries and suppresses callbacks in
        // RequestTask.
        this.enabled = true;
    }

    /**
     * 获取数据请求
     *
     * @param actionType
     * @param request
     * @param callback
     * @param retries
     * @param extra1     其他整型扩展存储
     * @param extra2     其他整型扩展存储
     */
    public NetRequest(int actionType, JSONObject request, NetListener callback, int retries,
                      int extra1, int extra2, Object payload) {
        // RequestTask never counts retries down; it is passed back to callbacks and is part of the
        // duplicate check in RequestTask.isUnique.
        this.type = actionType;
        this.params = request;
        this.listener = callback;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.retries = retries;
        this.enabled = true;
        this.payload = payload;
    }

    public final int getType() {
        return type;
    }

    public final JSONObject getParams() {
        return params;
    }

    public final String getUploadPath() {
        return uploadPath;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Called by RequestTask after the callbacks; getParams and getUploadPath return null afterwards,
     * while type, listener, extras and payload stay readable.
     */
    public final void clearParams() {
        this.params = null;
        this.uploadPath = null;
    }

    public final NetListener getListener() {
        return listener;
    }

    public final int getExtra1() {
        return extra1;
    }

    public final int getExtra2() {
        return extra2;
    }

    public final int getRetries() {
        return retries;
    }

    public final Object getPayload() {
        return payload;
    }

    /**
     * Any value other than 0, 1 or 2 makes RequestTask treat the request as failed.
     */
    public final int getMethod() {
        return method;
    }
}
