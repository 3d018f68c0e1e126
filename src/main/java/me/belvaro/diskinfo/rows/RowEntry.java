/*
 * Holds the label and value of one details row; both are set once at construction and never
 * change.
 */
package me.belvaro.diskinfo.rows;

/**
 * One label/value row of the details screen.
 */
public class RowEntry {
    private final String label;
    private final String value;

    public RowEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
