package com.garnebex.chepin.model;

import android.app.Activity;

import com.garnebex.chepin.AppManager;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.thirds.TaobaoHelper;

import org.json.JSONObject;

/**
 * 产品实体
 */
public final class ProductEntry extends Resettable {
    /**
     * 种类
     */
    public int type;
    /**
     * 名字
     */
    public String name;
    /**
     * 类别
     */
    public String category;
    /**
     * 标签
     */
    public String tag;
    /**
     * 扩展信息
     */
    public String extra;
    /**
     * 是否已选
     */
    public boolean selected = false;
    /**
     * 是否已收藏
     */
    public boolean favorite = false;
    /**
     * 打开商品详情时传入的值
     */
    public long timestamp;
    /**
     * 点击统计时上报的编码
     */
    public int priceCode;
    /**
     * 描述
     */
    public String description;
    /**
     * 图片地址
     */
    public String imageUrl;
    /**
     * 品牌
     */
    public String brand;
    public int quantity;
    /**
     * 购买人数
     */
    public int orderCount;

    /**
     * Clears only type, name, category, tag and extra; selected, favorite, timestamp, priceCode
     * and the display fields keep their values.
     */
    @Override
    public final void reset() {
        type = 0;
        name = null;
        category = null;
        tag = null;
        extra = null;
    }

    /**
     * 点击查看详情事件：上报点击统计后打开详情页
     *
     * @param product
     * @param context
     */
    public static void openDetail(ProductEntry product, Activity context) {
        // A null product does nothing.
        if (product != null) {
            String sValue = String.valueOf(product.priceCode);
            JSONObject params = JsonApi.buildTjClick("p10010", sValue);
            // Action type 4 is "upTjClick" in ApiUrls.actionNames; the request carries no
            // NetListener and zero retries and extras.
            AppManager.ReqData(new NetRequest(4, params, null, 0, 0, 0, Integer.valueOf(0)));
            // timestamp is the value the detail page is opened with; priceCode is only used for
            // the click report above.
            TaobaoHelper.showItemDetail(product.timestamp, context);
        }
    }
}
