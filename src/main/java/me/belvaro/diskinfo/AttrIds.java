package me.belvaro.diskinfo;

import me.belvaro.diskinfo.prp.R;

/**
 * Attribute sets of the custom views.
 */
public class AttrIds {
    public static class Styleable {
        /** Index 0 pieShowText, index 1 pieRotation. */
        public static final int[] PieChart = R.styleable.PieChart;
    }
}
