/*
 * Keeps two SQLite tables behind one shared helper: apps, a list of app records keyed by appid,
 * and goodslike, liked products keyed by pid with a state column. The public setters clear a table
 * and then write each item through an update-else-insert step. The getters clear the caller's
 * holder and fill it from a full table scan. Each public read or write opens the database and
 * closes it before returning, so no connection is held between calls. Failures are caught and
 * reported through return values or a printed stack trace.
 */
package com.garnebex.chepin.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnebex.chepin.model.AppItem;
import com.garnebex.chepin.model.IntegerListHolder;
import com.garnebex.chepin.model.ListSyncer;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.model.ProductList;
import com.garnebex.chepin.util.StringUtils;

import java.util.ArrayList;

public final class AppDatabase extends SQLiteOpenHelper {
    /**
     * Passed to the helper as the schema version; raising it makes SQLiteOpenHelper run onUpgrade
     * on existing databases.
     */
    public static int DB_VERSION = 1;

    private static AppDatabase instance = null;

    /**
     * Each pair is a column name and its SQLite type. createTable adds them after the Id key, and
     * the names must match the ones used by the cursor and ContentValues helpers.
     */
    private static final String[][] APP_COLUMNS = {
            {"appid", "INTEGER"},
            {"pkgname", "TEXT"},
            {"name", "TEXT"},
            {"version_code", "INTEGER"},
            {"iconurl", "TEXT"},
            {"apkurl", "TEXT"},
    };

    private static final String[][] GOODSLIKE_COLUMNS = {
            {"pid","INTEGER"},
            {"state","SMALLINT"},
            {"title", "TEXT"},
            {"original_price","TEXT"},
            {"price","TEXT"},
            {"editer","TEXT"},
            {"icon","TEXT"},
            {"url", "TEXT"},
    };

    public AppDatabase( Context context )
    {
        super( context, "zbl9k9by.db", null, DB_VERSION);
    }

    @Override
    public final void onCreate( SQLiteDatabase db )
    {
        // Runs only when the database file is first created.
        createTable( db, "apps", APP_COLUMNS);
        createTable( db, "goodslike", GOODSLIKE_COLUMNS);
    }

