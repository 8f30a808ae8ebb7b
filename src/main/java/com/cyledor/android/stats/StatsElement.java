package com.cyledor.android.stats;

/**
 * A stats value that can be read as each primitive form.
 */
public abstract class StatsElement {

    /**
     * Each getter reads the same value in another form.
     */
    public abstract Number getNumber();

    public abstract String getString();

    public abstract double getDouble();

    public abstract long getLong();

    public abstract int getInt();

    public abstract boolean getBoolean();
}
