/*
 * Plain holder of notification settings, with the preference key for each setting kept as a static
 * string beside its default value.
 */
package com.garnebex.chepin.storage;

public final class PushConfig
{
    //推送设置项名称
    public static String autoPushDayKey = "autoPushDay";
    /**
     * Keys name the stored values in the push_data preferences; renaming one leaves any earlier
     * stored value unread.
     */
    public static String autoPushTimeKey = "autoPushTime";
    public static String soundKey = "isound";
    public static String vibrateKey = "isVibrate";
    public static String canClearKey = "isCanClear";
    public static String beginTimeKey = "beginTime";
    public static String endTimeKey = "endTime";
    public static String pushTitleKey = "pushTitle";
    public static String pushContentKey = "pushContent";

    //推送设置项
    public int autoPushDay = 3;                 //自动推送天数
    public long autoPushTime = 0;                 //自动推送的下次时间
    public boolean isSound = true;               //是否要响铃
    public boolean isVibrate = true;            //是否要振动
    public boolean isCanClear = false;          //是否能清除通知栏
    /**
     * beginTime is also passed with autoPushDay to calcNextPushTime when PushDataStore saves
     * without a next push time.
     */
    public int beginTime = 11;                  //开始时间点
    public int endTime = 22;                    //结束时间点
    public String pushTitle = "9块9包邮";             //推送标题
    public String pushContent = "一大波新宝贝已上架，快来抢啊~";  //推送内容

    public PushConfig()
    {
    }
}
