/*
 * Loads and saves one shared PushConfig in the push_data preferences file. loadPushData creates
 * the instance on first use and overlays stored values onto it, and save writes it back. save does
 * nothing until loadPushData has run with a non-null context, because pushData starts as null.
 */
package com.garnebex.chepin.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnebex.chepin.util.StringUtils;

public final class PushDataStore
{
    public static PushConfig pushData = null;

    public PushDataStore()
    {
    }

    public static PushConfig loadPushData(Context context)
    {
        if(context == null)
            return null;
        // A later call reuses the same object, so earlier references see the reloaded values.
        if(pushData == null)
            pushData = new PushConfig();
        SharedPreferences sp = context.getSharedPreferences("push_data", Context.MODE_APPEND);
        // Each current field is the fallback, so keys never stored keep their defaults or whatever
        // was set in memory.
        pushData.autoPushDay = sp.getInt(PushConfig.autoPushDayKey, pushData.autoPushDay);
        pushData.autoPushTime = sp.getLong(PushConfig.autoPushTimeKey, pushData.autoPushTime);
        pushData.isSound = sp.getBoolean(PushConfig.soundKey, pushData.isSound);
        pushData.isVibrate = sp.getBoolean(PushConfig.vibrateKey, pushData.isVibrate);
        pushData.isCanClear = sp.getBoolean(PushConfig.canClearKey, pushData.isCanClear);
        pushData.beginTime = sp.getInt(PushConfig.beginTimeKey, pushData.beginTime);
        pushData.endTime = sp.getInt(PushConfig.endTimeKey, pushData.endTime);
        pushData.pushTitle = sp.getString(PushConfig.pushTitleKey, pushData.pushTitle);
        pushData.pushContent = sp.getString(PushConfig.pushContentKey, pushData.pushContent);
        return pushData;
    }

    public static void save(Context context)
    {
        if(context == null || pushData == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences("push_data", Context.MODE_APPEND).edit();
        editor.putInt(PushConfig.autoPushDayKey, pushData.autoPushDay);
        // A next push time below 1 counts as unset and is computed from autoPushDay and beginTime,
        // 3 and 11 by default, before storing. The computed value also stays in pushData.
        if(pushData.autoPushTime < 1L)
            pushData.autoPushTime = StringUtils.calcNextPushTime(pushData.autoPushDay, pushData.beginTime);
        editor.putLong(PushConfig.autoPushTimeKey, pushData.autoPushTime);
        editor.putBoolean(PushConfig.soundKey, pushData.isSound);
        editor.putBoolean(PushConfig.vibrateKey, pushData.isVibrate);
        editor.putBoolean(PushConfig.canClearKey, pushData.isCanClear);
        editor.putInt(PushConfig.beginTimeKey, pushData.beginTime);
        editor.putInt(PushConfig.endTimeKey, pushData.endTime);
        editor.putString(PushConfig.pushTitleKey, pushData.pushTitle);
        editor.putString(PushConfig.pushContentKey, pushData.pushContent);
        editor.commit();
    }
}
