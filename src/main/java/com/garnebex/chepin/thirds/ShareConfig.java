/*
 * Keeps the share wording and the share-app prompt counters as public fields on one lazily created
 * instance, which callers read and write directly. load copies each stored value, or an inline
 * default, into that instance. save writes the texts and two of the counters back, and
 * saveShareData writes only the shared flag and the click count. All three use the same
 * preferences file, so the next load sees whatever either writer stored.
 */
package com.garnebex.chepin.thirds;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the share texts and share-app prompt counters in one shared instance. load fills it from
 * the "prinobex_share_data" preferences, and save and saveShareData write parts of it back.
 */
public final class ShareConfig implements ShareConfigSource {
	/**
	 * Stored under a key that differs from the field name; load defaults it to true.
	 */
	public boolean callTaobaoClient = true;

	/**
	 * Per-item share texts; the defaults set in load carry placeholders such as <title>, <editor>
	 * and <price> rather than final wording.
	 */
	public String shareQQTitle, shareQQContent, shareQQComment, shareWeiboContent, shareWxTitle, shareWxContent;

	// ==================== 分享应用的文案

	public String shareAppUiTitle;

	public String shareAppUiContent;

	public String shareAppQQTitle, shareAppQQContent, shareAppQQComment, shareAppWeiboContent, shareAppWxTitle,
			shareAppWxContent;

	public String shareAppIcoImgUrl;

	/**
	 * Holds 0 until load runs, after which a missing stored value defaults to 20; persisted by
	 * save.
	 */
	public int shareAppClickTotal = 0;

	/**
	 * Written back only by saveShareData, not by save.
	 */
	public int shareAppClickCount = 0;

	/**
	 * Defaults to 1 in load; persisted by save.
	 */
	public int shareAppTime = 0;

	/**
	 * Loaded from the isAlreadyShared key and, like the click count, written only by
	 * saveShareData.
	 */
	public boolean alreadyShared = false;

	private static ShareConfig instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so load,
	 * save and all callers share one set of fields.
	 */
	public static ShareConfig getInstance() {
		if (instance == null) {
			instance = new ShareConfig();
		}
		return instance;
	}

	public static void save(Context context) {
		if (context == null) {
			return;
		}

		ShareConfig sc = ShareConfig.getInstance();
		// Reads the fields through getInstance, so calling save before load writes the initial
		// field values.
		SharedPreferences.Editor editor = context.getSharedPreferences("prinobex_share_data", Context.MODE_APPEND).edit();

		editor.putBoolean("isCallTaobaoClient", sc.callTaobaoClient);
		editor.putString("shareQQTitle", sc.shareQQTitle);
		editor.putString("shareQQContent", sc.shareQQContent);
		editor.putString("shareQQComment", sc.shareQQComment);
		editor.putString("shareWeiboContent", sc.shareWeiboContent);
		editor.putString("shareWxTitle", sc.shareWxTitle);
		editor.putString("shareWxContent", sc.shareWxContent);

		// ====================APP相关

		editor.putString("shareAppUiTitle", sc.shareAppUiTitle);
		editor.putString("shareAppUiContent", sc.shareAppUiContent);
		editor.putString("shareAppQQTitle", sc.shareAppQQTitle);
		editor.putString("shareAppQQContent", sc.shareAppQQContent);
		editor.putString("shareAppQQComment", sc.shareAppQQComment);
		editor.putString("shareAppWeiboContent", sc.shareAppWeiboContent);
		editor.putString("shareAppWxTitle", sc.shareAppWxTitle);
		editor.putString("shareAppWxContent", sc.shareAppWxContent);
		editor.putString("shareAppIcoImgUrl", sc.shareAppIcoImgUrl);
		editor.putInt("shareAppClickTotal", sc.shareAppClickTotal);
		editor.putInt("shareAppTime", sc.shareAppTime);

		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * Overwrites every field of the shared instance from storage, using the inline default for any
	 * missing key, and returns that same instance; a null context returns null and leaves the
	 * fields as they were.
	 */
	public static ShareConfigSource load(Context context) {
		if (context == null) {
			return null;
		}

		ShareConfig sc = ShareConfig.getInstance();
		SharedPreferences prefs = context.getSharedPreferences("prinobex_share_data", Context.MODE_APPEND);

		sc.callTaobaoClient = prefs.getBoolean("isCallTaobaoClient", true);
		sc.shareQQTitle = prefs.getString("shareQQTitle", "<title>");
		sc.shareQQContent = prefs.getString("shareQQContent", "<editor>");
		sc.shareQQComment = prefs.getString("shareQQComment", "这个才卖<price>元，真便宜，还包邮！推荐你也来看看~O(∩_∩)O~");
		sc.shareWeiboContent = prefs.getString("shareWeiboContent", "<title>，好便宜啊，才卖<price>，还包邮！赶紧抢啊");
		sc.shareWxTitle = prefs.getString("shareWxTitle", "<title>");
		sc.shareWxContent = prefs.getString("shareWxContent", "<editor>");

		sc.alreadyShared = prefs.getBoolean("isAlreadyShared", false);
		sc.shareAppClickTotal = prefs.getInt("shareAppClickTotal", 20);
		sc.shareAppClickCount = prefs.getInt("shareAppClickCount", 0);
		sc.shareAppTime = prefs.getInt("shareAppTime", 1);
		sc.shareAppUiTitle = prefs.getString("shareAppUiTitle", "推荐应用给好友");
		sc.shareAppUiContent = prefs.getString("shareAppUiContent", "如果觉得我们的应用还不赖请分享给好友们吧！选择如下方式即可分享：");
		sc.shareAppQQTitle = prefs.getString("shareAppQQTitle", "很靠谱的应用");
		sc.shareAppQQContent = prefs.getString("shareAppQQContent", "这个应用很靠谱，推荐的宝贝相当给力啊! 吐血推荐~~");
		sc.shareAppQQComment = prefs.getString("shareAppQQComment", "9块9，还包邮！推荐的宝贝超级赞~~推荐亲们也来看看！");
		sc.shareAppWeiboContent = prefs.getString("shareAppWeiboContent", "这个应用很靠谱，推荐的宝贝相当给力啊! 9块9，还包邮！吐血推荐~~");
		sc.shareAppWxTitle = prefs.getString("shareAppWxTitle", "这个应用很靠谱，推荐的宝贝相当给力啊! 吐血推荐~~");
		sc.shareAppWxContent = prefs.getString("shareAppWxContent", "9块9，还包邮！每天精选最超值的包邮宝贝！");
		sc.shareAppIcoImgUrl = prefs.getString("shareAppIcoImgUrl", "http://cdn.example/app/icon.png");

		return sc;
	}

	public static void saveShareData(Context context) {
		// Unlike save, this does not create the instance, so nothing is written if neither load
		// nor getInstance has run yet.
		if (context == null || instance == null) {
			return;
		}

		SharedPreferences.Editor editor = context.getSharedPreferences("prinobex_share_data", Context.MODE_APPEND).edit();

		editor.putBoolean("isAlreadyShared", instance.alreadyShared);
		editor.putInt("shareAppClickCount", instance.shareAppClickCount);

		editor.commit();
	}
}
