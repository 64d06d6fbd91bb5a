/*
 * Stand-in for the obfuscated collection helper: binary search over sorted keys.
 */
package c.f;

import java.util.Arrays;

public final class d_2 {
    /** The index of key among the first size keys, or ~(insertion point) when absent. */
    public static int b(long[] keys, int size, long key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }
}
