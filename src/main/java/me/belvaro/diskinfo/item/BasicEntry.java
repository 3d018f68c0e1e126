/*
 * Holds only a title, which it passes to BaseItem.
 */
package me.belvaro.diskinfo.item;

public class BasicEntry extends BaseItem {
    public BasicEntry(String title) {
        super(title);
    }
}
