/*
 * Robolectric tests that check DB's behaviour against a SQLite file named appc.db on the
 * application context. Each test builds a new DB and works one table group: schema creation and
 * upgrade, keyed data, item info, categories, purchases and active items. They show that create
 * calls for data and purchases leave an existing row unchanged, while active items accept
 * duplicates. Store calls update rows in place, lookups give null or an empty list when nothing
 * matches, and the plural remove calls empty a whole table.
 */
package net.dravivan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import net.dravivan.sdk.model.Data;
import net.dravivan.sdk.model.ItemActive;
import net.dravivan.sdk.model.ItemCategory;
import net.dravivan.sdk.model.ItemInfo;
import net.dravivan.sdk.model.ItemPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    /**
     * Application context from Robolectric; DB finds its file through it, which is why
     * deleteDatabase and getDatabasePath below use the same name.
     */
    private final Context context = RuntimeEnvironment.getApplication().getApplicationContext();

    @Test
    public void opensFreshStoreAndUpgradesOldOne() {
        DB db = new DB(context);
        // Reads SQLite's own catalog for tables with the appc_ prefix, sorted by name, so the
        // assertion below sees a fixed order.
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ? ORDER BY name",
                new String[]{"table", "appc_%"});
        ArrayList<String> tables = new ArrayList<String>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        db.close();
        // Five tables exist straight after construction, so DB builds the whole schema when it
        // first opens the file.
        assertEquals(Arrays.asList("appc_active_item", "appc_data", "appc_item_category",
                "appc_item_purchase", "appc_purchase_item"), tables);

        // Removes the fresh file so that an older-shaped database can be built by hand under the
        // same name.
        context.deleteDatabase("appc.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("appc.db"), null);
        // Only the category table exists in this hand-built file; the other four are missing.
        old.execSQL("CREATE TABLE appc_item_category(id TEXT PRIMARY KEY, key TEXT, name TEXT, cnt INTEGER, store_time LONG)");
        old.execSQL("INSERT INTO appc_item_category VALUES(?, ?, ?, ?, ?)", new Object[]{"c1", "gems", "Gems", 2, "t1"});
        // Sets SQLite's user_version to 7, the version DB finds when it reopens this file.
        old.setVersion(7);
        old.close();

        DB upgraded = new DB(context);
        // The row written by hand is still readable through DB after reopening.
        assertEquals("Gems", upgraded.findItemCategoryByKey("gems").categoryName);
        // Writing to appc_data succeeds, so opening the old file must have added the tables it
        // lacked.
        upgraded.createData(new Data("k", "v", 1, 0));
        assertEquals("v", upgraded.findDataByKey("k").value);
    }

    @Test
    public void data() {
        DB db = new DB(context);
        db.createData(new Data("a", "1", 1, 0));
        db.createData(new Data("b", "2", 1, 1));
        // Same key as the first row: value 1 and state 0 survive, so createData does not overwrite
        // an existing key.
        db.createData(new Data("a", "x", 9, 1));
        Data a = db.findDataByKey("a");
        assertEquals("1", a.value);
        assertEquals(0, a.state);
        assertEquals(Arrays.asList("a", "b"), db.getDataKeys());
        // Only a has state 0, so it is the only row counted as not synced.
        assertEquals(1, db.getDatasByNotSync().size());
        assertEquals("a", db.getDatasByNotSync().get(0).key);

        // storeData rewrites the value and version of an existing key: b becomes 3 at version 2,
        // and its state 0 now marks it unsynced.
        db.storeData(new Data("b", "3", 2, 0));
        Data b = db.findDataByKey("b");
        assertEquals("3", b.value);
        assertEquals(2, b.ver);
        // Sets a's state from the string 1 and leaves its value alone; the null-key call next must
        // neither fail nor change b, which stays unsynced below.
        db.storeDataByState("a", "1");
        db.storeDataByState(null, "1");
        a = db.findDataByKey("a");
        assertEquals(1, a.state);
        assertEquals("1", a.value);
        assertEquals("b", db.getDatasByNotSync().get(0).key);
        // A missing key gives null rather than an empty Data.
        assertNull(db.findDataByKey("missing"));

        assertEquals(2, db.getDatas().size());
        db.removeDatas();
        assertTrue(db.getDatas().isEmpty());
    }

    @Test
    public void itemInfo() {
        DB db = new DB(context);
        // With no rows the latest store time is null.
        assertNull(db.getItemInfoLatestStoreTime());
        db.createItemInfo(new ItemInfo("42", "k", "n", 1, "2026-01-01", "0"));
        db.createItemInfo(new ItemInfo("x7", "k", "m", 2, "2026-02-01", "0"));
        db.createItemInfo(new ItemInfo("9", "j", "o", 3, "2025-12-01", "1"));
        assertTrue(db.isItemInfoByKey("k"));
        assertFalse(db.isItemInfoByKey("z"));
        // The latest of 2026-01-01, 2026-02-01 and 2025-12-01 is 2026-02-01, even though it was
        // inserted second.
        assertEquals("2026-02-01", db.getItemInfoLatestStoreTime());

        // Row 9 is updated by id: name, count and store time change, and its newer time becomes
        // the latest.
        db.storeItemInfo(new ItemInfo("9", "j", "o2", 5, "2026-03-01", "1"));
        ItemInfo j = db.findItemInfoByKey("j");
        assertEquals("o2", j.name);
        assertEquals(5, j.count);
        assertEquals("2026-03-01", db.getItemInfoLatestStoreTime());

        // x7 moves to status 1 and joins row 9, which leaves only 42 at status 0.
        db.storeItemInfoBySendStatus("x7", "1");
        assertEquals(2, db.findItemInfosBySendStatus("1").size());
        assertEquals("42", db.findItemInfosBySendStatus("0").get(0).id);
        // A null status matches no row.
        assertTrue(db.findItemInfosBySendStatus(null).isEmpty());

        // The int overload removes the row created with id "42"; x7 has no int form, so the string
        // overload removes it.
        db.removeItemInfo(42);
        db.removeItemInfoById("x7");
        assertEquals(1, db.findItemInfoAll().size());
        assertEquals("9", db.findItemInfoAll().get(0).id);
        db.removeItemInfos();
        assertTrue(db.findItemInfoAll().isEmpty());
    }

    @Test
    public void categories() {
        DB db = new DB(context);
        // Null purchase list on input.
        db.createItemCategory(new ItemCategory("c1", "gems", "Gems", null, 2, "t1"));
        db.createItemPurchase(new ItemPurchase("p1", "gems", "gems_10", "inapp", 10, "10 Gems", "0.99", "0.99", "USD"));
        // Same id c1, so name, count and store time are replaced.
        db.storeItemCategory(new ItemCategory("c1", "gems", "Gems+", null, 3, "t2"));
        ItemCategory category = db.findItemCategoryByKey("gems");
        assertEquals("c1", category.id);
        assertEquals("Gems+", category.categoryName);
        assertEquals(3, category.currentCount);
        assertEquals("t2", category.storeTime);
        // The list is empty but not null even though p1 shares the key, so a category lookup does
        // not load its purchases.
        assertTrue(category.itemPurchases.isEmpty());
        assertNull(db.findItemCategoryByKey("coins"));

        // Clearing categories leaves the purchases under the same key in place.
        db.removeItemCategories();
        assertNull(db.findItemCategoryByKey("gems"));
        assertEquals(1, db.findItemPurchaseByKey("gems").size());
    }

    @Test
    public void purchases() {
        DB db = new DB(context);
        db.createItemPurchase(new ItemPurchase("p1", "gems", "gems_10", "inapp", 10, "10 Gems", "0.99", "0.99", "USD"));
        db.createItemPurchase(new ItemPurchase("p2", "gems", "gems_50", "inapp", 50, "50 Gems", "3.99", "3.99", "USD"));
        db.createItemPurchase(new ItemPurchase("p3", "coins", "coins_1", "subs", 1, "Coins", "1.99", "1.99", "EUR"));
        // A duplicate id p1 with other values is ignored, so loading p1 still gives 10 Gems and a
        // count of 10.
        db.createItemPurchase(new ItemPurchase("p1", "gems", "gems_10", "inapp", 99, "Other", "0", "0", "USD"));
        ItemPurchase p1 = db.loadItemPurchase("p1");
        assertEquals("10 Gems", p1.itemName);
        assertEquals(10, p1.itemCount);
        assertNull(db.loadItemPurchase("p9"));

        // Changes p2's realPrice from 3.99 to 2.99 and keeps the other fields.
        db.storeItemPurchase(new ItemPurchase("p2", "gems", "gems_50", "inapp", 50, "50 Gems", "3.99", "2.99", "USD"));
        ItemPurchase p2 = db.findItemPurchaseByProductId("gems_50");
        assertEquals("p2", p2.id);
        assertEquals("2.99", p2.realPrice);
        assertEquals("USD", p2.currency);
        // Three rows, because the duplicate p1 added none.
        assertEquals(3, db.findItemPurchaseAll().size());
        assertEquals(2, db.findItemPurchaseByKey("gems").size());
        assertEquals("subs", db.findItemPurchaseByKey("coins").get(0).productType);

        db.removeItemPurchases();
        assertTrue(db.findItemPurchaseAll().isEmpty());
    }

    @Test
    public void activeItems() {
        DB db = new DB(context);
        db.createActiveItem(new ItemActive("gems", "p1"));
        // An identical pair is stored again, which brings the total to three rows.
        db.createActiveItem(new ItemActive("gems", "p1"));
        db.createActiveItem(new ItemActive("gems", "p2"));
        assertEquals(3, db.findActiveItemsAll().size());
        // Key and item id must both match; the same item id under another key gives null.
        assertNotNull(db.findActiveItemsByKey_Id("gems", "p1"));
        assertNull(db.findActiveItemsByKey_Id("gems", "p3"));
        assertNull(db.findActiveItemsByKey_Id("coins", "p1"));

        db.removeActiveItems();
        assertTrue(db.findActiveItemsAll().isEmpty());
    }
}
