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
     * 图标地址
     */
    public String iconUrl;
    /**
     * 商品链接
     */
    public String url;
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
    public long itemId;
    /**
     * 点击统计时上报的编码
     */
    public int pid;
    /**
     * 价格
     */
    public String price;
    /**
     * 图片地址
     */
    public String imageUrl;
    /**
     * 原价
     */
    public String originalPrice;
    public int state;
    /**
     * 购买人数
     */
    public int orderCount;

    /**
     * Clears only type, name, iconUrl, url and extra; selected, favorite, itemId, pid
     * and the display fields keep their values.
     */
    @Override
    public final void reset() {
        type = 0;
        name = null;
        iconUrl = null;
        url = null;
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
            String sValue = String.valueOf(product.pid);
            JSONObject params = JsonApi.buildTjClick("p10010", sValue);
            // Action type 4 is "upTjClick" in ApiUrls.actionNames; the request carries no
            // NetListener and zero retries and extras.
            AppManager.ReqData(new NetRequest(4, params, null, 0, 0, 0, Integer.valueOf(0)));
            // itemId is the value the detail page is opened with; pid is only used for
            // the click report above.
            TaobaoHelper.showItemDetail(product.itemId, context);
        }
    }
}
