/*
 * Stand-in for the obfuscated long-keyed sparse map. Keys stay sorted in c_4 with their values
 * beside them; removal only marks an entry and sets b, and d() compacts, so c_4 and e are valid for
 * d_2.b after d().
 */
package c.f;

import java.util.Arrays;

public class e_2 {
    private static final Object DELETED = new Object();

    public boolean b;
    public long[] c_4 = new long[0];
    public int e;
    private Object[] values = new Object[0];

    public void a(long key, Object value) {
        int index = d_2.b(c_4, e, key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        // Compacts before inserting any new key while removals are pending, whereas
        // LongSparseArray first reuses a removed slot at the insertion point and compacts only
        // when its arrays are full; the stored entries end up the same.
        if (b) {
            d();
            index = d_2.b(c_4, e, key);
        }
        index = ~index;
        if (e == c_4.length) {
            int capacity = Math.max(4, e * 2);
            c_4 = Arrays.copyOf(c_4, capacity);
            values = Arrays.copyOf(values, capacity);
        }
        System.arraycopy(c_4, index, c_4, index + 1, e - index);
        System.arraycopy(values, index, values, index + 1, e - index);
        c_4[index] = key;
        values[index] = value;
        e++;
    }

    public Object e(long key) {
        int index = d_2.b(c_4, e, key);
        return index < 0 || values[index] == DELETED ? null : values[index];
    }

    public long g(int index) {
        if (b) {
            d();
        }
        return c_4[index];
    }

    public int j() {
        if (b) {
            d();
        }
        return e;
    }

    public void i(long key) {
        int index = d_2.b(c_4, e, key);
        if (index >= 0 && values[index] != DELETED) {
            values[index] = DELETED;
            b = true;
        }
    }

    public void d() {
        int kept = 0;
        for (int index = 0; index < e; index++) {
            if (values[index] != DELETED) {
                c_4[kept] = c_4[index];
                values[kept] = values[index];
                kept++;
            }
        }
        for (int index = kept; index < e; index++) {
            values[index] = null;
        }
        e = kept;
        b = false;
    }
}
