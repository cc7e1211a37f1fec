/*
 * Tests of AtEntry started from the launcher intent. They cover the delay before the tabs appear,
 * the server config that renames the tabs, tab switching with its title, check state and TCAgent
 * events, and the order of the back-press prompts (share, then comment, then the exit dialog). The
 * entry is built in setUp, and most tests first advance the clock past the start delay.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.thirds.ShareConfig;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start, tabs, config retitling, exit. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {
    private AppHost host;
    private AtEntry entry;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The launch intent comes from the package manager, so AtEntry starts the way a launcher
        // would start it.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        ActivityController<AtEntry> controller = Robolectric.buildActivity(AtEntry.class, launch).setup();
        entry = controller.get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sends a full DOWN then UP pair, then idles so that the fragment switch and the title change
     * are done before the test asserts.
     */
    private void touch(int id) {
        View box = entry.findViewById(id);
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle();
    }

    private String title() {
        return ((TextView) entry.findViewById(R.id.text_title)).getText().toString();
    }

    @Test
    public void startShowsTabsAfterDelayAndServerConfigRetitlesThem() {
        // No tab box exists yet; the test expects the tabs only after the clock passes 2600 ms.
        assertEquals(null, entry.findViewById(R.id.chkb_jx));
        host.advance(2600);
        assertNotNull(entry.findViewById(R.id.chkb_jx));
        // Until the server config arrives, the title keeps its built-in text.
        assertEquals("9块9", title());
        // the version check started at message 8 brings config version 3: the tabs take its titles
        assertTrue(host.waitFor(() -> "精选好物".equals(((CheckBox) entry.findViewById(R.id.chkb_jx)).getText().toString())));
        assertEquals("9块9包邮", ((CheckBox) entry.findViewById(R.id.chkb_9)).getText().toString());
        assertEquals("车品分类", ((CheckBox) entry.findViewById(R.id.chkb_fenlei)).getText().toString());
        assertEquals("我的", ((CheckBox) entry.findViewById(R.id.chkb_personal_center)).getText().toString());
    }

    @Test
    public void touchingTabsSwitchesFragmentTitleChecksAndEvents() {
        host.advance(2600);
        host.waitFor(() -> "精选好物".equals(((CheckBox) entry.findViewById(R.id.chkb_jx)).getText().toString()));
        // Cleared so that the list is compared in full against the events recorded by the three
        // touches alone.
        TCAgent.events.clear();
        touch(R.id.chkb_personal_center);
        assertEquals("我的", title());
        assertTrue(((CheckBox) entry.findViewById(R.id.chkb_personal_center)).isChecked());
        assertTrue(!((CheckBox) entry.findViewById(R.id.chkb_9)).isChecked());
        assertNotNull(entry.findViewById(R.id.setting_layout_tb_login));
        touch(R.id.chkb_fenlei);
        assertEquals("车品分类", title());
        assertNotNull(entry.findViewById(R.id.llay_cate_grid_holder));
        touch(R.id.chkb_jx);
        assertEquals("精选好物", title());
        FragMainList jx = (FragMainList) entry.getSupportFragmentManager().findFragmentById(R.id.rlay_entry_holder);
        assertTrue(jx instanceof FragJx);
        assertTrue(host.waitFor(() -> ListTabsTest.rows(ListTabsTest.list(jx)) == 5));
        // The personal centre view can still be in the hierarchy, so the check is isShown and not
        // a null lookup.
        assertTrue(entry.findViewById(R.id.setting_layout_tb_login).isShown() == false);
        assertEquals("[event_id_29, event_id_19, event_id_jx]", TCAgent.events.toString());
    }

    @Test
    public void backAsksShareOnceThenExitDialogAndYesFinishes() {
        host.advance(2600);
        // the server's config: the share prompt at the 5th start, the comment prompt at the 3rd
        assertTrue(host.waitFor(() -> AppConfig.getInstance().commentTime == 3));
        assertEquals(5, ShareConfig.getInstance().shareAppTime);
        // runTime is set equal to shareAppTime (5), so this start counts as the one that asks for
        // a share.
        AppConfig.getInstance().runTime = 5;
        entry.onBackPressed();
        Intent share = shadowOf(entry).getNextStartedActivity();
        assertEquals(AtShare.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("NAME_SHARE_APP", false));
        // the comment prompt's turn takes the next back: no exit dialog yet
        Dialog before = ShadowDialog.getLatestDialog();
        entry.onBackPressed();
        // The comment prompt sets commentTime to 0, so it cannot claim a later back press.
        assertEquals(0, AppConfig.getInstance().commentTime);
        // Same dialog object: this back press opened no exit dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        entry.onBackPressed();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text);
        assertEquals("确定退出车品吗？", text.getText().toString());
        // Confirming the exit dialog finishes the entry activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_yes).performClick();
        assertTrue(entry.isFinishing());
    }
}
