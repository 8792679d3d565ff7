/* Replacement for Kotlin's map helpers, handing on to java.util.Map. */
package o1;

import java.util.Map;

public final class o_2 {
    private o_2() {
    }

    /** A HashMap capacity that holds expectedSize entries without rehashing. */
    public static int r(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    @SuppressWarnings("unchecked")
    public static void s(Map<?, ?> map, n1.b[] pairs) {
        for (n1.b pair : pairs) {
            ((Map<Object, Object>) map).put(pair.a, pair.b);
        }
    }
}
