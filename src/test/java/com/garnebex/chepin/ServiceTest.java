/*
 * Tests of the commands JkjService takes through intent extras, and of the pieces those commands
 * use. They cover the start-up version check and its update dialog, forced updates, apk download
 * and install, a ranged download, notification actions, downloading another app, and the timed
 * push driven by ACTION_TIME_TICK. Because the test server reports a newer version, most tests
 * start the entry screen and wait for the start-up update dialog. Tests that need a clean slate
 * then reset ShadowDialog or cancel notifications. Each test builds its own AppHost and stops it
 * afterwards.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.storage.PushDataStore;
import com.garnebex.chepin.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

/** JkjService's commands. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns the text of the TextView with the given id inside a dialog.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsApk() {
        host.startEntry();
        // The start-up version check finds version 1.3.0 on the server and shows the update dialog
        // with its title and release notes.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("车品 1.3.0", text(dialog, R.id.update_dialog_title_text));
        assertEquals("1. 新增分类频道\n2. 修复已知问题", text(dialog, R.id.update_dialog_content_text));
        // Accepting starts the apk download; the install activity is started on the application
        // once the download finishes.
        dialog.findViewById(R.id.update_dialog_updateyes).performClick();
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        Intent install = shadowOf(host.app).getNextStartedActivity();
        // The install intent carries the apk MIME type and a file path as its data.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The apk is saved in downloadDir as chepin_13.apk.
        assertEquals(new File(StringUtils.downloadDir, "chepin_13.apk").getAbsolutePath(), apk.getAbsolutePath());
        assertTrue(apk.length() > 60000);
        // The download notification, id 1, carries a content intent once the download is done.
        Notification done = shadowOf(notifications()).getNotification(1);
        assertNotNull(done.contentIntent);
    }

    @Test
    public void userCheckOnLatestVersionSaysSo() {
        host.startEntry();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Drops the start-up dialog, so the null check below only sees what the about screen's
        // check produces.
        ShadowDialog.reset();
        // Makes the version query report version 13, so the server's latest version is no longer
        // newer.
        ApiUrls.setVersionQuery(13, StringUtils.channel);
        AtAboutInfo about = Robolectric.buildActivity(AtAboutInfo.class).setup().get();
        about.findViewById(R.id.text_check_update).performClick();
        assertTrue(host.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndCancelClosesTheApp() {
        AtEntry entry = host.startEntry();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A forced update passes its title, notice and apk url to the service as extras.
        host.app.startService(new Intent(host.app, JkjService.class).putExtra("NAME_FORCE_UPDATE", true)
                .putExtra("NAME_TITLE", "必须更新").putExtra("NAME_NOTICE", "旧版本已停用")
                .putExtra("NAME_APKURL", host.server.baseUrl() + "/apk/chepin_13.apk"));
        host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("必须更新", text(dialog, R.id.update_dialog_title_text));
        assertEquals("退出应用", text(dialog, R.id.update_dialog_updateno));
        // The forced dialog cannot be cancelled, and its second button carries the exit text
        // asserted above.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.update_dialog_updateno).performClick();
        // Pressing that button finishes the entry activity.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void forcedUpdateDownloadShowsProgressAndAFailureBringsTheDialogBack() {
        host.startEntry();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // the forced update names no package address: the download cannot start
        host.app.startService(new Intent(host.app, JkjService.class).putExtra("NAME_FORCE_UPDATE", true)
                .putExtra("NAME_TITLE", "必须更新").putExtra("NAME_NOTICE", "旧版本已停用"));
        host.idle();
        // Accepting switches the dialog to its progress layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_updateyes).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_content_progressbar));
        // Waits until the dialog shows its buttons again after the download fails.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_updateno) != null));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("退出应用", text(again, R.id.update_dialog_updateno));
        // The failure also shows the network toast.
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rangeEndingOneBytePastAFullBufferIsReadWhole() throws Exception {
        File part = new File(host.app.getFilesDir(), "part.apk");
        // Requests bytes 0 to 1024 of the served apk into part.apk; the end offset is inclusive.
        RangeDownloadThread range = new RangeDownloadThread(new URL(host.server.baseUrl() + "/apk/chepin_13.apk"), part, 0, 1024);
        // Calling start and then join makes the download finish before the checks run.
        range.start();
        range.join();
        // The range holds 1024 - 0 + 1 = 1025 bytes, and both the file and the thread's own count
        // must show that.
        assertEquals(1025, part.length());
        assertEquals(1025, range.getDownloadedBytes());
    }

    @Test
    public void notificationActionsReopenUpdateOrCountClearedPush() {
        host.startEntry();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.reset();
        // The notification action push_new_verion_msg brings the update dialog back.
        host.app.startService(new Intent(host.app, JkjService.class).putExtra("NAME_NOTIFICATION", "push_new_verion_msg"));
        host.idle();
        assertEquals("车品 1.3.0", text(ShadowDialog.getLatestDialog(), R.id.update_dialog_title_text));
        // Clears the recorded analytics events, so only the next action's event is compared.
        com.tendcloud.tenddata.TCAgent.events.clear();
        host.app.startService(new Intent(host.app, JkjService.class).putExtra("NAME_NOTIFICATION", "auto_push_del"));
        host.idle();
        // The action auto_push_del records exactly one event, ed_auto_push_clear.
        assertEquals("[ed_auto_push_clear]", com.tendcloud.tenddata.TCAgent.events.toString());
    }

    @Test
    public void downloadAppIntentSavesOnlyInsideDownloadFolder() {
        host.startEntry();
        // A FILE_NAME of "../escape" names a path outside downloadDir.
        host.app.startService(new Intent(host.app, JkjService.class).putExtra("NAME_DOWNLOAD_APPS", true)
                .putExtra("APP_NAME", "违章查询").putExtra("FILE_NAME", "../escape")
                .putExtra("APP_URL", host.server.baseUrl() + "/apk/tool.apk"));
        host.idle();
        // That request is refused, so no download notification with id 1 is posted.
        assertNull(shadowOf(notifications()).getNotification(1));
        // The same request with a plain file name does start the download.
        host.app.startService(new Intent(host.app, JkjService.class).putExtra("NAME_DOWNLOAD_APPS", true)
                .putExtra("APP_NAME", "违章查询").putExtra("FILE_NAME", "tool")
                .putExtra("APP_URL", host.server.baseUrl() + "/apk/tool.apk"));
        host.idle();
        assertNotNull(shadowOf(notifications()).getNotification(1));
        // The file is saved as FILE_NAME plus ".apk" in downloadDir, and the install screen is
        // started when it finishes.
        File apk = new File(StringUtils.downloadDir, "tool.apk");
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        assertTrue(apk.length() > 60000);
    }

    /**
     * Makes one push due and delivers a time tick: enabled is set to true so the push may be
     * posted, and autoPushTime is set one second in the past so it is due. Returns the next
     * autoPushTime that the tick handler stored, as a Calendar.
     */
    private Calendar tick() {
        AppManager.enabled = true;
        PushDataStore.pushData.autoPushTime = System.currentTimeMillis() - 1000;
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.idle();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(PushDataStore.pushData.autoPushTime);
        return c;
    }

    @Test
    public void timeTickPostsDuePushAndSchedulesNext() {
        host.startEntry();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        notifications().cancelAll();
        PushDataStore.pushData.beginTime = 0;
        Calendar next = tick();
        // The push is posted as notification id 16 with the title asserted below.
        Notification push = shadowOf(notifications()).getNotification(16);
        assertEquals("车品上新", shadowOf(push).getContentTitle().toString());
        Calendar expected = Calendar.getInstance();
        // The next push is autoPushDay days ahead, at the same hour and minute 0; a tick at 14:37
        // with autoPushDay 1 schedules 14:00 on the next day.
        expected.add(Calendar.DAY_OF_YEAR, PushDataStore.pushData.autoPushDay);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
        // no push while the app is in front
        AppManager.enabled = false;
        notifications().cancelAll();
        // An autoPushTime of 1 is long past, so only enabled being false keeps the push from being
        // posted.
        PushDataStore.pushData.autoPushTime = 1;
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.idle();
        assertNull(shadowOf(notifications()).getNotification(16));
    }

    @Test
    public void pushOutsideItsHoursMovesToTheWindowStart() {
        host.startEntry();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Calendar now = Calendar.getInstance();
        // Picks a one-hour window that never contains the current hour. For hours 0 to 19, begin
        // is the hour plus 3 (hour 10 gives 13). For hours 20 to 23 it wraps to 1 to 4 (hour 21
        // gives 2). The end hour, begin + 1, is at most 23.
        int begin = (now.get(Calendar.HOUR_OF_DAY) + 2) % 22 + 1;
        PushDataStore.pushData.beginTime = begin;
        PushDataStore.pushData.endTime = begin + 1;
        Calendar next = tick();
        // When the current time is outside the window, the next push moves to the window's start
        // hour and keeps the current minute; the delta of 1 allows for a minute passing during the
        // test.
        assertEquals(begin, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(now.get(Calendar.MINUTE), next.get(Calendar.MINUTE), 1);
    }
}