    @Override
    public final void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // For an existing database at version 1 to 9, only goodslike is created, and createTable
        // skips it when the table already exists.
        if(oldVersion>0 && oldVersion<10){
            createTable( db, "goodslike", GOODSLIKE_COLUMNS);
        }
    }

    public static synchronized AppDatabase getInstance( Context context )
    {
        // A null context yields null. Otherwise the first context given builds the single helper,
        // and later contexts are ignored.
        if(context == null) return null;
        if( instance == null )
            instance = new AppDatabase( context );
        return instance;
    }

    private synchronized void closeCursor( Cursor cursor )
    {
        // Errors while closing are ignored.
        if( cursor != null && !cursor.isClosed() ) try
        {
                cursor.close();
        }
        catch( Exception _ex ) { }
    }

    private synchronized boolean tableExists( SQLiteDatabase db, String tn )
    {
        if( StringUtils.isEmpty( tn ) )
            return false;
        if( !isDatabaseOpen( db ) ) return false;
        Cursor cursor = null;
        try
        {
            // Counts sqlite_master entries of type table with the trimmed name. A count above zero
            // means the table exists, and any error counts as absent.
            cursor = db.rawQuery( "select count(*) as c from sqlite_master where type ='table' and name ='" + tn.trim() + "' ", null );
            if( cursor.moveToNext() )
            {
                int i = cursor.getInt( 0 );
                if( i > 0 )
                {
                    closeCursor( cursor );

                    return true;
                }
            }
        }
        catch( Exception _ex ) { }
        closeCursor( cursor );
        return false;
    }

    private synchronized boolean createTable( SQLiteDatabase db, String tn, String columns[][] )
    {
        // Returns false without touching the schema when the database is closed or the table
        // already exists.
        if( !isDatabaseOpen( db ) || tableExists( db, tn ) )
            return false;
        // For apps this builds CREATE TABLE IF NOT EXISTS apps(Id INTEGER primary key
        // autoincrement,appid INTEGER,pkgname TEXT,...,apkurl TEXT).
        String sql = "CREATE TABLE IF NOT EXISTS " + tn + "(Id INTEGER primary key autoincrement";
        for( int i = 0; i < columns.length; i++ )
            sql = sql + "," + columns[i][0] + " " + columns[i][1];

        sql = sql + ")";
        db.execSQL( sql );
        return true;
    }

    private synchronized boolean isDatabaseOpen( SQLiteDatabase db )
    {
        return db != null && db.isOpen();
    }

    /**
     * Deletes all rows but keeps the table; returns false only when the database could not be
     * opened.
     */
    private synchronized boolean clearTable( String tn )
    {
        SQLiteDatabase db = getWritableDatabase();
        if( !isDatabaseOpen( db ) )
            return false;
        db.execSQL( "DELETE FROM " + tn );
        // Closes the database it opened, so callers open their own connection for any later step.
        db.close();
        return true;
    }

    private synchronized AppItem cursorToAppItem( Cursor cursor )
    {
        AppItem appItem = new AppItem();
        try
        {
            // If a read throws, the exception is printed and the partly filled item is still
            // returned.
            appItem.appId = cursor.getLong( cursor.getColumnIndex("appid"));
            appItem.pkgName = cursor.getString( cursor.getColumnIndex("pkgname"));
            appItem.name = cursor.getString( cursor.getColumnIndex("name"));
            appItem.versionCode = cursor.getInt( cursor.getColumnIndex("version_code"));
            appItem.iconUrl = cursor.getString( cursor.getColumnIndex("iconurl"));
            appItem.apkUrl = cursor.getString( cursor.getColumnIndex("apkurl"));
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return appItem;
    }

    private synchronized ContentValues appItemToValues( AppItem appItem )
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("appid", Long.valueOf( appItem.appId ));
        contentvalues.put("pkgname", appItem.pkgName);
        contentvalues.put("name", appItem.name);
        contentvalues.put("version_code", Integer.valueOf( appItem.versionCode ));
        contentvalues.put("iconurl", appItem.iconUrl);
        contentvalues.put("apkurl", appItem.apkUrl);
        return contentvalues;
    }

    /**
     * Only called by upsertApp after an update matched no row.
     */
    private synchronized boolean insertApp( AppItem newapp )
    {
        ContentValues contentvalues;
        boolean inserted;
        contentvalues = appItemToValues( newapp );
        inserted = false;
        if( contentvalues == null )
            return false;
        SQLiteDatabase db = getWritableDatabase();
        if( !isDatabaseOpen(db) )
            return false;
        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // inserted.
        if( db.insert("apps", null, contentvalues) > 0L )
            inserted = true;
        db.close();
        return inserted;
    }

    /**
     * Returns false for a null item, a closed database or an exception.
     */
    private synchronized boolean upsertApp( AppItem newapp )
    {
        boolean rt = false;
        if(newapp == null) return false;
        ContentValues contentvalues = appItemToValues( newapp );
        if(contentvalues == null) return false;
        try{
            SQLiteDatabase db = getWritableDatabase();
            if( !isDatabaseOpen(db) )
                return rt;
            // Updates every row with this appid, and only when none match is the item inserted as
            // a new row. The connection is closed before insertApp opens its own.
            int rows = db.update("apps", contentvalues, "appid=? ", new String[]{""+newapp.appId});
            db.close();
            if(rows > 0)
                return  true;
            return insertApp(newapp);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rt;
    }

    public final synchronized void setAppList( ArrayList<AppItem> apps)
    {
        // The table is emptied even when apps is null, so a null list leaves no stored apps. Two
        // items with the same appid end as one row holding the later item.
        clearTable( "apps" );
        if(apps == null) return;
        try{
            int k=apps.size();
            for( int i = 0; i < k; i++ )
            {
                AppItem prod = apps.get(i);
                upsertApp( prod );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ;
    }

    /**
     * Fills and returns syncer's own list after clearing it; if the query fails the list comes back
     * empty.
     */
    public final synchronized ArrayList<AppItem> getAppList( ListSyncer syncer )
    {
        if(syncer == null) return null;
        Cursor cursor = null;
        syncer.clearAll();
        ArrayList<AppItem> items = syncer.getItems();
        SQLiteDatabase db = getReadableDatabase();
        if( !isDatabaseOpen(db) )
            return items;
        try
        {
            cursor = db.query("apps", null, null, null, null, null, null);
        }catch(Exception e) {}
        // No ordering is requested, so rows come in whatever order SQLite returns them.
        if(cursor != null && cursor.moveToFirst())
            do{
                items.add( cursorToAppItem(cursor));
            }while(cursor.moveToNext());
        closeCursor(cursor);
        db.close();
        return items;
    }

    /**
     * Each column fills the field of its name (icon fills iconUrl, title fills name,
     * original_price fills originalPrice). Detail columns are read only
     * when state is 0.
     */
    private synchronized ProductEntry cursorToGoodsLike( Cursor cursor )
    {
        ProductEntry goodsItem = new ProductEntry();
        try{
            goodsItem.pid = cursor.getInt( cursor.getColumnIndex("pid") );
            goodsItem.state = cursor.getInt( cursor.getColumnIndex("state") );
            if(goodsItem.state == 0){
                goodsItem.name = cursor.getString(cursor.getColumnIndex("title"));
                goodsItem.originalPrice = cursor.getString(cursor.getColumnIndex("original_price"));
                goodsItem.price = cursor.getString( cursor.getColumnIndex("price") );
                goodsItem.iconUrl = cursor.getString( cursor.getColumnIndex("icon") );
                goodsItem.url = cursor.getString( cursor.getColumnIndex("url") );
            }
        }
        catch(Exception e){ }
        return goodsItem;
    }
    /**
     * Returns 0 for state 1 rows and for any read failure, so 0 doubles as the skip marker in
     * getPidList.
     */
    private synchronized int cursorToPid( Cursor cursor )
    {
        int pid = 0;
        try{
            if(cursor.getInt(cursor.getColumnIndex("state")) == 1)
                return 0;
            return cursor.getInt( cursor.getColumnIndex("pid") );
        }
        catch(Exception e){ }
        return pid;
    }

    private synchronized ContentValues goodsLikeToValues( ProductEntry goodsItem )
    {
        ContentValues contentvalues = new ContentValues();
        // state is stored as given, so the caller's value decides how getGoodsLikeList and
        // getPidList later treat the row.
        contentvalues.put("pid", Integer.valueOf( goodsItem.pid ));
        contentvalues.put("state", Integer.valueOf( goodsItem.state ));
        contentvalues.put("title", goodsItem.name);
        contentvalues.put("original_price", goodsItem.originalPrice);
        contentvalues.put("price", goodsItem.price);
        contentvalues.put("icon", goodsItem.iconUrl);
        contentvalues.put("url", goodsItem.url);
        return contentvalues;
    }

    private synchronized boolean insertGoodsLike( ProductEntry product )
    {
        ContentValues contentvalues = goodsLikeToValues( product );
        if( contentvalues == null ) return false;
        boolean inserted = false;
        SQLiteDatabase db = getWritableDatabase();
        if( !isDatabaseOpen(db) ) return false;
        if( db.insert( "goodslike", null, contentvalues ) > 0L ) inserted = true;
        db.close();
        return inserted;
    }

    public final synchronized boolean updateGoodsLike( ProductEntry product )
    {
        boolean rt = false;
        if(product == null) return rt;
        ContentValues contentvalues = goodsLikeToValues( product );
        if(contentvalues == null) return rt;
        try{
            SQLiteDatabase db = getWritableDatabase();
            if( !isDatabaseOpen(db) ) return rt;
            // Same update-else-insert step as for apps, keyed on pid. Every row with this pid is
            // overwritten, and only when none match is a row inserted.
            int rows = db.update("goodslike", contentvalues, "pid=? ", new String[]{""+product.pid});
            db.close();
            if(rows > 0 ) return true;
            return insertGoodsLike(product);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rt;
    }

    public final synchronized boolean deleteGoodsLike( int pid )
    {
        boolean rt = false;
        try{
            SQLiteDatabase db = getWritableDatabase();
            if(!isDatabaseOpen(db)) return rt;
            // Removes every row with this pid. Returns true only when at least one row was
            // deleted, and false for no match or an error.
            int rows = db.delete("goodslike", "pid=?", new String[]{""+pid});
            db.close();
            if(rows > 0)
                rt = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return rt;
    }

    public final synchronized void setGoodsLikeList( ProductList likes )
    {
        // Clears the table even for null likes. Only likes.getEntries() is written, and entries
        // with a repeated pid end as one row holding the last one.
        clearTable( "goodslike" );
        if(likes == null) return ;
        try{
            ArrayList<ProductEntry> entries = likes.getEntries();
            int k = entries.size();
            for( int j = 0; j < k; j++ )
            {
                ProductEntry prod = entries.get(j);
                updateGoodsLike( prod );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ;
    }

    /**
     * Resets likes first; state-1 rows add only their pid to the like ids, and the rest go in as full
     * entries.
     */
    public final synchronized ProductList getGoodsLikeList( ProductList likes )
    {
        // A null holder returns null without touching the database.
        if(likes == null) return null;
        Cursor cursor = null;
        likes.reset();
        ArrayList<ProductEntry> entries = likes.getEntries();
        SQLiteDatabase db = getReadableDatabase();
        if( !isDatabaseOpen(db) ) return likes;
        try{
            cursor = db.query("goodslike", null, null, null, null, null, null);
        }catch(Exception e) {}
        if(cursor != null && cursor.moveToFirst() )
            do{
                // Rows whose state is neither 0 nor 1 still go into entries, but with only pid and
                // state filled, since cursorToGoodsLike reads details only for state 0.
                ProductEntry goodsLike = cursorToGoodsLike( cursor );
                if(goodsLike.state == 1)
                    likes.getLikeIds().add(goodsLike.pid);
                else if(goodsLike.state == 1)
                    likes.getIds().add(goodsLike.pid);
                else entries.add( goodsLike );
            }while(cursor.moveToNext());
        closeCursor(cursor);
        db.close();
        return likes;
    }

    /**
     * Collects the pids of rows not in state 1, and drops a stored pid of 0. For example, rows
     * (pid 7, state 0), (pid 8, state 1) and (pid 9, state 2) give [7, 9].
     */
    public final synchronized IntegerListHolder getPidList(IntegerListHolder holder)
    {
        if(holder == null) return null;
        Cursor cursor = null;
        holder.clearValues();
        ArrayList<Integer> pids = holder.getValues();
        SQLiteDatabase db = getReadableDatabase();
        if( !isDatabaseOpen(db) ) return holder;
        try{
            cursor = db.query("goodslike", null, null, null, null, null, null);
        }catch(Exception e) {}
        if(cursor != null && cursor.moveToFirst() )
            do{
                int pid = cursorToPid( cursor );
                if(pid != 0)
                    pids.add(pid);
            }while(cursor.moveToNext());
        closeCursor(cursor);
        db.close();
        return holder;
    }
}
