/*
 * Persists SDK state in a local SQLite file through five tables: key/value data rows with a
 * version and a state flag, item info rows, item categories, item purchases tied to a category
 * key, and active item pairs. Each data-access method takes the shared static lock, opens the
 * database through the helper, runs one insert, update, delete or query, and closes the database
 * again in its finally block, so no cursor or open handle outlives a call and calls on one
 * instance run one at a time. Writes run in a transaction that commits unless the statement
 * throws. Exceptions after opening are caught and dropped, so writers report nothing and readers
 * fall back to an empty list, null or false. Inserting and updating are separate: create methods
 * add a row and store methods rewrite an existing one by key or id, so the caller chooses which
 * applies.
 */
package net.dravivan.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.dravivan.sdk.model.Data;
import net.dravivan.sdk.model.ItemActive;
import net.dravivan.sdk.model.ItemCategory;
import net.dravivan.sdk.model.ItemInfo;
import net.dravivan.sdk.model.ItemPurchase;

/**
 * Extends SQLiteOpenHelper so the platform creates or upgrades the file on first open; the class
 * is package-private, so only code in this package reaches these tables.
 */
final class DB extends SQLiteOpenHelper {

    /**
     * Static, so one monitor is shared by every instance in the process; each access method holds
     * it across its whole open-work-close sequence, which keeps one call on an instance from
     * closing the database while another call is still using it.
     */
    private static final Object _LOCK = new Object();

    /**
     * File name passed to the helper; changing it makes the next open create a fresh, empty
     * database instead of reading the existing file.
     */
    private static final String _DB_NAME = "appc.db";

    /**
     * The helper compares this with the version stored in the file, and a lower stored version
     * triggers onUpgrade; since onUpgrade only creates appc_data, a table added to onCreate alone
     * never reaches files that already exist.
     */
    private static final int _DB_VERSION = 8;

    /**
     * Table names shared by the CREATE statements and every query; go by the constant when tracing
     * which table a method touches, since for example _ITEM_INFO holds the purchase_item table.
     */
    private static final String _ITEM_CATEGORY = "appc_item_category";
    private static final String _ITEM_PURCHASE = "appc_item_purchase";
    private static final String _ITEM_INFO = "appc_purchase_item";
    private static final String _ACTIVE_ITEM = "appc_active_item";
    private static final String _DATA = "appc_data";

    /**
     * Category rows keyed by a text id; key holds the category key that purchase rows also store,
     * and store_time is declared LONG, which SQLite's type rules give numeric affinity.
     */
    private static final String CREATE_TABLE_ITEM_CATEGORY = "CREATE TABLE IF NOT EXISTS " +
            " " + _ITEM_CATEGORY +
            "(" +
            " id TEXT PRIMARY KEY" +
            ", key TEXT NOT NULL DEFAULT ''" +
            ", name TEXT NOT NULL DEFAULT ''" +
            ", cnt INTEGER NOT NULL DEFAULT ''" +
            ", store_time LONG NOT NULL DEFAULT ''" +
            ");"
            ;

    /**
     * Purchase rows keyed by a text id; key carries the category key written by createItemPurchase
     * and filtered on by findItemPurchaseByKey, while all three price fields are stored as text.
     */
    private static final String CREATE_TABLE_ITEM_PURCHASE = "CREATE TABLE IF NOT EXISTS " +
            " " + _ITEM_PURCHASE +
            "(" +
            " id TEXT PRIMARY KEY" +
            ", key TEXT NOT NULL DEFAULT ''" +
            ", product_id TEXT NOT NULL DEFAULT ''" +
            ", product_type TEXT NOT NULL DEFAULT ''" +
            ", cnt INTEGER NOT NULL DEFAULT ''" +
            ", name TEXT NOT NULL DEFAULT ''" +
            ", price TEXT NOT NULL DEFAULT ''" +
            ", real_price TEXT NOT NULL DEFAULT ''" +
            ", currency_code TEXT NOT NULL DEFAULT ''" +
            ");"
            ;

    /**
     * Item info rows behind the _ITEM_INFO methods; here only key is NOT NULL, so name, cnt,
     * store_time and send_status may hold null, and store_time being TEXT decides how
     * getItemInfoLatestStoreTime orders values.
     */
    private static final String CREATE_TABLE_PURCHASE_ITEM = "CREATE TABLE IF NOT EXISTS " +
            " " + _ITEM_INFO +
            "(" +
            " id TEXT PRIMARY KEY" +
            ", key TEXT NOT NULL DEFAULT ''" +
            ", name TEXT DEFAULT ''" +
            ", cnt INTEGER DEFAULT 0" +
            ", store_time TEXT DEFAULT ''" +
            ", send_status TEXT DEFAULT ''" +
            ");"
            ;

