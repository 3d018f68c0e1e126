/*
 * A memory row with total and free sizes, titled "RAM" unless a name is given; its details show
 * the title and then the usage.
 */
package me.belvaro.diskinfo.item;

public class RamItem extends BaseItem {
    public RamItem(Long total, Long free) {
        super("RAM");
        usage.setTotal(total);
        usage.setFree(free);
    }

    public RamItem(String name, Long total, Long free) {
        super(name);
        usage.setTotal(total);
        usage.setFree(free);
    }

    @Override
    public String getDetails() {
        return " * " + getTitle() + "\n   " +
                usage.toString();
    }
}
