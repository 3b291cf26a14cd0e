/*
 * Holds one item record: an id, a key, a name, a count, a store time kept as text, and a send
 * status that is also kept as text.
 */
package net.dravivan.sdk.model;

public class ItemInfo {
    public String id;
    public String key;
    public String name;
    public int count;
    public String storeTime;
    public String sendStatus;

    public ItemInfo(String id, String key, String name, int count, String storeTime, String sendStatus) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.count = count;
        this.storeTime = storeTime;
        this.sendStatus = sendStatus;
    }
}
