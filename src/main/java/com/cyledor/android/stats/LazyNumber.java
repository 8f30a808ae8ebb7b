package com.cyledor.android.stats;

import java.math.BigDecimal;

/**
 * A Number kept as its String and parsed only when a value is asked for.
 */
final class LazyNumber extends Number {

    private final String value;

    LazyNumber(String value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        // Values outside int range wrap, e.g. "4294967297" gives 1.
        return (int) longValue();
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Decimals and exponents are truncated toward zero: "12.9" gives 12 and "1e3" gives
            // 1000. Text that is no number at all throws NumberFormatException.
            return new BigDecimal(value).longValue();
        }
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(value);
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
