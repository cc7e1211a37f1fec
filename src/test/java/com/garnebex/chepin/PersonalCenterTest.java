/*
 * Tests for the personal centre tab of AtEntry. They cover the account login and logout texts, the
 * five order rows and the AlibabaSDK calls they record, the rows that open other screens, the
 * feedback and push switch, clearing the image cache, and the app list that shows when the
 * isShowAppAd preference is on. openTab starts the entry and switches to the tab, so any
 * preference or database state a test needs must be set before it is called.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.garnebex.chepin.model.AppItem;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.storage.AppDatabase;
import com.garnebex.chepin.thirds.TaobaoHelper;
import com.garnebex.chepin.util.StringUtils;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The personal centre tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    private AppHost host;
    private AtEntry entry;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sends a lone ACTION_UP to the tab box, as CategoryTest does, then idles so the tab's views
     * exist before any lookup.
     */
    private void openTab() {
        entry = host.startEntry();
        View box = entry.findViewById(R.id.chkb_personal_center);
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle();
    }

    private String text(int id) {
        return ((TextView) entry.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent started by the click, or null if the click started nothing.
     */
    private Intent clicked(int id) {
        entry.findViewById(id).performClick();
        host.idle();
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void loginLogoutAndOrderPages() {
        openTab();
        assertEquals("登录淘宝账号", text(R.id.setting_text_tb_login));
        // The test expects login to finish within this click and idle, because the text is checked
        // right after.
        entry.findViewById(R.id.setting_layout_tb_login).performClick();
        host.idle();
        assertEquals("已登录淘宝账号", text(R.id.setting_text_tb_login));
        assertEquals("退出登录", text(R.id.setting_text_tb_login_action));
        entry.findViewById(R.id.setting_layout_tb_login).performClick();
        TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text);
        assertEquals("确定退出淘宝账号吗？", ask.getText().toString());
        // The dialog's yes button ends the session, and the row's texts return to their logged-out
        // form.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_yes).performClick();
        assertFalse(TaobaoHelper.isLoggedIn());
        assertEquals("登录淘宝账号", text(R.id.setting_text_tb_login));
        assertEquals("登录", text(R.id.setting_text_tb_login_action));
        // Cleared so that the five clicks alone are compared, in row order, against order tabs 0
        // to 4.
        AlibabaSDK.calls.clear();
        for (int id : new int[] { R.id.setting_text_all_orders, R.id.setting_text_wait_pay, R.id.setting_text_wait_send,
                R.id.setting_text_wait_receive, R.id.setting_text_wait_review }) {
            entry.findViewById(id).performClick();
        }
        assertEquals("[orders:0, orders:1, orders:2, orders:3, orders:4]", AlibabaSDK.calls.toString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        openTab();
        assertEquals(AtProductLikeList.class.getName(), clicked(R.id.setting_rlay_my_like).getComponent().getClassName());
        Intent help = clicked(R.id.setting_rlay_help);
        assertEquals(AtWeb.class.getName(), help.getComponent().getClassName());
        assertEquals("帮助", help.getStringExtra("NAME_TITLE"));
        // The share row opens the share screen in its share-app mode.
        assertTrue(clicked(R.id.setting_rlay_share_app).getBooleanExtra("NAME_SHARE_APP", false));
        Intent about = clicked(R.id.setting_rlay_about_me);
        assertEquals(AtAboutInfo.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the captured intent to read the version text it shows.
        AtAboutInfo info = org.robolectric.Robolectric.buildActivity(AtAboutInfo.class, about).setup().get();
        assertEquals("当前版本：1.2.0", ((TextView) info.findViewById(R.id.text_about_version)).getText().toString());
        FeedbackAgent.calls.clear();
        entry.findViewById(R.id.setting_rlay_feedback).performClick();
        assertEquals("[sync, startFeedbackActivity]", FeedbackAgent.calls.toString());
        View push = entry.findViewById(R.id.setting_chger_push_mode);
        // the switch leaves the window and comes back: it still shows its state and takes taps
        ViewGroup row = (ViewGroup) push.getParent();
        int at = row.indexOfChild(push);
        row.removeView(push);
        row.addView(push, at);
        assertFalse(((BitmapDrawable) ((ImageView) push).getDrawable()).getBitmap().isRecycled());
        long t = SystemClock.uptimeMillis();
        push.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The tap after reattach still reaches the switch and sets pushType to 2.
        assertEquals(2, AppConfig.getInstance().pushType);
    }

    @Test
    public void clearCacheEmptiesFoldersAndResetsLabel() throws Exception {
        openTab();
        // A file is placed in the image cache first, so that clearing has something to delete.
        File cached = new File(StringUtils.imageCachePath + "old.png");
        assertTrue(cached.createNewFile());
        entry.findViewById(R.id.setting_rlay_clear_cache).performClick();
        // The label changes at once while clearing runs, and it returns only when clearing is
        // done.
        assertEquals("正在清除缓存…", text(R.id.setting_text_clear_cache));
        assertTrue(host.waitFor(() -> "清除缓存".equals(text(R.id.setting_text_clear_cache))));
        assertFalse(cached.exists());
    }

    /**
     * Saves one app to the database; the tab reads it from there and loads its icon from the test
     * server.
     */
    private void storeApp() {
        AppItem item = new AppItem();
        item.appId = 7;
        item.name = "违章查询";
        item.pkgName = "com.example.weizhang";
        item.iconUrl = host.server.baseUrl() + "/img/app7.png";
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        apps.add(item);
        AppDatabase.getInstance(host.app).setAppList(apps);
    }

    @Test
    public void appListLoadedAfterTheTabIsShownOnItsBroadcast() {
        // The preference is committed before the tab opens, because the tab checks it when it is
        // built.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("isShowAppAd", true).commit();
        openTab();
        // Nothing is stored yet, so the app section stays hidden.
        assertEquals(View.GONE, entry.findViewById(R.id.setting_llayt_app_root).getVisibility());
        storeApp();
        // The app list is loaded first and the broadcast sent after, so the tab finds the list
        // when the broadcast reaches it.
        AppManager.loadAppList();
        host.app.sendBroadcast(new Intent("com.garnebex.chepin.service.load.apps"));
        host.idle();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.setting_llayt_app_root).getVisibility());
        LinearLayout holder = (LinearLayout) entry.findViewById(R.id.setting_llayt_app_holder);
        assertEquals("违章查询", ((TextView) holder.getChildAt(0).findViewById(R.id.text_app_name)).getText().toString());
    }

    @Test
    public void appListShownWhenEnabledAndOffersInstall() {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("isShowAppAd", true).commit();
        // The app is stored before the tab opens, so the section shows without any broadcast.
        storeApp();
        openTab();
        LinearLayout holder = (LinearLayout) entry.findViewById(R.id.setting_llayt_app_holder);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.setting_llayt_app_root).getVisibility());
        assertEquals("违章查询", ((TextView) holder.getChildAt(0).findViewById(R.id.text_app_name)).getText().toString());
        // Tapping the icon asks before downloading, and the dialog text names the app.
        holder.getChildAt(0).findViewById(R.id.image_app_icon).performClick();
        TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_text);
        assertEquals("下载违章查询？", ask.getText().toString());
    }
}