    /**
     * Active pairs with a generated integer id; nothing makes the key and item_id pair unique, so
     * inserting the same pair twice stores two rows.
     */
    private static final String CREATE_TABLE_ACTIVE_ITEM = "CREATE TABLE IF NOT EXISTS " +
            " " + _ACTIVE_ITEM +
            "(" +
            " id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", key TEXT NOT NULL DEFAULT ''" +
            ", item_id TEXT NOT NULL DEFAULT ''" +
            ");"
            ;

    /**
     * Key/value rows with a version and a state flag that defaults to '1'; getDatasByNotSync picks
     * rows whose state is '0', and key is the primary key, so a second insert with the same key is
     * rejected.
     */
    private static final String CREATE_TABLE_DATA = "CREATE TABLE IF NOT EXISTS " +
            " " + _DATA +
            "(" +
            " key  TEXT PRIMARY KEY" +
            ", value TEXT NOT NULL DEFAULT ''" +
            ", ver INTEGER NOT NULL DEFAULT 0" +
            ", state TEXT NOT NULL DEFAULT '1'" +
            ");"
            ;

    /**
     * Only records the name and version; the file is opened, and created if needed, lazily on the
     * first getWritableDatabase or getReadableDatabase call.
     */
    public DB (Context c) {
        super(c, _DB_NAME, null, _DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file has no schema yet; all five statements share one transaction, so if
        // any of them throws, the catch skips setTransactionSuccessful and endTransaction rolls
        // back every table created before it.
        try {
            db.beginTransaction();
            db.execSQL(CREATE_TABLE_ITEM_CATEGORY);
            db.execSQL(CREATE_TABLE_ITEM_PURCHASE);
            db.execSQL(CREATE_TABLE_PURCHASE_ITEM);
            db.execSQL(CREATE_TABLE_ACTIVE_ITEM);
            db.execSQL(CREATE_TABLE_DATA);
            db.setTransactionSuccessful();
        } catch (Exception ignore) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called by the helper when the stored version is below _DB_VERSION; for example a file at
        // version 5 opened with version 8 gives oldVersion 5, passes both checks, and runs the
        // appc_data CREATE only.
        if (oldVersion < newVersion) {
            if (oldVersion <= 8) {
                try {
                    db.beginTransaction();
                    // IF NOT EXISTS makes this change nothing when appc_data is already present;
                    // the other four tables are not created or altered by an upgrade.
                    db.execSQL(CREATE_TABLE_DATA);
                    db.setTransactionSuccessful();
                } catch (Exception ignore) {
                } finally {
                    db.endTransaction();
                }
            }

        }
    }

    /* Data Start **************************************************************/
    public void createData(Data data) {
        // Adds a new data row; insert reports a conflicting key by returning -1 instead of
        // throwing, so an existing key leaves the stored row as it was, the transaction still
        // commits, and the caller is not told. storeData is the way to change an existing row.
        synchronized (_LOCK) {
            // Opened outside the try, as in every method here, so a failure to open the database
            // propagates to the caller instead of being dropped like the later errors.
            SQLiteDatabase db = getWritableDatabase();
            try {
                // Started inside the try, so a throwing statement skips setTransactionSuccessful
                // and the endTransaction in the finally block rolls the write back.
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("key", data.key);
                values.put("value", data.value);
                values.put("ver", data.ver);
                values.put("state", data.state);

                db.insert(_DATA, null, values);

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                // endTransaction commits or rolls back before close; closing after each call means
                // the next call reopens the file, and errors from this cleanup never reach the
                // caller.
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Rewrites all four columns of the row matching data.key; when no row has that key the update
     * changes nothing and no row is created, so a new key has to go through createData first.
     */
    public void storeData(Data data) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("key", data.key);
                values.put("value", data.value);
                values.put("ver", data.ver);
                values.put("state", data.state);

                // String.valueOf turns a null key into the text "null", so a null key matches only
                // a row stored under that literal text instead of throwing.
                db.update(_DATA, values, "key = ?", new String[]{String.valueOf(data.key)});

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Changes only the state column of the row with this key and leaves value and ver untouched;
     * for example moving a row from '0' to '1' takes it out of what getDatasByNotSync returns.
     */
    public void storeDataByState(String key, String state) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("state", state);

                db.update(_DATA, values, "key = ?", new String[]{key});

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Deletes every row of the data table in one transaction; the other four tables keep their
     * rows.
     */
    public void removeDatas() {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_DATA, null, null);
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Returns every data row and never returns null: an empty table and a query error both yield
     * an empty list, so the result alone covers both cases.
     */
    public ArrayList<Data> getDatas() {
        synchronized (_LOCK) {
            ArrayList<Data> array = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                // The projection order fixes the cursor indexes read below: 0 key, 1 value, 2 ver,
                // 3 state.
                cursor = db.query(_DATA,
                        new String[]{"key", "value", "ver", "state"},
                        null,
                        null,
                        null,
                        null,
                        null);
                // moveToFirst is false for an empty result, which takes the else branch; otherwise
                // the loop runs getCount times, advancing with moveToNext after each read, so one
                // Data is built per row.
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<Data>();
                    for (int i = 0; i < len; i++) {
                        // state is read with getInt; SQLite converts the stored text, so the
                        // default '1' comes back as the int 1.
                        Data data = new Data(
                                cursor.getString(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getInt(3)
                        );
                        array.add(data);
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<Data>();
                }

            } catch (Exception ignore) {
                // Any exception during the query or the row loop discards partial results by
                // replacing the list built so far with a fresh empty one.
                array = new ArrayList<Data>();
            } finally {
                // The cursor closes before the database, each in its own try, so a failure closing
                // one still lets the other close.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * Same scan as getDatas but fetching only the key column; with no ORDER BY the keys come back
     * in whatever order SQLite yields, and errors also give an empty list.
     */
    public ArrayList<String> getDataKeys() {
        synchronized (_LOCK) {
            ArrayList<String> array = null;
            Cursor cursor = null;
            SQLiteDatabase db = getReadableDatabase();
            try {
                cursor = db.query(_DATA,
                        new String[]{"key"},
                        null,
                        null,
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        String key = cursor.getString(0);
                        array.add(key);
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<String>();
                }
            } catch (Exception ignore) {
                array = new ArrayList<String>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * Returns only rows whose state equals '0'; rows left at the default '1', or moved off '0' by
     * storeDataByState, are excluded.
     */
    public ArrayList<Data> getDatasByNotSync() {
        synchronized (_LOCK) {
            ArrayList<Data> array = null;
            Cursor cursor = null;
            SQLiteDatabase db = getReadableDatabase();
            try {
                // String.valueOf(0) binds the text '0', which compares equal to a TEXT-affinity
                // state value of '0'.
                cursor = db.query(_DATA,
                        new String[]{"key", "value", "ver", "state"},
                        "state = ?",
                        new String[]{String.valueOf(0)},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<Data>();
                    for (int i = 0; i < len; i++) {
                        Data data = new Data(
                                cursor.getString(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getInt(3)
                        );
                        array.add(data);
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<Data>();
                }
            } catch (Exception ignore) {
                array = new ArrayList<Data>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * Looks up one row by its primary key; returns null both when no row matches and when the
     * query throws.
     */
    public Data findDataByKey(String key) {
        synchronized (_LOCK) {
            Data data = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_DATA,
                        new String[]{"key", "value", "ver", "state"},
                        "key = ?",
                        new String[]{key},
                        null,
                        null,
                        null);
                // key is the primary key, so at most one row can match and only that first row is
                // read.
                if (cursor.moveToFirst()) {
                    data = new Data(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getInt(3)
                    );
                }

            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }

            return data;
        }
    }
    /* Data End ****************************************************************/

    /* ItemInfo Start ****************************************************/
    public void createItemInfo(ItemInfo info) {
        // Adds an item info row with a caller-supplied id; a duplicate id makes insert return -1,
        // leaving the old row unchanged with no error reported.
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("id", info.id);
                values.put("key", info.key);
                values.put("name", info.name);
                // count goes to column cnt and storeTime to store_time; the readers below take
                // them back at cursor indexes 3 and 4.
                values.put("cnt", info.count);
                values.put("store_time", info.storeTime);
                values.put("send_status", info.sendStatus);

                db.insert(_ITEM_INFO, null, values);

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Overwrites every column of the row whose id equals info.id, writing id itself back with the
     * same value; with no matching row nothing is written.
     */
    public void storeItemInfo(ItemInfo info) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("id", info.id);
                values.put("key", info.key);
                values.put("name", info.name);
                values.put("cnt", info.count);
                values.put("store_time", info.storeTime);
                values.put("send_status", info.sendStatus);

                // The id passes through String.valueOf, so a null id becomes the text "null" and
                // matches only a row stored with that text.
                db.update(_ITEM_INFO, values, "id = ?", new String[]{String.valueOf(info.id)});

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Updates just send_status for one id, which moves the row between the groups that
     * findItemInfosBySendStatus returns.
     */
    public void storeItemInfoBySendStatus(String _id, String sendStatus) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("send_status", sendStatus);

                db.update(_ITEM_INFO, values, "id = ?", new String[]{_id});

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Deletes by a numeric id turned into its decimal text, for example 42 becomes '42' and
     * matches a row whose TEXT id is '42'; removeItemInfoById does the same for an id already in
     * text form.
     */
    public void removeItemInfo(int id) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_ITEM_INFO, "id = ?", new String[]{String.valueOf(id)});
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Clears the whole item info table; afterwards getItemInfoLatestStoreTime returns null and
     * findItemInfoAll an empty list.
     */
    public void removeItemInfos() {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_ITEM_INFO, null, null);
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Deletes the row whose text id equals _id exactly; an id with no row deletes nothing and
     * still commits.
     */
    public void removeItemInfoById(String _id) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_ITEM_INFO, "id = ?", new String[]{_id});
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Reports whether any item info row has this key by checking for a first cursor row; only id
     * is fetched since no values are needed, and a query error also reports false.
     */
    public boolean isItemInfoByKey(String key) {
        synchronized (_LOCK) {
            boolean is = false;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_INFO,
                        new String[]{"id"},
                        "key = ?",
                        new String[]{key},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    is = true;
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return is;
        }
    }

    /**
     * MAX over a TEXT column compares as text, so the result is the largest string, which follows
     * time order only when every stored value has the same format and width.
     */
    public String getItemInfoLatestStoreTime() {
        synchronized (_LOCK) {
            String storeTime = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT MAX(store_time) FROM " + _ITEM_INFO, null);
                // MAX always yields one row, so moveToFirst succeeds even on an empty table;
                // getString then returns null for the SQL NULL that MAX gives when no rows exist.
                if (cursor.moveToFirst()) {
                    storeTime = cursor.getString(0);
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return storeTime;
        }
    }

    /**
     * Reads every item info row into ItemInfo objects with constructor arguments in projection
     * order: id, key, name, cnt as int, store_time, send_status; no rows or an error give an empty
     * list.
     */
    public ArrayList<ItemInfo> findItemInfoAll() {
        synchronized (_LOCK) {
            ArrayList<ItemInfo> array = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_INFO,
                        new String[]{"id", "key", "name", "cnt", "store_time", "send_status"},
                        null,
                        null,
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<ItemInfo>();
                    for (int i = 0; i < len; i++) {
                        // cnt may hold null since that column lacks NOT NULL; getInt then returns
                        // 0 for it.
                        array.add(
                                new ItemInfo(
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getInt(3),
                                        cursor.getString(4),
                                        cursor.getString(5)
                                )
                        );
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<ItemInfo>();
                }

            } catch (Exception ignore) {
                array = new ArrayList<ItemInfo>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * Filters on an exact text match of send_status; rows whose send_status is null never match,
     * because SQL equality with NULL is not true.
     */
    public ArrayList<ItemInfo> findItemInfosBySendStatus(String sendStatus) {
        synchronized (_LOCK) {
            ArrayList<ItemInfo> array = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_INFO,
                        new String[]{"id", "key", "name", "cnt", "store_time", "send_status"},
                        "send_status = ?",
                        new String[]{sendStatus},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<ItemInfo>();
                    for (int i = 0; i < len; i++) {
                        array.add(
                                new ItemInfo(
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getInt(3),
                                        cursor.getString(4),
                                        cursor.getString(5)
                                )
                        );
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<ItemInfo>();
                }

            } catch (Exception ignore) {
                array = new ArrayList<ItemInfo>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * key is not unique in this table, so several rows may match; only the first row the cursor
     * returns is built, and null comes back when none match or the query fails.
     */
    public ItemInfo findItemInfoByKey(String key) {
        synchronized (_LOCK) {
            ItemInfo info = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_INFO,
                        new String[]{"id", "key", "name", "cnt", "store_time", "send_status"},
                        "key = ?",
                        new String[]{key},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    info = new ItemInfo(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getString(5)
                    );
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }

            return info;
        }
    }
    /* ItemInfo End ******************************************************/

    /* Category 정보 Start ******************************************************************************/
    public void createItemCategory(ItemCategory _category) {
        // Stores only the category's scalar fields; any purchase list the object holds is not
        // written here, since purchases go to their own table through createItemPurchase under the
        // same key.
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("id", _category.id);
                values.put("key", _category.categoryKey);
                values.put("name", _category.categoryName);
                // currentCount lands in cnt and storeTime in store_time; a duplicate id makes
                // insert return -1 and leaves the existing category unchanged.
                values.put("cnt", _category.currentCount);
                values.put("store_time", _category.storeTime);

                db.insert(_ITEM_CATEGORY, null, values);

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Rewrites the category row matching _category.id, passed as text through String.valueOf;
     * nothing is inserted when no row has that id.
     */
    public void storeItemCategory(ItemCategory _category) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("id", _category.id);
                values.put("key", _category.categoryKey);
                values.put("name", _category.categoryName);
                values.put("cnt", _category.currentCount);
                values.put("store_time", _category.storeTime);

                db.update(_ITEM_CATEGORY, values, "id = ?", new String[]{String.valueOf(_category.id)});

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Clears all categories but not the purchases that share their keys; removeItemPurchases
     * clears those separately.
     */
    public void removeItemCategories() {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_ITEM_CATEGORY, null, null);
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Builds a category from the first row with this key and gives it a new empty purchase list;
     * the purchases stored under the same key are not loaded here and can be fetched with
     * findItemPurchaseByKey. Returns null when no row matches.
     */
    public ItemCategory findItemCategoryByKey(String key) {
        synchronized (_LOCK) {
            ItemCategory category = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_CATEGORY,
                        new String[]{"id", "key", "name", "cnt", "store_time"},
                        "key = ?",
                        new String[]{key},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    // Constructor order differs from the projection: the empty list sits between
                    // name and cnt, so cursor index 3 (cnt) is the fifth argument and index 4
                    // (store_time) the sixth.
                    category = new ItemCategory(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            new ArrayList<ItemPurchase>(),
                            cursor.getInt(3),
                            cursor.getString(4)
                    );
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }

            return category;
        }
    }
    /* Category 정보 End ********************************************************************************/

    /* Purchase 정보 Start ******************************************************************************/
    public void createItemPurchase(ItemPurchase _purchase) {
        // Writes categoryKey into the key column, which ties a purchase to its category and is
        // what findItemPurchaseByKey groups by; a duplicate id is rejected by insert without an
        // error.
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("id", _purchase.id);
                values.put("key", _purchase.categoryKey);
                values.put("product_id", _purchase.productId);
                values.put("product_type", _purchase.productType);
                values.put("cnt", _purchase.itemCount);
                values.put("name", _purchase.itemName);
                values.put("price", _purchase.price);
                values.put("real_price", _purchase.realPrice);
                values.put("currency_code", _purchase.currency);

                db.insert(_ITEM_PURCHASE, null, values);

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Rewrites all nine columns of the purchase whose id matches; an unknown id writes nothing.
     */
    public void storeItemPurchase(ItemPurchase _purchase) {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("id", _purchase.id);
                values.put("key", _purchase.categoryKey);
                values.put("product_id", _purchase.productId);
                values.put("product_type", _purchase.productType);
                values.put("cnt", _purchase.itemCount);
                values.put("name", _purchase.itemName);
                values.put("price", _purchase.price);
                values.put("real_price", _purchase.realPrice);
                values.put("currency_code", _purchase.currency);

                db.update(_ITEM_PURCHASE, values, "id = ?", new String[]{String.valueOf(_purchase.id)});

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Clears the purchase table only; categories and item info rows stay.
     */
    public void removeItemPurchases() {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_ITEM_PURCHASE, null, null);
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Reads every purchase, mapping projection order onto the constructor: id, key, product_id,
     * product_type, cnt as int at index 4, then name, price, real_price and currency_code as text.
     */
    public ArrayList<ItemPurchase> findItemPurchaseAll() {
        synchronized (_LOCK) {
            ArrayList<ItemPurchase> array = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_PURCHASE,
                        new String[]{"id", "key", "product_id", "product_type", "cnt", "name", "price", "real_price", "currency_code"},
                        null,
                        null,
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<ItemPurchase>();
                    for (int i = 0; i < len; i++) {
                        array.add(
                                new ItemPurchase(
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getInt(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8)
                                )
                        );
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<ItemPurchase>();
                }

            } catch (Exception ignore) {
                array = new ArrayList<ItemPurchase>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * Returns every purchase stored under one category key, for example those belonging to the
     * category findItemCategoryByKey returns for the same key; an unknown key or a query error
     * gives an empty list.
     */
    public ArrayList<ItemPurchase> findItemPurchaseByKey(String key) {
        synchronized (_LOCK) {
            ArrayList<ItemPurchase> array = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_PURCHASE,
                        new String[]{"id", "key", "product_id", "product_type", "cnt", "name", "price", "real_price", "currency_code"},
                        "key = ?",
                        new String[]{key},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<ItemPurchase>();
                    for (int i = 0; i < len; i++) {
                        array.add(
                                new ItemPurchase(
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getInt(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8)
                                )
                        );
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<ItemPurchase>();
                }

            } catch (Exception ignore) {
                array = new ArrayList<ItemPurchase>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return array;
        }
    }

    /**
     * product_id has no unique constraint, so when several purchases share it only the first row
     * the cursor returns is used; null means no match or a failed query.
     */
    public ItemPurchase findItemPurchaseByProductId(String productId) {
        synchronized (_LOCK) {
            ItemPurchase itemPurchase = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_PURCHASE,
                        new String[]{"id", "key", "product_id", "product_type", "cnt", "name", "price", "real_price", "currency_code"},
                        "product_id = ?",
                        new String[]{productId},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    itemPurchase = new ItemPurchase(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8)
                    );
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return itemPurchase;
        }
    }

    /**
     * Fetches one purchase by its primary key id, given as text; returns null when the id is
     * absent or the query fails.
     */
    public ItemPurchase loadItemPurchase(String _id) {
        synchronized (_LOCK) {
            ItemPurchase itemPurchase = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ITEM_PURCHASE,
                        new String[]{"id", "key", "product_id", "product_type", "cnt", "name", "price", "real_price", "currency_code"},
                        "id = ?",
                        new String[]{_id},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    itemPurchase = new ItemPurchase(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8)
                    );
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
            return itemPurchase;
        }
    }
    /* Purchase 정보 End ********************************************************************************/

    /* ActiveItem Start ***********************************************************/
    public void createActiveItem(ItemActive active) {
        // Only key and item_id are written and the integer id comes from AUTOINCREMENT; since the
        // pair is not unique, a second call for the same pair adds a second row, while
        // findActiveItemsByKey_Id returns non-null once any row for the pair exists.
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("key", active.key);
                values.put("item_id", active.itemId);

                db.insert(_ACTIVE_ITEM, null, values);

                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Matches rows where both columns equal the arguments; the generated id is not read, so the
     * returned object carries only the pair, and null means no such pair or a failed query.
     */
    public ItemActive findActiveItemsByKey_Id(String key, String itemId) {
        synchronized (_LOCK) {
            ItemActive active = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ACTIVE_ITEM,
                        new String[]{"key", "item_id"},
                        "key = ? AND item_id = ? ",
                        new String[]{key, itemId},
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    active = new ItemActive(
                            cursor.getString(0),
                            cursor.getString(1)
                    );
                }
            } catch (Exception ignore) {
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }

            return active;
        }
    }

    /**
     * Deletes all active pairs; AUTOINCREMENT keeps counting from the highest id ever used, so ids
     * are not reused after this.
     */
    public void removeActiveItems() {
        synchronized (_LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                db.delete(_ACTIVE_ITEM, null, null);
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            } finally {
                try {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Returns every stored pair, including duplicates from repeated createActiveItem calls, in
     * SQLite's default order; no rows or an error give an empty list.
     */
    public ArrayList<ItemActive> findActiveItemsAll() {
        synchronized (_LOCK) {
            ArrayList<ItemActive> array = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(_ACTIVE_ITEM,
                        new String[]{"key", "item_id"},
                        null,
                        null,
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    int len = cursor.getCount();
                    array = new ArrayList<ItemActive>();
                    for (int i = 0; i < len; i++) {
                        array.add(
                                new ItemActive(
                                        cursor.getString(0),
                                        cursor.getString(1)
                                )
                        );
                        cursor.moveToNext();
                    }
                } else {
                    array = new ArrayList<ItemActive>();
                }
            } catch (Exception ignore) {
                array = new ArrayList<ItemActive>();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ignore) {}
                try {
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception ignore) {}
            }

            return array;
        }
    }
    /* ActiveItem End ***********************************************************/
}
