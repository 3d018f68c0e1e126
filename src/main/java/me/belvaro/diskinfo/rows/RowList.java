/*
 * Base for row builders that collect name and value pairs as RowEntry objects. Any row whose value
 * is null, empty or equal to BaseItem.UNSET_INT is dropped.
 */
package me.belvaro.diskinfo.rows;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.item.BaseItem;

public class RowList {
    List<RowEntry> rows = new ArrayList<>();

    protected void addRow(String name, Integer valueInt) {
        if (valueInt != null && !valueInt.equals(BaseItem.UNSET_INT)) {
            rows.add(new RowEntry(name, valueInt.toString()));
        }
    }

    protected void addRow(String name, String valueString) {
        if (valueString != null && valueString.length() > 0) {
            // A null name still yields a row, with an empty label.
            if (name == null) {
                name = "";
            }
            rows.add(new RowEntry(name, valueString));
        }
    }
}
