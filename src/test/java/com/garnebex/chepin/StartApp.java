/*
 * Launches the app's entry activity through AppHost under Robolectric with native graphics and
 * polls until the screen holds more than twelve texts and a visible list has rows. Rows are
 * counted on the first shown ListView, found by a depth-first walk of the view tree. The host is
 * stopped in finally, so a failed wait or drawing step still shuts it down.
 */
package com.garnebex.chepin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the API server stand-in, launches AtEntry as
 * the launcher would, lets the delayed start-up and JkjService run, prints the screen's texts and
 * writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            AtEntry entry = host.startEntry();
            host.waitFor(() -> AppHost.screenTexts(entry).size() > 12);
            host.waitFor(() -> countRows(entry) > 0);
            System.out.println("== Chepin: " + entry.getClass().getSimpleName() + " ==");
            for (String text : AppHost.screenTexts(entry)) {
                System.out.println(text);
            }
            File png = new File("target/start-screen.png");
            View decor = entry.getWindow().getDecorView();
            // A decor view that was never laid out has zero width, and Bitmap.createBitmap rejects
            // a zero size, so the view is first measured and laid out at a fixed 1080x1920.
            if (decor.getWidth() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            }
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality argument of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }

    private static int countRows(AtEntry entry) {
        android.widget.ListView lv = findList(entry.getWindow().getDecorView());
        // Footer views are part of the adapter's count, so they are subtracted to leave only real
        // rows.
        return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView && v.isShown()) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
