/*
 * Builds server request addresses. actionNames maps a request type number to the path segment that
 * RequestTask appends to the base URL. setVersionQuery stores one shared query suffix, which
 * getQuery returns and getHelpUrl appends; until it has run, the suffix is null.
 */
package com.garnebex.chepin.api;

import com.garnebex.chepin.util.StringUtils;

/**
 * 网络地址
 */
public final class ApiUrls {
    /**
     * Index 0 is null, so usable request types start at 1; for example, type 4 selects
     * "upTjClick".
     */
    public static final String[] actionNames = {
            null,
            "checkVer",
            "checkData",
            "upFackBack",
            "upTjClick",
            "upDataError",
            "checkActList",
            "checkCateData",
            "checkCateAct",
            "chkUserInfo",
            "putGoodsLike",
            "chkGoodsLikeList"};

    public static String query = null;

    /**
     * 配置参数
     *
     * @param versionCode
     * @param channelCode
     */
    public static void setVersionQuery(int versionCode, String channelCode) {
        query = "?vc=" + versionCode + "&ch=" + channelCode;
    }

    /**
     * 获取请求参数
     *
     * @return
     */
    public static String getQuery() {
        return query;
    }

    /**
     * 获取帮助页地址
     *
     * @return
     */
    public static String getHelpUrl() {
        String url = "http://server.example/app/help";
        // Before setVersionQuery has run, query is null and the help address is returned without a
        // suffix.
        if (StringUtils.isEmpty(query)) {
            return url;
        }
        return url + query;
    }

    /**
     * 是否启用debug
     *
     * @return
     */
    public static boolean isDebug() {
        return false;
    }
}
