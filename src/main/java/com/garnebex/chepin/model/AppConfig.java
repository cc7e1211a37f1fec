package com.garnebex.chepin.model;

/**
 * 本地配置参数
 */
public final class AppConfig extends Resettable {
    /**
     * 调试标记
     */
    public int debugMode;
    public int flagF = 0;
    public boolean enabledH = false;
    /**
     * 新版本下载URL
     */
    public String updateUrl;
    /**
     * 私钥名称
     */
    public String keyName;
    /**
     * 最小版本号
     */
    public int minVersion;
    /**
     * 该版本代号
     */
    public int versionCode;
    /**
     * 共享中心地址
     */
    public String sliceUrl;
    public String qrUrl;
    /**
     * 商品落地页
     */
    public String goodsUrl;
    /**
     * 商家落地页
     */
    public String mallUrl;
    /**
     * 图片路径
     */
    public String imageHost;
    public int countO = 0;
    public int countP = 0;

    /**
     * 值组key的前缀
     */
    public String keyPrefix;
    /**
     * 本地化语言
     */
    public String lang;
    /**
     * 区域码
     */
    public String regionCode;
    /**
     * 显示A标志
     */
    public boolean showA = true;
    /**
     * 显示C标志
     */
    public boolean showC = true;
    /**
     * 显示D标志
     */
    public boolean showD = true;
    public boolean extraFlag = false;
    /**
     * 应用名
     */
    public String appName;
    /**
     * 显示用主标题
     */
    public String mainTitle;
    /**
     * 导航栏用标题
     */
    public String navTitle;
    /**
     * 导航页url
     */
    public String webUrl;
    public int indexF = 0;
    public int indexG = 0;
    public String extraH = null;
    public String extraI = null;

    /**
     * 通知
     */
    public String notice;
    public String shareUrl;
    /**
     * 自定义的json key
     */
    public String jsonKey;
    /**
     * x字段
     */
    public String xField;
    /**
     * y字段
     */
    public String yField;
    /**
     * z字段
     */
    public String zField;
    /**
     * r字段
     */
    public String rField;
    public int sizeJ = 0;
    public int sizeQ = 0;
    /**
     * 渠道标记
     */
    public String channelCode;
    public String promoText;
    /**
     * 推荐语
     */
    public String offerText;
    /**
     * api口令salt
     */
    public String tokenSalt;
    /**
     * 构建id
     */
    public String buildId;
    /**
     * 集团ID
     */
    public String vendorId;
    public String extraText;
    public String extraValue;
    /**
     * 1 when the server has a newer version than the one that asked
     */
    public int updateFlag;
    /**
     * 配置版本
     */
    public int cfgVer;
    public boolean callTaobaoClient;
    public String title;
    public String logoUrl;
    public String taoDoAddr;
    public String serverUrl;
    public boolean isUseUmeng;
    public int commentTime;
    public int chkUpdateDays;
    public String shareAppWxContent;
    public String shareAppIcoImgUrl;
    public int shareAppClickTotal;
    public int shareAppTime;
    /**
     * 推送设置
     */
    public boolean isSound;
    public boolean isVibrate;
    public boolean isCanClear;
    public int beginTime;
    public int endTime;
    public String pushTitle;
    public String pushContent;
    /**
     * Does nothing, so a reset instance keeps every loaded value. Defaults come only from a new
     * instance: showA, showC and showD start true, other flags false, numbers zero, strings null.
     */
    @Override
    public final void reset() {

    }
}
