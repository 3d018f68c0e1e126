/*
 * Builds a fixed catalog of three items in a static initializer, registering each into both an
 * ordered list and an id-keyed map, so callers can iterate in order or look up by id.
 */
package me.belvaro.diskinfo.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a static list of items, also indexed by their id.
 */
public class Presets {

    public static List<Item> items = new ArrayList<Item>();
    public static Map<String, Item> itemsById = new HashMap<String, Item>();

    static {
        register(new Item("1", "Item 1"));
        register(new Item("2", "Item 2"));
        register(new Item("3", "Item 3"));
    }

    private static void register(Item i) {
        items.add(i);
        itemsById.put(i.id, i);
    }

    public static class Item {

        public String id;
        public String label;

        public Item(String id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public String toString() {
            // Items render as their label wherever toString is used.
            return label;
        }

    }
}
