/*
 * Describes one purchasable product filed under a category key: its store product id and type, how
 * many items it grants, a display name, and two prices kept as strings with a currency code.
 */
package net.dravivan.sdk.model;

public class ItemPurchase {
    public String id;
    public String categoryKey;
    public String productId;
    public String productType;
    public int itemCount;
    public String itemName;
    public String price;
    /**
     * A second price string; the example sets price 3.99 and realPrice 3.49 for the same product.
     */
    public String realPrice;
    public String currency;

    public ItemPurchase(String id, String categoryKey, String productId, String productType, int itemCount,
                        String itemName, String price, String realPrice, String currency) {
        this.id = id;
        this.categoryKey = categoryKey;
        this.productId = productId;
        this.productType = productType;
        this.itemCount = itemCount;
        this.itemName = itemName;
        this.price = price;
        this.realPrice = realPrice;
        this.currency = currency;
    }
}
