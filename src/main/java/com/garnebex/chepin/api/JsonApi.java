/*
 * Builds every request body from a fresh device() object plus the action's fields, chained through
 * with(), and parses every reply by first letting read() fill code and msg and then reading "data"
 * with opt getters, so a missing field takes a default instead of throwing. A parser returns null
 * only when the text is null or not JSON; a reply without a data object yields a response whose
 * data is null, which callers test along with code 100. The three page actions share parsePage,
 * and the version reply leaves its "cfg" part to a Runnable stored on the response.
 */
package com.garnebex.chepin.api;

import com.garnebex.chepin.model.VersionInfo;
import com.garnebex.chepin.model.DeviceInfo;
import com.garnebex.chepin.model.ItemBatch;
import com.garnebex.chepin.model.ItemRecord;
import com.garnebex.chepin.model.PageData;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.model.UserInfo;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.response.ApiResponse;
import com.garnebex.chepin.response.PageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies and reply parsers of the app's API; the server stand-in speaks the same format.
 *
 * Requests are POSTed as one JSON object to base + action name + "?vc=&lt;versionCode&gt;&ch=&lt;channel&gt;".
 * Every body carries the device: uid, uniqid, os, model, sw, sh (screen), net, op (operator), ch.
 * Action fields:
 *   1 checkVer: cfgVer (config version held); 2 checkData: type (list), page;
 *   4 upTjClick: code, value; 6 checkActList: id, page; 7 checkCateData: cate, page;
 *   8 checkCateAct: none; 9 chkUserInfo: none; 10 putGoodsLike: pid, like (1 like, 0 unlike);
 *   11 chkGoodsLikeList: ids (product ids the app holds); 3 upFackBack, 5 upDataError: free fields.
 *
 * Every reply is {"code": 100 on success, "msg": text, "data": ...}. data by action:
 *   2, 6, 7: a page {"title", "subtitle", "page", "hasMore", "items": [product], "banners": [record]};
 *   product: {"id" (int), "itemId" (Taobao item id), "title", "price", "oriPrice", "img" (list
 *   image), "pic" (share image), "url" (page), "js" (script for the page), "type", "sold" (buyers)};
 *   record: {"id", "w", "h" (image size), "level" (0 opens link, else an activity), "img",
 *   "title", "link"};
 *   8: {"items": [record]}; 9: {"uid"}; 11: {"items": [product]};
 *   1: the version record, keyed by the field names of model.VersionInfo: updateFlag (1 newer
 *   version), updateType (2 forced update), latestVersion (new version code), apkUrl, appName,
 *   updateNotice, cfgVer, and "cfg": the remaining fields.
 *   3, 4, 5, 10: no data.
 */
public final class JsonApi {

    /**
     * A new object on every call, so fields one request adds never show up in another.
     */
    private static JSONObject device() {
        JSONObject o = new JSONObject();
        // All puts share one try: one that throws skips the keys after it, and the object is still
        // returned with what it has.
        try {
            o.put("uid", DeviceInfo.uid);
            o.put("uniqid", DeviceInfo.uniqid);
            o.put("os", DeviceInfo.osVersion);
            o.put("model", DeviceInfo.phoneModel);
            o.put("sw", DeviceInfo.screenWidth);
            o.put("sh", DeviceInfo.screenHeight);
            o.put("net", DeviceInfo.netType);
            o.put("op", DeviceInfo.operator);
            o.put("ch", DeviceInfo.channel);
        } catch (JSONException e) {
        }
        return o;
    }

    /**
     * Returns o itself so calls nest: with(with(device(), "type", 9), "page", 2) yields the device
     * fields plus type 9 and page 2.
     */
    private static JSONObject with(JSONObject o, String key, Object value) {
        try {
            // A failed put is skipped and o comes back without that key.
            o.put(key, value);
        } catch (JSONException e) {
        }
        return o;
    }

    public static JSONObject buildCheckVersion(int cfgVer) {
        return with(device(), "cfgVer", cfgVer);
    }

    public static JSONObject buildChkUserInfo() {
        return device();
    }

    public static JSONObject buildTjClick(String code, String value) {
        return with(with(device(), "code", code), "value", value);
    }

    public static JSONObject buildCheckData(int type, int page) {
        return with(with(device(), "type", type), "page", page);
    }

    public static JSONObject buildCheckActList(int id, int page) {
        return with(with(device(), "id", id), "page", page);
    }

    public static JSONObject buildCheckCateData(int cate, int page) {
        return with(with(device(), "cate", cate), "page", page);
    }

    public static JSONObject buildCheckCateAct() {
        return device();
    }

    public static JSONObject buildPutGoodsLike(int pid, int like) {
        return with(with(device(), "pid", pid), "like", like);
    }

    /**
     * A null list sends an empty ids array rather than leaving the field out.
     */
    public static JSONObject buildGoodsLikeList(ProductList held) {
        JSONArray ids = new JSONArray();
        if (held != null) {
            for (ProductEntry e : held.getEntries()) {
                // Sends e.pid, read from the reply's "id", not the itemId.
                ids.put(e.pid);
            }
        }
        return with(device(), "ids", ids);
    }

