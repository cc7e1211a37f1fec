/*
 * Drives the app inside Robolectric the way a device would. The constructor clears the app's
 * static state, starts ApiServer, and points the serverUrl preference at it before any screen
 * reads it. Tests then call startEntry, and advance, idle, settle or waitFor to turn the main
 * looper; each of those also runs the services the app started on one JkjService through
 * runServices. newProcess and stop call settle first, so requests in flight finish before statics
 * are cleared or the server goes away.
 */
package com.garnebex.chepin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.api.RequestTask;
import com.garnebex.chepin.model.DeviceInfo;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.storage.AppDatabase;
import com.garnebex.chepin.storage.PushDataStore;
import com.garnebex.chepin.thirds.ShareConfig;
import com.prinobex.lib.image.BitmapCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Plays the device's part for the start and the tests: the API server stand-in on 127.0.0.1,
 * the serverUrl preference pointing at it, the started JkjService run as Android would, and the
 * main looper driven while the app's worker threads answer.
 */
public final class AppHost {
    public final ApiServer server;
    public final Application app;
    private ServiceController<JkjService> service = null;
    private int startId = 0;

    public AppHost() throws Exception {
        // Statics from an earlier test must be cleared before the server and preferences are set,
        // or old singletons would keep the old server address.
        resetProcessState();
        server = new ApiServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the first request already sees the new address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serverUrl", server.appUrl()).commit();
    }

    /** A new process: what the app keeps in static fields starts empty again. */
    static void resetProcessState() throws Exception {
        // AppManager is released before the fields are cleared; the private statics are then set
        // to null by reflection.
        AppManager.release();
        ((JkjApp) RuntimeEnvironment.getApplication()).itemHolders = null;
        AppManager.screenWidth = 0;
        AppManager.screenHeight = 0;
        setStatic(AppConfig.class, "instance", null);
        setStatic(ShareConfig.class, "instance", null);
        setStatic(AppDatabase.class, "instance", null);
        setStatic(JkjService.class, "handler", null);
        setStatic(JkjService.class, "updateInfo", null);
        setStatic(JkjService.class, "forceUpdateDialog", null);
        setStatic(ActivityStack.class, "activityStack", null);
        setStatic(RequestTask.class, "pendingTasks", null);
        setStatic(BitmapCache.class, "instance", null);
        PushDataStore.pushData = null;
        ApiUrls.query = null;
        DeviceInfo.uid = null;
        com.tencent.connect.auth.QQAuth.session.token = null;
        com.tencent.connect.auth.QQAuth.session.openId = null;
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The launcher starts the app: AtEntry after its delayed start-up. */
    public AtEntry startEntry() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start and resume with the launcher's intent.
        AtEntry entry = Robolectric.buildActivity(AtEntry.class, launch).setup().get();
        // 2600 ms of looper time lets the entry screen's delayed start-up run.
        advance(2600);
        return entry;
    }

    /** Lets the app's requests in flight answer. */
    public void settle() {
        long end = System.currentTimeMillis() + 5000;
        // Loops while RequestTask reports tasks in flight, for at most 5 s of real time; the final
        // idle runs whatever their answers posted.
        while (RequestTask.getPendingTasks() != null && !RequestTask.getPendingTasks().isEmpty()
                && System.currentTimeMillis() < end) {
            idle();
        }
        idle();
    }

    /** The app's process ends and a new one starts, with the same files and preferences. */
    public void newProcess() throws Exception {
        // Requests still in flight would otherwise write into the statics that are about to be
        // cleared.
        settle();
        resetProcessState();
    }

    /** Stops the server once the app's requests in flight have answered. */
    public void stop() {
        settle();
        server.stop();
    }

    /** Runs every service start the app asked for on one JkjService, as Android does. */
    public JkjService runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // Only intents aimed at JkjService are run; any other started service is dropped.
            if (intent.getComponent() == null
                    || !JkjService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // One instance is created for the first start and reused afterwards, as Android keeps
            // one running service.
            if (service == null) {
                service = Robolectric.buildService(JkjService.class, intent).create();
            }
            // Each start gets the next start id, 1, 2, 3 and so on, as Android numbers them.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return service == null ? null : service.get();
    }

    /**
     * Lets the main looper and the app's threads run until the condition holds (or 15 s pass); the
     * looper's clock moves on with the real one.
     */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Moves the looper clock 20 ms so delayed messages fall due, then runs them and any
            // services they start.
            advance(20);
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // A real pause lets the app's worker threads and ApiServer make progress between
                // checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // After the timeout, one last pass lets an answer that arrived late still count.
        idle();
        return condition.getAsBoolean();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Services started by the first pass run in between, and the second pass runs what they
        // posted.
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due. */
    public void advance(long millis) {
        // Runs every message due within the window, including delayed ones, and moves the clock to
        // its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    /** Texts of the visible text views under a view, in screen order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is gone or invisible hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth-first in child order, so a parent's own text comes before its children's.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static List<String> screenTexts(Activity activity) {
        // Starts at the decor view so dialogs' and action bars' texts in the window are included.
        return visibleTexts(activity.getWindow().getDecorView());
    }
}
