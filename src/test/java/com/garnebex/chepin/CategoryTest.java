/*
 * Robolectric tests that drive the category tab on the entry screen, the standalone category grid
 * screen, the category content list and the activity page against the server that AppHost runs,
 * and check the intents that each tile and banner starts. Each test builds a new AppHost in setUp
 * and stops it in tearDown. Lists are counted with rows, which leaves out header and footer views.
 * Paging is driven through ListTabsTest.scrollToEnd, so these tests depend on how that helper
 * reaches the end of a list.
 */
package com.garnebex.chepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.view.CustomViewPager;
import com.prinobex.pull.PRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

/** The category tab and screen, category content and activity pages. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * Built again for every test, so no test sees the screens or server of another.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The activity tiles: views tagged with their image URL under the grid. */
    private static View findTile(View root, String title) {
        // Searches depth-first in child order and returns the parent of the first TextView whose
        // text equals the title. It returns null when nothing matches, which lets the waitFor
        // lambdas keep returning false until the server's tiles are built.
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            // The title's direct container is taken as the tile, so clicks go to the view that
            // carries the click handler and the image.
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTile(((ViewGroup) root).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void categoryTabOpensCategoryAndActivityScreens() {
        AtEntry entry = host.startEntry();
        View box = entry.findViewById(R.id.chkb_fenlei);
        // Only an ACTION_UP is sent, with down time equal to event time; the test relies on the
        // tab box switching on the up event alone, and idle then runs the posted work that builds
        // the tab.
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle();
        LinearLayout grid = (LinearLayout) entry.findViewById(R.id.llay_cate_grid_holder);
        // the tab has no title bar of its own under the entry's
        assertFalse(AppHost.screenTexts(entry).contains("返回"));
        // the first category tile opens the category screen for category 1
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call in this test
        // sees only the activity started after it.
        Intent cate = shadowOf(entry).getNextStartedActivity();
        assertEquals(AtCateContent.class.getName(), cate.getComponent().getClassName());
        assertEquals(1, cate.getIntExtra("NAME_CATE", 0));
        assertEquals("内饰", cate.getStringExtra("NAME_TITLE"));
        // activity tiles come from the server (action 8)
        assertTrue(host.waitFor(() -> findTile(grid, "车品特卖会") != null));
        // The tile is looked up again by title rather than held, so the click reaches whichever
        // view the grid currently shows.
        findTile(grid, "车品特卖会").performClick();
        Intent act = shadowOf(entry).getNextStartedActivity();
        assertEquals(AtActivity.class.getName(), act.getComponent().getClassName());
        // The same id 31 opens this activity page directly in the later tests, so the tile and
        // those tests address the same server record.
        assertEquals(31, act.getIntExtra("NAME_ID", 0));
        // The second tile leads to a web screen rather than an activity page, and its URL extra
        // must come through unchanged.
        findTile(grid, "淘宝汽车频道").performClick();
        Intent web = shadowOf(entry).getNextStartedActivity();
        assertEquals(AtWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("http://h5.m.taobao.com/car/index.html", web.getStringExtra("NAME_WEBURL"));
    }

    @Test
    public void topButtonOpensCategoryScreenWithTiles() {
        AtEntry entry = host.startEntry();
        entry.findViewById(R.id.button_cate).performClick();
        Intent grid = shadowOf(entry).getNextStartedActivity();
        assertEquals(AtCateGrid.class.getName(), grid.getComponent().getClassName());
        // The screen is built from the captured intent, so it receives exactly the extras the
        // entry screen passed.
        AtCateGrid screen = Robolectric.buildActivity(AtCateGrid.class, grid).setup().get();
        assertEquals("分类", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        LinearLayout holder = (LinearLayout) screen.findViewById(R.id.llay_cate_grid_holder);
        assertTrue(host.waitFor(() -> findTile(holder, "洗车养护专场") != null));
        // each tile's image comes from the server; loading them is no network error
        ImageView icon = (ImageView) findTile(holder, "洗车养护专场").findViewById(R.id.image_icon);
        // Waiting for the drawable before reading the toast shows that the image fetch has
        // finished, so a null toast means that no network error was reported for it.
        assertTrue(host.waitFor(() -> icon.getDrawable() != null));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        findTile(holder, "洗车养护专场").performClick();
        assertEquals(32, shadowOf(screen).getNextStartedActivity().getIntExtra("NAME_ID", 0));
    }

    /**
     * Counts product rows only; for example, 7 adapter items with 1 header and 1 footer give 7 - 1
     * - 1 = 5.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void categoryContentPagesToItsEnd() {
        Intent intent = new Intent(host.app, AtCateContent.class).putExtra("NAME_CATE", 2).putExtra("NAME_TITLE", "导航");
        AtCateContent screen = Robolectric.buildActivity(AtCateContent.class, intent).setup().get();
        ListView lv = ((PRefreshListView) screen.findViewById(R.id.lView_cate_content_products)).getRefreshableView();
        // The first page brings 5 rows and the second only 1 more, so a short page follows and the
        // list must treat it as the last.
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        ListTabsTest.scrollToEnd(lv);
        assertTrue(host.waitFor(() -> rows(lv) == 6));
        // A scroll past the short last page must load nothing more; after idle, the end footer has
        // to be visible.
        ListTabsTest.scrollToEnd(lv);
        host.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_footerview_end).getVisibility());
        // Position 1 is the first product because the header view takes position 0 in the wrapped
        // adapter.
        assertEquals("导航好物1", ((com.garnebex.chepin.model.ProductEntry) lv.getAdapter().getItem(1)).name);
    }

    @Test
    public void activityPageShowsBannersAndOpensBannerLink() throws Exception {
        Intent intent = new Intent(host.app, AtActivity.class).putExtra("NAME_ID", 31).putExtra("NAME_TITLE", "车品特卖会");
        // The controller is kept so that the lifecycle can be taken down at the end, which is
        // where the banner timer must stop.
        ActivityController<AtActivity> controller = Robolectric.buildActivity(AtActivity.class, intent).setup();
        AtActivity screen = controller.get();
        ListView lv = ((PRefreshListView) screen.findViewById(R.id.lView_active_list_products)).getRefreshableView();
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        // The banner pager lives in the list's header, so it is found through the ListView and not
        // the activity.
        CustomViewPager banners = (CustomViewPager) lv.findViewById(R.id.viewpager_content);
        assertEquals(View.VISIBLE, ((View) banners.getParent()).getVisibility());
        // the banner image replaces the placeholder logo once the server has sent it
        ImageView first = (ImageView) banners.getChildAt(0);
        // The width is compared with AppManager.screenWidth, which is how the test tells a loaded
        // banner apart from the placeholder.
        assertTrue(host.waitFor(() -> first.getDrawable().getIntrinsicWidth() == AppManager.screenWidth));
        banners.getChildAt(0).performClick();
        host.idle();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://h5.m.taobao.com/act/sale.html", web.getStringExtra("NAME_WEBURL"));
        ListTabsTest.scrollToEnd(lv);
        // One more page at the list end brings the count from 5 to 7.
        assertTrue(host.waitFor(() -> rows(lv) == 7));
        // the banners turn by themselves while the screen is up, and stop once it is closed
        int shown = banners.getCurrentItem();
        // The clock is moved by 6100 ms, and the test expects at least one automatic turn within
        // that time.
        host.advance(6100);
        assertTrue(banners.getCurrentItem() != shown);
        // The pager's private handler field is read by reflection, because pending turn messages
        // with what 0 can only be seen on that Handler.
        Field field = CustomViewPager.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler ticks = (Handler) field.get(banners);
        assertTrue(ticks.hasMessages(0));
        // After destroy, no turn may stay queued, or the handler would keep working on a pager
        // whose screen is gone.
        controller.pause().stop().destroy();
        assertFalse(ticks.hasMessages(0));
    }

    @Test
    public void listEndAfterAFailedRefreshLoadsFirstPageOnce() throws Exception {
        Intent intent = new Intent(host.app, AtActivity.class).putExtra("NAME_ID", 31);
        AtActivity screen = Robolectric.buildActivity(AtActivity.class, intent).setup().get();
        ListView lv = ((PRefreshListView) screen.findViewById(R.id.lView_active_list_products)).getRefreshableView();
        assertTrue(host.waitFor(() -> rows(lv) == 5));
        // the refresh fails: the server is out of reach
        String live = AppConfig.getInstance().serverUrl;
        // Port 0 gets a free port, and the socket closes when the try block ends, so a connection
        // to that port is refused and the refresh fails at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/app/";
        }
        screen.loadFirstPage();
        assertTrue(host.waitFor(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        // back online, the user reaches the list end: page 1 comes again and replaces the list
        AppConfig.getInstance().serverUrl = live;
        ListTabsTest.scrollToEnd(lv);
        // requesting turning false marks the end of the request started at the list end; idle then
        // delivers its rows to the adapter.
        assertTrue(host.waitFor(() -> !screen.requesting));
        host.idle();
        // The count is 5 and not 10, because after the failed refresh the end loads page 1 again
        // and replaces the rows instead of appending page 2.
        assertEquals(5, rows(lv));
    }

    @Test
    public void activityPageErrorShowsRetryView() {
        // The server stops before the screen is built, so even the first load fails and the retry
        // view must show.
        host.stop();
        Intent intent = new Intent(host.app, AtActivity.class).putExtra("NAME_ID", 31);
        AtActivity screen = Robolectric.buildActivity(AtActivity.class, intent).setup().get();
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.llay_active_list_error_retry).getVisibility() == View.VISIBLE));
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