    /**
     * Fills code and msg on res and returns the root for the caller to read "data"; null or
     * malformed text gives null and leaves res unfilled.
     */
    private static JSONObject read(String json, ActionResponse res) {
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            // A missing code becomes -1, which never equals the success code 100.
            res.code = o.optInt("code", -1);
            res.msg = o.optString("msg", null);
            return o;
        } catch (JSONException e) {
            return null;
        }
    }

    public static ActionResponse parseStatus(String json) {
        ActionResponse res = new ActionResponse();
        // Null for unreadable text; otherwise only code and msg, since actions 3, 4, 5 and 10
        // carry no data.
        return read(json, res) == null ? null : res;
    }

    private static ProductEntry readProduct(JSONObject o) {
        ProductEntry e = new ProductEntry();
        // Missing numbers read as 0 and missing strings as null, so a product without "id" gets
        // pid 0.
        e.pid = o.optInt("id");
        e.itemId = o.optLong("itemId");
        e.type = o.optInt("type");
        // Reply keys differ from field names: "title" goes to name, "img" to iconUrl, "pic" to
        // imageUrl and "js" to extra.
        e.name = o.optString("title", null);
        e.price = o.optString("price", null);
        e.originalPrice = o.optString("oriPrice", null);
        e.iconUrl = o.optString("img", null);
        e.imageUrl = o.optString("pic", null);
        e.url = o.optString("url", null);
        e.extra = o.optString("js", null);
        e.orderCount = o.optInt("sold");
        return e;
    }

    private static ItemRecord readRecord(JSONObject o) {
        ItemRecord r = new ItemRecord();
        r.id = o.optInt("id");
        r.width = o.optInt("w");
        r.height = o.optInt("h");
        // A missing level defaults to 1, so FragCate opens such a record as an activity rather
        // than a link.
        r.level = o.optInt("level", 1);
        r.imageUrl = o.optString("img", null);
        r.title = o.optString("title", null);
        r.link = o.optString("link", null);
        return r;
    }

    private static PageResponse<PageData> parsePage(String json) {
        PageResponse<PageData> res = new PageResponse<PageData>();
        JSONObject o = read(json, res);
        // Null only for unreadable text; any parsed reply returns res.
        if (o == null) return null;
        JSONObject d = o.optJSONObject("data");
        // Without a data object res.data stays null while code and msg are still set.
        if (d != null) {
            PageData page = new PageData();
            page.title = d.optString("title", null);
            page.subtitle = d.optString("subtitle", null);
            // page and hasMore go on the response, not on PageData, and FragMainList compares this
            // page with the last page it merged; missing, they read as 0 and false.
            res.page = d.optInt("page");
            res.hasMore = d.optBoolean("hasMore");
            JSONArray items = d.optJSONArray("items");
            // Items are appended in reply order; a missing array leaves the list empty.
            for (int i = 0; items != null && i < items.length(); i++) {
                page.getEntries().add(readProduct(items.optJSONObject(i)));
            }
            JSONArray banners = d.optJSONArray("banners");
            // Banners go to the page's records list, kept apart from the product entries.
            for (int i = 0; banners != null && i < banners.length(); i++) {
                page.getRecords().add(readRecord(banners.optJSONObject(i)));
            }
            res.data = page;
        }
        return res;
    }

    /** Product list page of a tab (action 2). */
    public static PageResponse<PageData> parseHomeData(String json) {
        // Actions 2, 6 and 7 reply in the same page format, so all three entry points share
        // parsePage.
        return parsePage(json);
    }

    /** Activity page (action 6). */
    public static PageResponse<PageData> parseHomeDataSimple(String json) {
        return parsePage(json);
    }

    /** Category page (action 7). */
    public static PageResponse<PageData> parseCateData(String json) {
        return parsePage(json);
    }

    /**
     * Action 8: the activity tiles that FragCate lays out two to a row.
     */
    public static ApiResponse<ItemBatch> parseActivityList(String json) {
        ApiResponse<ItemBatch> res = new ApiResponse<ItemBatch>();
        JSONObject o = read(json, res);
        if (o == null) return null;
        JSONObject d = o.optJSONObject("data");
        if (d != null) {
            ItemBatch batch = new ItemBatch();
            JSONArray items = d.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                batch.getItems().add(readRecord(items.optJSONObject(i)));
            }
            res.data = batch;
        }
        return res;
    }

    public static ApiResponse<UserInfo> parseUid(String json) {
        ApiResponse<UserInfo> res = new ApiResponse<UserInfo>();
        JSONObject o = read(json, res);
        if (o == null) return null;
        JSONObject d = o.optJSONObject("data");
        if (d != null) {
            res.data = new UserInfo();
            // A data object without "uid" gives a UserInfo whose uid is null.
            res.data.uid = d.optString("uid", null);
        }
        return res;
    }

    /**
     * Action 11: products in the same shape as list items, read by readProduct.
     */
    public static ApiResponse<ProductList> parseGoodsLikeList(String json) {
        ApiResponse<ProductList> res = new ApiResponse<ProductList>();
        JSONObject o = read(json, res);
        if (o == null) return null;
        JSONObject d = o.optJSONObject("data");
        if (d != null) {
            ProductList list = new ProductList();
            JSONArray items = d.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                list.getEntries().add(readProduct(items.optJSONObject(i)));
            }
            res.data = list;
        }
        return res;
    }

    /** The version part is read here; the "cfg" part when the caller calls parse(). */
    public static ApiResponse<VersionInfo> parseUpdateInfo(String json) {
        final ApiResponse<VersionInfo> res = new ApiResponse<VersionInfo>();
        JSONObject o = read(json, res);
        if (o == null) return null;
        JSONObject d = o.optJSONObject("data");
        if (d != null) {
            final VersionInfo info = new VersionInfo();
            // Missing numeric fields read as 0, so a reply without updateFlag does not read as a
            // newer version.
            info.updateFlag = d.optInt("updateFlag");
            info.updateType = d.optInt("updateType");
            info.latestVersion = d.optInt("latestVersion");
            info.apkUrl = d.optString("apkUrl", null);
            info.appName = d.optString("appName", null);
            info.updateNotice = d.optString("updateNotice", null);
            info.cfgVer = d.optInt("cfgVer");
            res.data = info;
            // cfg is captured final so the Runnable can read it later; without a "cfg" object
            // nothing is stored.
            final JSONObject cfg = d.optJSONObject("cfg");
            if (cfg != null) {
                // The cfg fields are filled only when the stored Runnable runs; until then info
                // carries the version fields and whatever VersionInfo starts with for the rest.
                res.setPending(new Runnable() {
                    @Override
                    public void run() {
                        // Writes into the same info object already set as res.data, so a caller
                        // holding res.data sees the new fields once it has run.
                        readConfig(cfg, info);
                    }
                });
            }
        }
        return res;
    }

    private static void readConfig(JSONObject c, VersionInfo info) {
        // callTaobaoClient and isUseUmeng default to true when absent; every other boolean
        // defaults to false, ints to 0 and strings to null.
        info.callTaobaoClient = c.optBoolean("callTaobaoClient", true);
        info.shareQQTitle = c.optString("shareQQTitle", null);
        info.shareQQContent = c.optString("shareQQContent", null);
        info.shareQQComment = c.optString("shareQQComment", null);
        info.shareWeiboContent = c.optString("shareWeiboContent", null);
        info.shareWxTitle = c.optString("shareWxTitle", null);
        info.shareWxContent = c.optString("shareWxContent", null);
        info.shareAppUiTitle = c.optString("shareAppUiTitle", null);
        info.shareAppUiContent = c.optString("shareAppUiContent", null);
        info.shareAppQQTitle = c.optString("shareAppQQTitle", null);
        info.shareAppQQContent = c.optString("shareAppQQContent", null);
        info.shareAppQQComment = c.optString("shareAppQQComment", null);
        info.shareAppWeiboContent = c.optString("shareAppWeiboContent", null);
        info.shareAppWxTitle = c.optString("shareAppWxTitle", null);
        info.shareAppWxContent = c.optString("shareAppWxContent", null);
        info.shareAppIcoImgUrl = c.optString("shareAppIcoImgUrl", null);
        info.shareAppClickTotal = c.optInt("shareAppClickTotal");
        info.shareAppTime = c.optInt("shareAppTime");
        info.regTbUrl = c.optString("regTbUrl", null);
        info.taoDoAddr = c.optString("taoDoAddr", null);
        info.isUseUmeng = c.optBoolean("isUseUmeng", true);
        info.commentTime = c.optInt("commentTime");
        info.commentNotice = c.optString("commentNotice", null);
        info.tabTitleJx = c.optString("tabTitleJx", null);
        info.tabTitle9 = c.optString("tabTitle9", null);
        info.tabTitle19 = c.optString("tabTitle19", null);
        info.tabTitle29 = c.optString("tabTitle29", null);
        info.tabTitleChao = c.optString("tabTitleChao", null);
        info.chkUpdateDays = c.optInt("chkUpdateDays");
        info.serverUrl = c.optString("serverUrl", null);
        info.shareUrl = c.optString("shareUrl", null);
        info.imgUrl = c.optString("imgUrl", null);
        info.autoPushDay = c.optInt("autoPushDay");
        info.isSound = c.optBoolean("isSound");
        info.isVibrate = c.optBoolean("isVibrate");
        info.isCanClear = c.optBoolean("isCanClear");
        info.beginTime = c.optInt("beginTime");
        info.endTime = c.optInt("endTime");
        info.pushTitle = c.optString("pushTitle", null);
        info.pushContent = c.optString("pushContent", null);
    }
}
