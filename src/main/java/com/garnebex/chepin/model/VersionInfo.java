/*
 * Carries the server's answer to a version check: the newest version and how to fetch it, share
 * texts for each channel, tab titles, push settings and a set of flags and counters. Every field
 * is public and is written directly by whoever reads the reply; this class checks nothing and
 * derives nothing. Fields with an initializer start from that value and the rest start from Java's
 * defaults. Because reset leaves everything as loaded, code that needs the defaults back has to
 * make a new instance rather than reset an old one.
 */
package com.garnebex.chepin.model;

/**
 * 版本检查的结果：新版本信息和服务器下发的配置
 */
public final class VersionInfo extends Resettable {
    /**
     * 自动推送间隔天数
     */
    public int autoPushDay;
    /**
     * Fields with an explicit initial value keep it until the reader overwrites it, so a reply
     * that leaves one out yields that value, not a leftover from a previous reply.
     */
    public int flagF = 0;
    public boolean enabledH = false;
    public String shareAppQQComment;
    /**
     * 评价提示语
     */
    public String commentNotice;
    /**
     * 最新版本号
     */
    public int latestVersion;
    /**
     * 更新方式：2 为强制更新
     */
    public int updateType;
    /**
     * 应用分享地址
     */
    public String shareUrl;
    public String shareAppUiTitle;
    /**
     * 淘宝注册页
     */
    public String regTbUrl;
    public String shareWxTitle;
    public String shareQQTitle;
    public int countO = 0;
    public int countP = 0;

    public String shareQQComment;
    public String shareWeiboContent;
    public String shareAppUiContent;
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
    public String tabTitle9;
    public String tabTitle19;
    public String shareAppWxTitle;
    public int indexF = 0;
    public int indexG = 0;
    public String extraH = null;
    public String extraI = null;

    public String shareWxContent;
    public String shareAppQQTitle;
    public String shareQQContent;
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
     * 新版本下载URL
     */
    public String apkUrl;
    public String tabTitleChao;
    public String tabTitle29;
    /**
     * 图片地址前缀
     */
    public String imgUrl;
    /**
     * 更新说明
     */
    public String updateNotice;
    public String shareAppWeiboContent;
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
    public String shareAppQQContent;
    public String tabTitleJx;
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
