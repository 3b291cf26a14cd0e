/*
 * Runnable example that fills each table group through DB once and prints what comes back. It
 * writes a data value, one category, two purchases under the category's key and one active item.
 * It then reads them by key and prints them, ending with the count of data rows still unsynced.
 */
package net.dravivan.sdk;

import java.util.ArrayList;

import net.dravivan.sdk.model.Data;
import net.dravivan.sdk.model.ItemActive;
import net.dravivan.sdk.model.ItemCategory;
import net.dravivan.sdk.model.ItemPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: Robolectric is the Android host that hands DB its Context.
 * Run it with: mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        DB db = new DB(RuntimeEnvironment.getApplication().getApplicationContext());

        db.createData(new Data("user.level", "12", 1, 0));
        // An empty list is passed, but the list read back is not used; purchases are fetched on
        // their own by key below.
        db.createItemCategory(new ItemCategory("c1", "gems", "Gems", new ArrayList<ItemPurchase>(), 2, "20261212"));
        db.createItemPurchase(new ItemPurchase("p1", "gems", "gems_10", "inapp", 10, "10 Gems", "0.99", "0.99", "USD"));
        db.createItemPurchase(new ItemPurchase("p2", "gems", "gems_50", "inapp", 50, "50 Gems", "3.99", "3.49", "USD"));
        db.createActiveItem(new ItemActive("gems", "p1"));

        Data data = db.findDataByKey("user.level");
        System.out.println("data " + data.key + " = " + data.value + " (ver " + data.ver + ", state " + data.state + ")");
        ItemCategory category = db.findItemCategoryByKey("gems");
        System.out.println("category " + category.id + " " + category.categoryName + " count " + category.currentCount);
        for (ItemPurchase p : db.findItemPurchaseByKey("gems")) {
            System.out.println("  purchase " + p.productId + " " + p.itemName + " " + p.realPrice + " " + p.currency);
        }
        for (ItemActive a : db.findActiveItemsAll()) {
            System.out.println("active " + a.key + " / " + a.itemId);
        }
        // Prints 1, since user.level was created with state 0.
        System.out.println("not synced: " + db.getDatasByNotSync().size());
    }
}
