package com.cyledor.android.stats;

final class StatsChecks {

    private StatsChecks() {
    }

    /**
     * Throws with no message when the condition is false.
     */
    static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
