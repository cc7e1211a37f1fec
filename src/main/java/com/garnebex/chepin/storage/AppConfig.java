/*
 * Holds the app's settings in one shared instance that callers read and change directly through
 * public fields. save writes most fields to the default shared preferences under keys matching
 * their names. increaseRunTime persists only the run counter. A new instance starts from the
 * constructor defaults.
 */
package com.garnebex.chepin.storage;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppConfig
{
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static AppConfig instance = null;
	public int codeVer = 0;
	public int cfgVer = 0;
	public String regTbUrl;
	public String taoDoAddr;
	public int chkUpdateDays;
    public long chkUpdateTime;
	public boolean isFirst;
	public boolean goodsIsShowNotice;
	public long rfreshTimeJx;
	public long rfreshTime9;
	public long rfreshTime19;
	public long rfreshTime29;
	public long rfreshTimeQj;
	public long runTime;
	public String commentNotice;
	public String tabTitleJx;
	public String tabTitle9;
	public String tabTitle19;
	public String tabTitle29;
	public String tabTitleChao;

	public String tag;
	public String pushTags;
	public boolean isUseUmeng;
	public boolean isShowGoTaobaoDlg;
	public int commentTime;
	public int pushType;

	public String serverUrl;
    public String imgUrl;
	public String shareUrl;
	public String uid;
	public String uniqid;

	public int appListVer;
	public boolean isShowAppAd;

	/**
	 * First run, notices and the go-to-Taobao dialog start on, push type and app list version
	 * start at 1, and the app ad starts hidden. Counters and refresh times start at zero. String
	 * fields not set here stay null until assigned.
	 */
	public AppConfig()
	{
		chkUpdateDays = 0;
        chkUpdateTime = 0;
		isFirst = true;
		goodsIsShowNotice = true;
		rfreshTimeJx = 0;
		rfreshTime9 = 0;
		rfreshTime19 = 0;
		rfreshTime29 = 0;
		rfreshTimeQj = 0;
		runTime = 0;
		tag = null;
		isUseUmeng = true;
		isShowGoTaobaoDlg = true;
		commentTime = 0;
		pushType = 1;
        appListVer = 1;
        isShowAppAd = false;
    }

	public static AppConfig getInstance()
	{
		if(instance == null)
			instance = new AppConfig();
		return instance;
	}

	/**
	 * Does nothing for a null context. Every field except runTime and tag is written, and commit
	 * writes synchronously, so the call blocks until the preferences are stored.
	 */
	public static void save(Context context)
	{
		if(context == null)
			return;
		AppConfig appconfig = getInstance();
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("isFirst", appconfig.isFirst);
		editor.putInt("codeVer", appconfig.codeVer);
		editor.putInt("cfgVer", appconfig.cfgVer);
		editor.putLong("rfreshTimeJx", appconfig.rfreshTimeJx);
		editor.putLong("rfreshTime9", appconfig.rfreshTime9);
		editor.putLong("rfreshTime19", appconfig.rfreshTime19);
		editor.putLong("rfreshTime29", appconfig.rfreshTime29);
		editor.putLong("rfreshTimeQj", appconfig.rfreshTimeQj);
		editor.putString("regTbUrl", appconfig.regTbUrl);
		editor.putString("taoDoAddr", appconfig.taoDoAddr);
		// pushTags is the one field stored under a key that differs from its name.
		editor.putString("push_tags", appconfig.pushTags);
		editor.putBoolean("isUseUmeng", appconfig.isUseUmeng);
		editor.putBoolean("isShowGoTaobaoDlg", appconfig.isShowGoTaobaoDlg);
		editor.putInt("commentTime", appconfig.commentTime);
		editor.putString("commentNotice", appconfig.commentNotice);
		editor.putString("tabTitleJx", appconfig.tabTitleJx);
		editor.putString("tabTitle9", appconfig.tabTitle9);
		editor.putString("tabTitle19", appconfig.tabTitle19);
		editor.putString("tabTitle29", appconfig.tabTitle29);
		editor.putString("tabTitleChao", appconfig.tabTitleChao);
		editor.putInt("chkUpdateDays", appconfig.chkUpdateDays);
		editor.putLong("chkUpdateTime", appconfig.chkUpdateTime);
		editor.putBoolean("goodsIsShowNotice", appconfig.goodsIsShowNotice);
		editor.putInt("pushType", appconfig.pushType);
		editor.putString("serverUrl", appconfig.serverUrl);
		editor.putString("shareUrl", appconfig.shareUrl);
        editor.putString("imgUrl", appconfig.imgUrl);
		editor.putInt("appListVer", appconfig.appListVer);
		editor.putBoolean("isShowAppAd", appconfig.isShowAppAd);
        editor.putString("uid", appconfig.uid);
        editor.putString("uniqid", appconfig.uniqid);
		editor.commit();
	}

	/**
	 * The instance is fetched before the null check, so a null context leaves runTime unchanged.
	 * Otherwise a count of 4 becomes 5 both in memory and in preferences.
	 */
	public static void increaseRunTime(Context context)
	{
		AppConfig appconfig = getInstance();
		if(context == null)
			return;
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		appconfig.runTime = appconfig.runTime + 1L;
		editor.putLong("runTime", appconfig.runTime);
		editor.commit();
	}
}
