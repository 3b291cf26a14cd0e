/*
 * Public-field holder for one keyed string value with an integer version and a sync state.
 */
package net.dravivan.sdk.model;

public class Data {
    public String key;
    public String value;
    public int ver;
    public int state;

    public Data(String key, String value, int ver, int state) {
        this.key = key;
        this.value = value;
        this.ver = ver;
        this.state = state;
    }
}
