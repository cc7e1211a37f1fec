/*
 * Tests of rules that several screens depend on: device ids surviving a cleared preference file,
 * the toast after a failed version check, dropping a repeated list page, feedback and report
 * uploads, the bitmap cache leaving a displayed bitmap usable, a worker thread taking an early
 * message, and the push receiver's manifest entry. Each test creates its own AppHost in setUp and
 * stops it in tearDown.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.model.DeviceInfo;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.thirds.PushSdkReceiver;
import com.garnebex.chepin.util.CacheFileHelper;
import com.prinobex.lib.image.BitmapCache;
import com.prinobex.lib.image.WorkerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Rules and error paths the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void deviceIdsSurviveAClearedPreferenceFile() throws Exception {
        host.startEntry();
        // Start-up registers the device and receives uid u10001 from the test server.
        assertTrue(host.waitFor(() -> "u10001".equals(AppConfig.getInstance().uid)));
        String uniqid = AppConfig.getInstance().uniqid;
        // The generated uniqid starts with the application package name.
        assertTrue(uniqid.startsWith("com.garnebex.chepin"));
        String url = host.server.appUrl();
        // Wipes the default preferences but keeps serverUrl, so the restarted app still reaches
        // the same test server.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().clear().putString("serverUrl", url).commit();
        host.newProcess();
        host.startEntry();
        // After a new process, uniqid and uid come back unchanged even though the default
        // preference file was cleared.
        assertEquals(uniqid, AppConfig.getInstance().uniqid);
        assertEquals("u10001", AppConfig.getInstance().uid);
        // DeviceInfo's static uid is restored as well.
        assertEquals("u10001", DeviceInfo.uid);
    }

    @Test
    public void failedVersionCheckTellsTheUser() {
        // Stopping the host before start-up makes the version check fail, and that failure must
        // show the network toast.
        host.stop();
        host.startEntry();
        assertTrue(host.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void lateDuplicatePageIsNotAddedTwice() {
        AtEntry entry = host.startEntry();
        FragNine nine = (FragNine) entry.getSupportFragmentManager().findFragmentById(R.id.rlay_entry_holder);
        FragMainList frag = (FragMainList) nine.tabInfos.get(0).getFragment();
        ListView lv = ListTabsTest.list(frag);
        assertTrue(host.waitFor(() -> ListTabsTest.rows(lv) == 5));
        // the reply for page 1 arrives again (it is the copy AppManager cached)
        frag.onNetHomeList(JsonApi.parseHomeData(CacheFileHelper.readCache(0, 9, "cache_data_1")), 9);
        host.idle();
        // The list stays at five rows, so the repeated page-1 reply for tab 9 is dropped rather
        // than appended.
        assertEquals(5, ListTabsTest.rows(lv));
    }

    @Test
    public void feedbackAndReportUploadsReachTheServer() throws Exception {
        host.startEntry();
        final List<Integer> codes = new ArrayList<Integer>();
        FragNetwork listener = new FragNetwork() {
            @Override
            public void onNetUploadFeedBack(com.garnebex.chepin.response.ActionResponse result) {
                codes.add(result.code);
            }

            @Override
            public void onNetProductReport(com.garnebex.chepin.response.ActionResponse result) {
                codes.add(result.code);
            }
        };
        // Request type 3 uploads feedback text and type 5 reports product 1013; both go through
        // AppManager.ReqData to the same listener.
        AppManager.ReqData(new com.garnebex.chepin.api.NetRequest(3, new org.json.JSONObject().put("text", "好用"), listener));
        AppManager.ReqData(new com.garnebex.chepin.api.NetRequest(5, new org.json.JSONObject().put("pid", 1013), listener));
        assertTrue(host.waitFor(() -> codes.size() == 2));
        // Both replies carry code 100.
        assertEquals("[100, 100]", codes.toString());
        // The server counts both uploads together, so the report adds to the feedback count.
        assertEquals(2, host.server.feedbackCount());
    }

    @Test
    public void bitmapStillShownIsNotRecycledWhenItsCacheEntryIsReplaced() {
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapCache.getInstance().put(shown, "http://127.0.0.1/img/p1.png", 4, 4);
        // The second put uses the same url and size, so it replaces the first entry; the first
        // bitmap must not be recycled, because a view may still show it.
        BitmapCache.getInstance().put(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://127.0.0.1/img/p1.png", 4, 4);
        assertFalse(shown.isRecycled());
    }

    @Test
    public void workerTakesAMessageRightAfterItStarts() {
        final List<Integer> got = new ArrayList<Integer>();
        WorkerThread worker = new WorkerThread() {
            @Override
            public void onReceiveMessage(int what) {
                // onReceiveMessage runs on the worker thread, so the list is locked both there and
                // in the polling check.
                synchronized (got) {
                    got.add(what);
                }
            }
        };
        worker.startWorker();
        // The message is sent immediately after startWorker, without waiting for the thread to be
        // ready, and it must still arrive.
        worker.sendMessage(7);
        assertTrue(host.waitFor(() -> { synchronized (got) { return got.size() == 1; } }));
        assertEquals(Integer.valueOf(7), got.get(0));
    }

    @Test
    public void pushReceiverIsRegisteredForPushMessages() {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(host.app.getPackageName());
        List<ResolveInfo> receivers = host.app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The first receiver the package manager resolves for the push action in this package must
        // be PushSdkReceiver.
        assertEquals(PushSdkReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }
}
