/*
 * Pairs a key with an item id; the tests store the same pair more than once.
 */
package net.dravivan.sdk.model;

public class ItemActive {
    public String key;
    public String itemId;

    public ItemActive(String key, String itemId) {
        this.key = key;
        this.itemId = itemId;
    }
}
