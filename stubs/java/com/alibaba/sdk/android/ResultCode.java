/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android;

public class ResultCode {
    public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(10011);
    public final int code;

    public ResultCode(int code) {
        this.code = code;
    }
}
