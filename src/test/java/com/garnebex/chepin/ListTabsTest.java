/*
 * Tests for the product list tabs inside the first entry fragment (FragNine). They cover paging at
 * the list end until the end row shows, pull-to-refresh with its saved refresh time, skipping a
 * request when a tab is shown again, the disk cache when the server is down, and reloading from
 * the retry view. The static helpers list, rows, scrollToEnd and pull are shared with the other
 * test classes.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.util.StringUtils;
import com.prinobex.pull.PRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The product list tabs. */
@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {
    private AppHost host;
    private AtEntry entry;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        entry = host.startEntry();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * FragNine keeps its page fragments in tabInfos; index 0 is the first list and index 1 is the
     * page chosen by the 19 radio.
     */
    private FragMainList tab(int index) {
        FragNine nine = (FragNine) entry.getSupportFragmentManager().findFragmentById(R.id.rlay_entry_holder);
        return (FragMainList) nine.tabInfos.get(index).getFragment();
    }

    static ListView list(FragMainList frag) {
        return ((PRefreshListView) frag.getView().findViewById(R.id.lView_entry_lv_products)).getRefreshableView();
    }

    static int rows(ListView lv) {
        // Only footers are subtracted, because these lists have no header rows; a missing adapter
        // counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** The user scrolls to the end of the list and lets go. */
    static void scrollToEnd(ListView lv) {
        // Calls the list's scroll listener directly, with first visible 0 and visible count equal
        // to total count, so the end looks reached; the IDLE state that follows is what starts the
        // next load.
        AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
        int count = lv.getAdapter().getCount();
        l.onScroll(lv, 0, count, count);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The drag goes from y 10 to 40 and then to 400 before the finger lifts; the first move starts
     * the pull, and the 390 px total is meant to pass the release distance.
     */
    static void pull(View refreshList) {
        long t = SystemClock.uptimeMillis();
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 40, 0));
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void listLoadsPagesAtItsEndUntilTheLastShowsTheEndRow() {
        ListView lv = list(tab(0));
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        // the row images come from the server, sized for the list
        int size = (int) (AppManager.screenWidth * 0.42);
        assertTrue(host.waitFor(() -> ((android.widget.ImageView) lv.getChildAt(0).findViewById(R.id.imageview_goods_pic))
                .getDrawable().getIntrinsicWidth() == size));
        // the row tells how many bought the product, as the server counts them
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("173人购买", ((android.widget.TextView) first.findViewById(R.id.text_order_count)).getText().toString());
        scrollToEnd(lv);
        assertTrue(host.waitFor(() -> rows(lv) == 10));
        scrollToEnd(lv);
        // The third page adds only 2 rows to reach 12, which makes it the last page and shows the
        // end footer.
        assertTrue(host.waitFor(() -> rows(lv) == 12));
        View footer = tab(0).getView().findViewById(R.id.layout_footerview_end);
        assertTrue(footer.getVisibility() == View.VISIBLE);
        // the 19 and 29 pages are lists of their own; the title bar's radio turns to its page
        FragNine nine = (FragNine) entry.getSupportFragmentManager().findFragmentById(R.id.rlay_entry_holder);
        entry.findViewById(R.id.frag_nine_radio_19).performClick();
        host.idle();
        // The radio click moves the pager to page 1, and that page then loads its own first page.
        assertEquals(1, nine.pager.getCurrentItem());
        ListView lv19 = list(tab(1));
        assertTrue(host.waitFor(() -> rows(lv19) == 5));
        assertEquals("座椅缝隙盒", ((com.garnebex.chepin.model.ProductEntry) lv19.getAdapter().getItem(0)).name);
    }

    @Test
    public void pullReloadsFirstPageAndKeepsRefreshTime() {
        ListView lv = list(tab(0));
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        scrollToEnd(lv);
        assertTrue(host.waitFor(() -> rows(lv) == 10));
        long before = AppConfig.getInstance().rfreshTime9;
        lv.setSelection(0);
        // The clock moves forward so that the new refresh time is strictly later than before.
        host.advance(1000);
        pull(tab(0).getView().findViewById(R.id.lView_entry_lv_products));
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        // The refresh time has to be both written to default preferences and held in AppConfig
        // with the same value.
        long saved = PreferenceManager.getDefaultSharedPreferences(host.app).getLong("rfreshTime9", 0);
        assertTrue(saved > before);
        assertEquals(saved, AppConfig.getInstance().rfreshTime9);
    }

    @Test
    public void shownAgainWithinIntervalShowsHeldEntriesWithoutAsking() {
        ListView lv = list(tab(0));
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        host.stop();
        // Shown again with the server stopped, inside the interval the tab must reuse its held
        // rows.
        tab(0).onSelected(true);
        // a request sent by mistake would fail against the stopped server and toast
        host.settle();
        assertEquals(5, rows(lv));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheCopyCachedOnDisk() throws Exception {
        assertTrue(host.waitFor(() -> rows(list(tab(0))) == 5));
        // a new process with the server down: the page cached by the first run is shown
        entry.finish();
        host.idle();
        host.newProcess();
        host.stop();
        entry = host.startEntry();
        ListView lv = list(tab(0));
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        assertEquals("车用纸巾盒", ((com.garnebex.chepin.model.ProductEntry) lv.getAdapter().getItem(0)).name);
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullFromTheRetryViewReloadsOnceTheServerAnswers() throws Exception {
        assertTrue(host.waitFor(() -> rows(list(tab(0))) == 5));
        entry.finish();
        host.newProcess();
        // a new process with nothing cached and the server out of reach: the retry view shows
        try (Stream<Path> files = Files.walk(new File(StringUtils.dataCachePath).toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        String live = PreferenceManager.getDefaultSharedPreferences(host.app).getString("serverUrl", "");
        int closed;
        // The port is read and then released when the try block ends, so requests to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("serverUrl", live.replace(host.server.baseUrl(), "http://127.0.0.1:" + closed)).commit();
        entry = host.startEntry();
        View retry = tab(0).getView().findViewById(R.id.llay_error_retry);
        assertTrue(host.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        // the server answers again: pulling the list down over the retry view reloads page 1
        AppConfig.getInstance().serverUrl = live;
        // The pull goes to the retry view's parent, which is the pull-to-refresh list.
        pull((View) retry.getParent());
        assertTrue(host.waitFor(() -> rows(list(tab(0))) == 5));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
