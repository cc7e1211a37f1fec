/*
 * Static state and helpers shared across the app. initDirs must run before anything uses the
 * folder paths, which stay null until then. The id backup is a properties file kept outside the
 * app's preferences; every write loads the whole file, changes one key and rewrites it. The push
 * helpers build times from the local calendar. Every lookup that can fail returns null, "", 0 or
 * -1 rather than throwing.
 */
package com.garnebex.chepin.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garnebex.chepin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.UUID;

/**
 * App-wide helpers: text checks, version and device facts, the cache and download folders, the
 * id backups that outlive a cleared preference file, push time maths and opening links.
 */
public final class StringUtils {
    /**
     * These version and package fields start empty and stay that way until startup code stores
     * them.
     */
    public static int versionCode = 0;
    public static String versionName = null;
    public static String packageName = null;
    /** The saved version code of the last run: 0 on the first run. */
    public static int lastVersionCode = 0;
    public static String channel = null;
    /** 0 none, 1 Wi-Fi, 2 mobile; refreshed by getNetworkType. */
    public static int networkType = 0;

    /** Folders set by initDirs; each ends with a separator. */
    public static String imageCachePath = null;
    public static String dataCachePath = null;
    public static String downloadDir = null;
    /**
     * Leading part of the names of downloaded APK files.
     */
    public static final String apkPrefix = "chepin_";

    /**
     * The leading dot keeps the file out of ordinary directory listings.
     */
    private static final String BACKUP_FILE = ".chepin_ids";
    private static final String SHORTCUT_PREFS = "shortcut";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static void logDebug() {
        Log.d("chepin", "debug");
    }

    /** A manifest meta-data value of the application, or null. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // String.valueOf turns numbers and booleans from meta-data into text, for example an
            // integer 12 becomes "12"; a missing key or a missing package gives null.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /** Version code of an installed package, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        try {
            // Any failure, such as a package that is not installed, gives -1.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Hands a link to whatever app handles it. */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an activity can only start an activity with NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // No app to handle the link, or a malformed link, gives false instead of throwing.
            return false;
        }
    }

    /** Creates the image, data and download folders under external storage or the app's files. */
    public static void initDirs(Context context) {
        // getExternalFilesDir can return null even while storage is mounted, so the app's internal
        // files folder is the fallback in both cases.
        File root = hasSdcard() ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        imageCachePath = makeDir(root, "images");
        dataCachePath = makeDir(root, "data");
        downloadDir = makeDir(root, "download");
    }

    private static String makeDir(File root, String name) {
        File dir = new File(root, name);
        // mkdirs' result is ignored; the path is returned even if the folder could not be made.
        dir.mkdirs();
        // The trailing separator lets callers append names directly, as CacheFileHelper does with
        // dataCachePath + "t_".
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File backupFile(Context context) {
        File root = hasSdcard() ? Environment.getExternalStorageDirectory() : null;
        // The location is chosen again on every call, so which file is read or written depends on
        // the storage state at that moment.
        if (root == null || !root.canWrite()) {
            root = context.getFilesDir();
        }
        return new File(root, BACKUP_FILE);
    }

    /** Reads a value kept outside the preference file; empty string when absent. */
    public static String readBackup(Context context, String key) {
        Properties props = loadBackup(context);
        // A missing key, a missing file or an unreadable file all give "".
        return props.getProperty(key, "");
    }

    public static void writeBackup(Context context, String key, String value) {
        // The whole file is loaded first so the other keys survive, because the store below
        // rewrites the file in full.
        Properties props = loadBackup(context);
        // Null is stored as "", so a reader cannot tell a null value from a key that was never
        // written.
        props.setProperty(key, value == null ? "" : value);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(backupFile(context));
            props.store(out, null);
        } catch (IOException e) {
        } finally {
            closeQuietly(out);
        }
    }

    private static Properties loadBackup(Context context) {
        Properties props = new Properties();
        File file = backupFile(context);
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // If loading fails partway, the keys read so far are kept and the rest are treated
                // as absent.
                props.load(in);
            } catch (IOException e) {
            } finally {
                closeQuietly(in);
            }
        }
        return props;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
        }
    }

    /** The device's Android id, or null when there is none. */
    public static String getDeviceId(Context context) {
        try {
            // Any failure from the settings provider gives null, the same as having no id.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    public static String generateId() {
        // A random UUID with its dashes removed: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile. */
    public static int getNetworkType(Context context) {
        // A null context counts as no network.
        if (context == null) return 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        // Any connected network that is not Wi-Fi, Ethernet included, counts as mobile (2).
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == 1;
    }

    public static String getNetType(Context context) {
        switch (getNetworkType(context)) {
        case 1:
            return "wifi";
        case 2:
            return "mobile";
        default:
            return "none";
        }
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperatorName();
        // A missing telephony service or operator name gives "" rather than null.
        return op == null ? "" : op;
    }

    public static boolean hasShortcut(Context context) {
        // Reports only whether this app asked for a shortcut before; it does not check what the
        // launcher actually shows.
        return context.getSharedPreferences(SHORTCUT_PREFS, Context.MODE_PRIVATE).getBoolean("added", false);
    }

    /** Asks the launcher for one shortcut to the launcher activity and remembers that it did. */
    public static void addSoleShortCutIcon(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy if one already exists.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.si_app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(shortcut);
        SharedPreferences.Editor editor = context.getSharedPreferences(SHORTCUT_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean("added", true);
        // commit writes synchronously, so hasShortcut sees the flag as soon as this returns.
        editor.commit();
    }

    /** The time at hour:00 on the day that is days from today. */
    public static long timeAfterDays(int days, int hour) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over months and years. For example, at 22:37 on 31 December,
        // days 1 and hour 9 give 1 January 09:00:00.000.
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Milliseconds already past in the current hour, so a moved push keeps its minute. */
    public static int dayOffset() {
        Calendar c = Calendar.getInstance();
        // At 10:15:30.250 this is 15*60000 + 30*1000 + 250 = 930250 ms.
        return c.get(Calendar.MINUTE) * 60000 + c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND);
    }

    /** First push time: beginHour on the day days from today. */
    public static long calcNextPushTime(int days, int beginHour) {
        return timeAfterDays(days, beginHour);
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
