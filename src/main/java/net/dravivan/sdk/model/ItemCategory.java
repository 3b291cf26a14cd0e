/*
 * Holds one category row: an id, a lookup key, a display name, a current count, a store time kept
 * as text, and a list of purchases that the caller supplies.
 */
package net.dravivan.sdk.model;

import java.util.ArrayList;

public class ItemCategory {
    public String id;
    public String categoryKey;
    public String categoryName;
    /**
     * Can be null on input; in the tests a category read back has an empty list even when
     * purchases with its key exist.
     */
    public ArrayList<ItemPurchase> itemPurchases;
    public int currentCount;
    public String storeTime;

    public ItemCategory(String id, String categoryKey, String categoryName, ArrayList<ItemPurchase> itemPurchases, int currentCount, String storeTime) {
        this.id = id;
        this.categoryKey = categoryKey;
        this.categoryName = categoryName;
        this.itemPurchases = itemPurchases;
        this.currentCount = currentCount;
        this.storeTime = storeTime;
    }
}
