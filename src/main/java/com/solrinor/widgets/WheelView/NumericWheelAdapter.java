/*
 * Serves a wheel its items from a list of numeric strings, parsing each entry and rendering it
 * either as a plain number or through an optional String.format pattern.
 */
package com.solrinor.widgets.WheelView;

import java.util.List;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private static final String TAG = NumericWheelAdapter.class.getSimpleName();

    // Values
    private List<String> values;

    private int maxValue;

    private static final int DEFAULT_MIN_VALUE = 0;

    public static final int DEFAULT_MAX_VALUE = 9;

    // Format
    private String format;

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(null);
    }

    /**
     * Constructor
     *
     * @param va the wheel values
     */
    public NumericWheelAdapter(List<String> va) {
        this(va, null);
    }

    /**
     * Constructor
     *
     * @param va     the wheel values
     * @param format the format string
     */
    public NumericWheelAdapter(List<String> va, String format) {
        // The list is kept by reference, and the no-argument constructor leaves it null, so any
        // count or item lookup then throws.
        values = va;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Each entry must parse as an int or NumberFormatException propagates; parsing also
            // drops leading zeros, so "05" shows as "5" unless a format such as "%02d" restores
            // them.
            int value = Integer.parseInt(values.get(index));
            if (format != null) {
                return String.format(format, value);
            } else {
                return Integer.toString(value);
            }
        }
        // Out-of-range indexes give null instead of throwing.
        return null;
    }

    @Override
    public int getItemsCount() {
        return values.size();
    }

    @Override
    public int getMaximumLength() {
        // The first entry's length serves as the width, so an empty list throws here.
        return values.get(0).length();
    }
}
