package me.belvaro.diskinfo.item;

public class RamItem extends BaseItem {
    /**
     * The name defaults to RAM. Both values go straight into usage.
     */
    public RamItem(Long total, Long used) {
        super("RAM");
        usage.setTotalAndUsed(total, used);
    }

    public RamItem(String name, Long total, Long used) {
        super(name);
        usage.setTotalAndUsed(total, used);
    }

    @Override
    public String getDetails() {
        return " * " + getTitle() + "\n   " +
                usage.toString();
    }
}
