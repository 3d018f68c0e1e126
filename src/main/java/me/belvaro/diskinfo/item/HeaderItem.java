/*
 * Section header row whose details frame the name between two dashed rules.
 */
package me.belvaro.diskinfo.item;

public class HeaderItem extends BaseItem {
    public HeaderItem(String name) {
        super(name);
    }

    @Override
    public String getDetails() {
        return "--------------------------\n " +
                name +
                "\n--------------------------";
    }
}
