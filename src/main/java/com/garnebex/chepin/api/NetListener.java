package com.garnebex.chepin.api;

import com.garnebex.chepin.model.VersionInfo;
import com.garnebex.chepin.model.ItemBatch;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.model.UserInfo;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.response.PageResponse;

/**
 * One callback per kind of server result. RequestTask does not call these itself; it hands
 * getListener() to ApiCallback together with the raw body or the failure. Only onNetError also
 * receives the request's retries value, extra1 and payload.
 */
public interface NetListener {
    /**
     * 版本检查完成
     *
     * @param config
     */
    void onNetCheckVersion(ApiResponse<VersionInfo> config);

    /**
     * 获取应用清单
     *
     * @param list
     */
    void onNetHomeList(PageResponse<PageData> list, int option);

    /**
     * 错误处理完成
     *
     * @param result
     */
    void onNetError(ActionResponse result, int retries, int extra1, Object payload);

    /**
     * 反馈上传完成
     *
     * @param result
     */
    void onNetUploadFeedBack(ActionResponse result);

    /**
     * 统计上传完成
     *
     * @param result
     */
    void onNetClickTotal(ActionResponse result);

    /**
     * 产品举报完成
     *
     * @param result
     */
    void onNetProductReport(ActionResponse result);

    /**
     * 获取活动列表处理完成
     *
     * @param result
     */
    void onNetGetActiveList(PageResponse<PageData> result);

    /**
     * 获取品牌列表处理完成
     *
     * @param result
     */
    void onNetGetCateActList(ApiResponse<ItemBatch> result);

    /**
     * 获取产品列表处理完成
     *
     * @param result
     */
    void onNetGetCateList(PageResponse<PageData> result);

    /**
     * 获取用户信息完成
     *
     * @param userInfo
     */
    void onNetGetUserInfo(ApiResponse<UserInfo> userInfo);

    /**
     * 获取点赞列表处理完成
     * @param result
     */
    void onNetGetProductLikeList(ApiResponse<ProductList> result);

}
