/*
 * Null-tolerant helpers for writing equals and hashCode. Each hashCode overload folds one value
 * into a running hash as hash*37+value, with null objects and false counted as 0. For example,
 * hashCode(17, true) gives 17*37+1 = 630. Int overflow wraps silently.
 */
package org.util.parse;

public class HashCodeHelper {
    public static final int HASH_OFFSET = 37;
    public static final int HASH_SEED = 17;

    /**
     * Two nulls compare equal, and null against non-null is false.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }

    public static int hashCode(int hashcode, int value) {
        return (hashcode * HASH_OFFSET) + value;
    }

    public static int hashCode(int hashcode, Object obj) {
        int objHash;
        if (obj != null) {
            objHash = obj.hashCode();
        } else {
            objHash = 0;
        }
        return hashCode(hashcode, objHash);
    }

    public static int hashCode(int hashcode, boolean value) {
        int intValue;
        if (value) {
            intValue = 1;
        } else {
            intValue = 0;
        }
        return hashCode(hashcode, intValue);
    }
}
